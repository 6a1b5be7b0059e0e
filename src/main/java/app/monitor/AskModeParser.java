/*
 * Maps an ask mode name to its numeric type after trimming the name and lower-casing it in the
 * default locale; a null, empty or unknown name gives -1. Example: " Messaging-Multiple " gives 4.
 */
package app.monitor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AskModeParser {
 
    
    private static Map typeByName;
     
    static {
        typeByName = new HashMap();
        typeByName.put("speakonly", 0);
        typeByName.put("ask", 1);
        typeByName.put("timeout", 2);
        typeByName.put("messaging", 3);
        typeByName.put("messaging-multiple", 4);
        typeByName.put("media-user-ask", 5);
        typeByName.put("media-speak-only", 6);
    }
    
    public static int parseMode(String name) {
        
        int value = -1; //ASK unknown
        
        if (!TextUtils.isEmpty(name)) {
            Integer type = (Integer) typeByName.get(name.trim().toLowerCase(
                    Locale.getDefault()));
            value = type != null ? type.intValue() : value;
        }
        return value;
    }
    
}
