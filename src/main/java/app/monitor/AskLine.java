/*
 * Holds one text line of an ask prompt and the ordered parameter keys whose stored user inputs
 * fill its "%s" placeholders; owner links back to the AskContent it belongs to.
 */
package app.monitor;

import android.text.TextUtils;

import app.util.LogUtil;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class AskLine {

    final AskContent owner;
    private String text = null;
    private ArrayList params;
    
    public AskLine(AskContent owner) {
        
        this.owner = owner;
        text = null;
        params = new ArrayList();
    }

    public AskLine(AskContent owner, String text) {
        
        this.owner = owner;
        this.text = null;
        params = new ArrayList();
        this.text = text;
    }

    public void setText(String value) {
        this.text = value;
    }
    
    /**
     * Splits on commas and trims each token, so "a, b" adds "a" and "b". An empty or null value
     * adds nothing, and repeated calls append, so duplicate keys are kept.
     */
    public void addParams(String value) {
        
        try {
            if (!TextUtils.isEmpty(value)) {
                for (String token : value.split(",")) {
                    params.add(token.trim());
                }
            }
        }
        catch (NoSuchElementException ex) {
            LogUtil.error(AskContent.tag, "Bad line param. Is it formatted properly? " + ex.getMessage());
        }
    }

    public String getText() {
        return text;
    }
    
    public ArrayList getParams() {
        return params;
    }
    
    /**
     * The text followed by each param as "p/<key> ", for logging.
     */
    @Override
    public String toString() {
        String tmp = new String();
        for (int i = 0; i < params.size(); i++) {
            tmp = tmp.concat("p/" + (String) params.get(i) + " ");
        }
        return text + tmp;
    }
}
