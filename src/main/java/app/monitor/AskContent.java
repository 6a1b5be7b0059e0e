package app.monitor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.LogUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class AskContent {

    /**
     * Package-visible so AskLine logs under the same tag.
     */
    static final String tag = "AMonitor." + AskContent.class.getSimpleName();
    
    /**
     * Numeric mode from AskModeParser; -1 until setMode is called, and also -1 for an unknown
     * mode.
     */
    private int type = -1;
    private ConversationContext userInput = null;
    private String mode = null;
    private boolean alternate = false;
    /**
     * Six AskLine slots, indices 0 to 5, all filled in the constructor so the getters can cast and
     * call them directly.
     */
    private ArrayList lines = null;
    private ArrayList multipleMatches = new ArrayList();
    
 
    public AskContent() {
      
        lines = new ArrayList(6); 
        for (int i = 0; i < 6; i++) {
            lines.add(new AskLine(this));
        }
    }
    
    public void setMode(String mode) {
        this.mode = mode;
        this.type = AskModeParser.parseMode(mode);
    }
    
    public void setUserInput(ConversationContext dialog) {
        this.userInput = dialog;
    }
    
    /**
     * Positions outside 0 to 5 are logged and ignored. Otherwise the existing line's text is
     * replaced and its params are kept.
     */
    public void setLine(int position, String value) {
        
        if (position < 0 || position >= 6) {
            LogUtil.error(tag, "Bad line - " + position);
        }
        else {
            if (lines.get(position) == null) {
                lines.set(position, new AskLine(this, value));
            }
            else {
                ((AskLine) lines.get(position)).setText(value);
            }
        }
    }
    
    /**
     * value may be a comma-separated list, and each token is appended to that line's params.
     */
    public void addLineParams(int position, String value) {
         
        if (position < 0 || position >= 6) {
            LogUtil.error(tag, "Bad line param for - " + position);
        }
        else {
            AskLine line = (AskLine) lines.get(position);
            line.addParams(value);
        }
    }
    
    public void setAlternate(boolean value) {
        alternate = value;
    }
    
    public String getPrompt() {
        String result = null;
        if (!alternate) {//if we have the alt ask string, use it.
            result = ((AskLine) lines.get(0)).getText();
        }
        else {
            result = ((AskLine) lines.get(5)).getText();
        }
        return result;
    }
    
    public String getFirstParam() {
        String result = null;
        ArrayList params = ((AskLine) lines.get(0)).getParams();
        if (params != null && params.size() != 1) {
            LogUtil.error(tag, "Bad param");
        }
        else if (params != null) {
            result = (String) params.get(0);
        }
        return result;
    }
    
    public Bundle toBundle(Context context) {
        
        Bundle bundle = new Bundle();
        bundle.putInt("ASK_TYPE", getType());
        if (!alternate) {
            bundle.putString("ASK_STRING", resolveLine(0, context));
        }
        else {
            bundle.putString("ASK_STRING", resolveLine(5, context));
        }
        bundle.putString("LINE_ONE", resolveLine(1, context));
        bundle.putString("LINE_TWO", resolveLine(2, context));
        bundle.putString("LINE_THREE", resolveLine(3, context));
        bundle.putString("LINE_FOUR", resolveLine(4, context));
        bundle.putStringArrayList("ASK_MULTIPLE_MATCHES_DATA", multipleMatches);
        return bundle;
    }
    

    private String resolveLine(int index, Context context) {
        
        String resolved = null;
        String askValue = ((AskLine) lines.get(index)).getText();
        ArrayList params = ((AskLine) lines.get(index)).getParams();
        LogUtil.debug(tag, "Ask value for line " + index + " : " + askValue
            + " params " + params.toString());
        if (!TextUtils.isEmpty(askValue)) {
            
            int len = "@string/".length();
            int pos = askValue.indexOf("@string/");
            if (pos > -1) {
                // Everything after the first "@string/" is the resource name; for example,
                // "@string/ask_name" gives "ask_name", which is looked up in a fixed package.
                String subVal = askValue.substring(pos + len);
                try {
                    // An unknown name makes getIdentifier return 0, and getText then throws; that
                    // exception is caught and logged, leaving resolved null.
                    int saytext = context.getResources().getIdentifier(
                        subVal, "string", "com.motorola.audiomonitor");
                    resolved = (String) context.getResources().getText(saytext);
                }
                catch (Exception ex) {
                    LogUtil.error(tag, ex.getMessage());
                }
            }
            
            LogUtil.verbose(tag, "Ask string without params - " + resolved);
            
            if (!TextUtils.isEmpty(resolved) && params != null) {
                
                // each "%s" is replaced by the user input stored for the next param key
                int paramIndex = 0;
                String placeholder = "%s";
                String key = null;
                int placeholderPos = resolved.indexOf(placeholder);
                
                // Example: "Send %s to %s" with params ["msg","who"] and inputs msg="hi" and
                // who="Ann" becomes "Send hi to Ann". A missing input is replaced by an empty
                // string, and quoteReplacement keeps "$" and "\" in the input literal. More
                // placeholders than params ends the loop at the bounds error and leaves the
                // remaining "%s" in the text.
                while (placeholderPos != -1) {
                    try {
                        key = (String) params.get(paramIndex);
                        String value = userInput.getUserInput(key);
                        resolved = resolved.replaceFirst(placeholder,
                            Matcher.quoteReplacement(value == null ? "" : value));
                    }
                    catch (IndexOutOfBoundsException ex) {
                        LogUtil.error(tag, "No bounds - " + ex.getMessage());
                        break;
                    }
                    paramIndex = paramIndex + 1;
                    placeholderPos = resolved.indexOf(placeholder);
                }
            }
            
            // A text containing "@input/" is replaced wholesale by the input stored under the full
            // text as key, overriding any resource result; if nothing is stored, the result
            // becomes null.
            if (askValue.indexOf("@input/") > -1) {
                
                try {
                    String key = askValue;
                    resolved = userInput.getUserInput(key);
                }
                catch (Exception ex) {
                    LogUtil.error(tag, ex.getMessage());
                }
            }
        }
        LogUtil.verbose(tag, "Line " + index + " string - " + resolved);
        return resolved;
    }
    
    public int getType() {
        return type;
    }
    
    public void setMultipleMatches(ArrayList multipleMatches) {
        
        this.multipleMatches = multipleMatches;
    }
    
    @Override
    public String toString() {
        
        // Joins all six lines as " : " plus each line's own form, after the mode.
        String tmp = new String();
        for (int i = 0; i < 6; i++) {
            tmp = tmp.concat(" : " + ((AskLine) lines.get(i)).toString());
        }
        return mode +", params " + tmp;
    }
}
