/*
 * Gives read access to a parsed command: string values by key, the list of token entries and the
 * property map.
 */
package parse;

import java.util.HashMap;
import java.util.List;

public interface CommandContext {
    String lookup(String key);
    
    List getEntries();
    
    HashMap getProperties();
}
