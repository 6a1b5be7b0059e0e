/*
 * Stores a parsed command as string properties plus an ordered list of tokens. The map starts with
 * the command text under "command".
 */
package parse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandRecord implements CommandContext {
    private final HashMap values;
    private final WeakReference valuesRef;
    private final List entries;
    
    public CommandRecord(String command) {
        values = new HashMap();
        // The record keeps a strong reference to the map itself, so while the record is reachable
        // getProperties returns the live map rather than a copy.
        valuesRef = new WeakReference(values);
        entries = new ArrayList();
        put("command", command);
    }
    
    public String lookup(String prop) {
        return (String) values.get(prop);
    }
    
    public void put(String prop, String value) {
        // A null value removes the key instead of storing null, so lookup returns null for absent
        // and for cleared keys alike.
        if (value != null) {
            values.put(prop, value);
        } else {
            values.remove(prop);
        }
    }
    
    public HashMap getProperties() {
        return (HashMap) valuesRef.get();
    }
    
    public void addEntry(Token item) {
        entries.add(item);
    }
    
    public List getEntries() {
        return entries;
    }
    
    public String toString() {
        // The entries part is appended only when at least one token was added.
        return values.toString() + (entries.size() <= 0 ? "" : ", Entries=" + entries.toString());
    }
}
