package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.NvcAsrSpec;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.RecogSpec;
import com.ixnotec.dragon.toolkit.data.Data.Dictionary;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.util.internal.ItemList;
import com.ixnotec.dragon.toolkit.vocon.VoconContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of cloud and/or embedded grammar constraints.
 */
public class Scenario implements JSONCompliant
{
    private final String name;
    private final ItemList elvisConstraints;
    private final ItemList voconContexts;
    private final NvcAsrSpec nvcAsrSpec;

    /**
     * Instantiates a new {@link Scenario}.
     * <p>
     * At least one of {@code elvisConstraints}, {@code voconContexts}
     * and {@code nvcAsrSpec} has to be given.
     * <p>
     * Use {@link #attachWordList(WordList, String)} to attach word lists
     * to the {@link NvcAsrSpec}.
     *
     * @param name Name of the scenario
     * @param elvisConstraints List of embedded constraints, Can be Null
     * @param voconContexts List of {@link VoconContext}, Can be Null
     * @param nvcAsrSpec {@link NvcAsrSpec}, Can be Null
     */
    public Scenario(String name, List elvisConstraints, List voconContexts,
            NvcAsrSpec nvcAsrSpec)
    {
        // The name is required even when it is empty; only null is rejected.
        Preconditions.checkNotNull("name", (Object) name);
        // Only null counts as missing here, so an empty list satisfies this check.
        Preconditions.checkAnyNotNull("elvisConstraints, voconContext and nvcAsrSpec", elvisConstraints, voconContexts, nvcAsrSpec);
        this.name = name;
        // A missing list becomes an empty ItemList, so getElvisConstraints and getVoconContexts
        // return an empty list rather than null.
        if(elvisConstraints == null){
            this.elvisConstraints = new ItemList();
        }
        else{
            this.elvisConstraints = new ItemList(elvisConstraints);
        }

        if(voconContexts == null){
            this.voconContexts = new ItemList();
        }
        else{
            this.voconContexts = new ItemList(voconContexts);
        }
        // The spec may stay null; every method that uses it checks for null first and falls back
        // to null, false, an empty set or a fixed text.
        this.nvcAsrSpec = nvcAsrSpec;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.elvisConstraints == null) ? 0 : this.elvisConstraints.hashCode());
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + ((this.nvcAsrSpec == null) ? 0 : this.nvcAsrSpec.hashCode());
        result = prime * result + ((this.voconContexts == null) ? 0 : this.voconContexts.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (this.getClass() != obj.getClass())
            return false;
        Scenario other = (Scenario) obj;
        if (this.elvisConstraints == null)
        {
            if (other.elvisConstraints != null)
                return false;
        }
        else if (!this.elvisConstraints.equals(other.elvisConstraints))
            return false;
        if (this.name == null)
        {
            if (other.name != null)
                return false;
        }
        else if (!this.name.equals(other.name))
            return false;
        if (this.nvcAsrSpec == null)
        {
            if (other.nvcAsrSpec != null)
                return false;
        }
        else if (!this.nvcAsrSpec.equals(other.nvcAsrSpec))
            return false;
        if (this.voconContexts == null)
        {
            if (other.voconContexts != null)
                return false;
        }
        else if (!this.voconContexts.equals(other.voconContexts))
            return false;
        return true;
    }

    /**
     * Retrieve name for this Scenario.
     * @return Name of this Scenario
     */
    public String getName()
    {
        return name;
    }

    /**
     * Receive the embedded constraints.
     * @return embedded constraints
     */
    public List getElvisConstraints()
    {
        return elvisConstraints;
    }

    /**
     * Receive the first embedded {@link VoconContext}.
     * @return {@link VoconContext}, or null if there is none
     */
    public VoconContext getVoconContext()
    {
        // Only the first context is returned; the others are reachable through getVoconContexts.
        if(this.voconContexts != null && this.voconContexts.isEmpty() == false){
            return (VoconContext) this.voconContexts.get(0);
        }
        else{
            return null;
        }
    }

    /**
     * Receive the embedded {@link VoconContext}.
     * @return List of {@link VoconContext}
     */
    public List getVoconContexts(){
        return this.voconContexts;
    }

    /**
     * Receive the {@link RecogSpec}.
     * To attach word lists to the cloud grammar context, use {@link #attachWordList(WordList, String)}.
     * @return RecogSpec, or null without an {@link NvcAsrSpec}
     */
    public RecogSpec getCloudRecogSpec()
    {
        return nvcAsrSpec != null ? nvcAsrSpec.createRecogSpec() : null;
    }

    /**
     * Attach a word list to the {@link NvcAsrSpec} under the given id.
     * @param wordList {@link WordList}
     * @param requiredContextId Text grammar cloud grammar context id
     * @return Whether the {@link WordList} was attached; false without an {@link NvcAsrSpec}.
     */
    public boolean attachWordList(WordList wordList, String requiredContextId)
    {
        // Both arguments are checked before the spec, so bad arguments throw even when there is no
        // spec and the method would otherwise return false. The id is checked first.
        Preconditions.checkNotEmpty("id", requiredContextId);
        Preconditions.checkNotNull("wordList", wordList);
        return nvcAsrSpec != null ? nvcAsrSpec.attachWordList(wordList, requiredContextId) : false;
    }


    /**
     * Provides the ID of the contacts list required for this scenario.
     * @return Contacts list ID
     */
    public String getRequiredContactListId(){
        return nvcAsrSpec != null ? nvcAsrSpec.getContactListId() : null;
    }

    /**
     * Provides the IDs of the custom word lists and structured content needed for this scenario.
     * @return Word list IDs
     */
    public Set getRequiredWordListIds(){
        // A new empty set is built on each call without a spec.
        if(nvcAsrSpec == null) return new HashSet();
        // The result joins the custom word list ids and the structured content ids; an id found in
        // both appears once, as it is a Set.
        Set wordListIds = nvcAsrSpec.getRequiredCustomWordListIds();
        wordListIds.addAll(nvcAsrSpec.getStructuredContentIds());
        return wordListIds;
    }

    /**
     * Provides the grammar type of the given word list in this scenario.
     * @param wordListId Word list ID
     * @return Word list type, or "Invalid NVC ASR Spec" without an {@link NvcAsrSpec}
     */
    public String getWordListType(String wordListId){
        return nvcAsrSpec != null ? nvcAsrSpec.getGrammarType(wordListId) : "Invalid NVC ASR Spec";
    }

    /**
     * Provides the grammar category of the given word list in this scenario.
     * @param wordListId Word list ID
     * @return Category of word list, or "Invalid NVC ASR Spec" without an {@link NvcAsrSpec}
     */
    public String getWordListCategory(String wordListId){
        return nvcAsrSpec != null ? nvcAsrSpec.getGrammarCategory(wordListId) : "Invalid NVC ASR Spec";
    }

    /**
     * Attach the settings specified with this scenario onto
     * the specified {@link Dictionary}.
     * @param dictionary {@link Dictionary}
     */
    public void attachSettings(Dictionary dictionary)
    {
        if (nvcAsrSpec != null)
        {
            nvcAsrSpec.attachSettings(dictionary);
        }
    }

    /** @hidden */
    @Override
    public JSONObject toJSON()
    {
        // These keys must match the ones read in createFromJSON, or a saved scenario cannot be
        // rebuilt.
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.add("name", this.name);
        json.add("cmd", this.nvcAsrSpec);
        json.add("contexts", this.voconContexts);
        // Constraints are written as strings and read back with getString, so only string
        // constraints survive the round trip.
        json.addStringList("constraints", this.elvisConstraints);
        return json;
    }

    /** @hidden */
    public static Scenario createFromJSON(JSONObject json) throws JSONException{
        // getString throws JSONException when "name" is absent.
        String name = json.getString("name");
        JSONObject cmdJson = json.optJSONObject("cmd");
        NvcAsrSpec cmd = cmdJson == null ? null : NvcAsrSpec.createFromJSON(cmdJson);
        // Stays null when the key is absent, so the constructor treats the contexts as not given.
        ArrayList contexts = null;
        JSONArray contextsJson = json.optJSONArray("contexts");
        if(contextsJson != null){
            contexts = new ArrayList(contextsJson.length());
            for(int i = 0; i < contextsJson.length(); ++i){
                // getJSONObject throws JSONException if an element is not an object.
                contexts.add(VoconContext.createFromJSON(contextsJson.getJSONObject(i)));
            }
        }

        // Stays null when the key is absent, so the constructor treats the constraints as not
        // given.
        ArrayList constraints = null;
        JSONArray constraintsJson = json.optJSONArray("constraints");
        if(constraintsJson != null){
            constraints = new ArrayList(constraintsJson.length());
            for(int i = 0; i < constraintsJson.length(); ++i){
                constraints.add(constraintsJson.getString(i));
            }
        }
        
        // This repeats the constructor's check so that bad input is reported as a JSONException.
        // An empty array still counts as present.
        if(cmd == null && contexts == null && constraints == null){
            throw new JSONException("Must have a cmd or contexts or constraints key");
        }

        return new Scenario(name, constraints, contexts, cmd);
    }
}
