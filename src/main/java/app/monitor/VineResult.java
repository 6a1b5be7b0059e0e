/*
 * Carries one feedback outcome as filled by FeedbackHandler: the code, plus either a single match
 * string or a copied list of matches.
 */
package app.monitor;

import java.util.ArrayList;

public class VineResult {
    
    private FeedbackCode code;
    private ArrayList matches = null;
    private String simpleMatch = null;

    public void setCode(FeedbackCode code) {
        this.code = code;
    }
    
    /**
     * Copies the elements into a new list, so later changes to the caller's list don't show here.
     * An empty list leaves matches as it was, which is null for a new result.
     */
    public void setMatches(ArrayList matches) {
        if(!matches.isEmpty()){
          this.matches = new ArrayList();
          for(int i=0; i<matches.size(); i++){
              this.matches.add(matches.get(i));
          }  
        }
    }
    
    public ArrayList getMatches(){
        return matches;
    }

    public String getSimpleMatch() {
        return simpleMatch;
    }
    
    public void setSimpleMatch(String msg) {
        this.simpleMatch = msg;
    }

    @Override
    public String toString() {
        return (new StringBuilder("VineResult [code=")).append(code).append(", matches=")
                .append(matches).append(", simpleMatch=").append(simpleMatch).append("]")
                .toString();
    }

    public FeedbackCode getCode() {
        return code;
    }
}
