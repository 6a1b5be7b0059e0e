/*
 * Holds the token list and weight of one parse candidate, plus a name that can be set later. The
 * list is stored as given and the weight has no getter.
 */
package parse;

import java.util.List;

public class ParseResult {
    private String name;
    private final List items;
    private final float weight;
    
    public ParseResult(List items, float weight) {
        this.weight = weight;
        this.items = items;
    }
    
    public List getItems() {
        return items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
