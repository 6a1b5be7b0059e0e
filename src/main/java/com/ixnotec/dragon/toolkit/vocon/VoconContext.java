package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VOCON context object that packages wordslots to create a grammar. More
 * information about each parameter can be found at LH_CTX_PARAM_* in the
 * native headers.
 * 
 */
public class VoconContext implements JSONCompliant {
    /**
     * This is a native handle, set by package code through setHandle and 0 until then. equals and
     * hashCode include it, so two contexts with identical content stop being equal once their
     * handles differ.
     */
    private long handle;

    private final String id;

    private final String wakeupPhrase;

    private final int wakeupMode;

    /**
     * This reference never changes, but getSlotIds hands out the list itself, so callers can
     * change its contents directly.
     */
    private final List slotIds;

    /**
     * setRules and setTableQueries store the caller's list itself, so later changes the caller
     * makes to that list show up here.
     */
    private List rules;

    private List tableQueries;

    /**
     * This map object is never replaced. setParams empties it and copies entries into it.
     */
    private Map params;

    /**
     * Constructor. Creates a VOCON Context Object based on VOCON file name
     * 
     * @param id
     *            the context filename in the Vocon binary grammar repository for
     *            the grammar to use.
     */
    public VoconContext(String id) {
        // A null wake-up phrase and mode -1 describe a context with no wake-up handling.
        this(id, null, -1);
    }

    /**
     * Constructor. Creates a VOCON Context Object based on VOCON file name
     * 
     * @param id
     *            the context filename in the Vocon binary grammar repository for
     *            the grammar to use.
     * @param wakeupPhrase
     *            the wake-up phrase that an application should listen for during
     *            audio activity.
     * @param wakeupMode
     *            wake up mode indicating whether wake-up phrase needs to be
     *            detected, or detect a wake-up phrase other than this one, or
     *            ignore detection altogether.
     */
    public VoconContext(String id, String wakeupPhrase, int wakeupMode) {
        Preconditions.checkNotNull("id", (Object) id);

        this.id = id;
        this.wakeupPhrase = wakeupPhrase;
        this.wakeupMode = wakeupMode;

        slotIds = new ArrayList();
        rules = new ArrayList();
        tableQueries = new ArrayList();
        params = new HashMap();
    }

    /**
     * The hash covers the handle and every mutable collection, so it changes whenever slots,
     * rules, queries, params or the handle change. Do not mutate a context while it is a key in a
     * hash-based collection.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        // Folds the 64-bit handle into 32 bits by XORing its high and low halves. For example, a
        // handle of 0x100000001 contributes 1 ^ 1 = 0.
        result = prime * result + (int) (this.handle ^ (this.handle >>> 32));
        result = prime * result + ((this.params == null) ? 0 : this.params.hashCode());
        result = prime * result + ((this.rules == null) ? 0 : this.rules.hashCode());
        result = prime * result + ((this.slotIds == null) ? 0 : this.slotIds.hashCode());
        result = prime * result + ((this.tableQueries == null) ? 0 : this.tableQueries.hashCode());
        result = prime * result + this.wakeupMode;
        result = prime * result + ((this.wakeupPhrase == null) ? 0 : this.wakeupPhrase.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // This compares exact classes, not instanceof, so an instance of a subclass never equals a
        // VoconContext.
        if (getClass() != obj.getClass())
            return false;
        VoconContext other = (VoconContext) obj;
        if (this.id == null) {
            if (other.id != null)
                return false;
        } else if (!this.id.equals(other.id))
            return false;
        if (this.handle != other.handle)
            return false;
        if (this.params == null) {
            if (other.params != null)
                return false;
        } else if (!this.params.equals(other.params))
            return false;
        if (this.rules == null) {
            if (other.rules != null)
                return false;
        } else if (!this.rules.equals(other.rules))
            return false;
        if (this.slotIds == null) {
            if (other.slotIds != null)
                return false;
        } else if (!this.slotIds.equals(other.slotIds))
            return false;
        if (this.tableQueries == null) {
            if (other.tableQueries != null)
                return false;
        } else if (!this.tableQueries.equals(other.tableQueries))
            return false;
        if (this.wakeupMode != other.wakeupMode)
            return false;
        if (this.wakeupPhrase == null) {
            if (other.wakeupPhrase != null)
                return false;
        } else if (!this.wakeupPhrase.equals(other.wakeupPhrase))
            return false;
        return true;
    }

    /**
     * Create a VOCON Context Object
     * 
     * @param id
     *            the context filename in the Vocon binary grammar repository.
     * @param slotIds
     *            a list of slot IDs
     * @return a VoconContext
     */
    public static VoconContext createVoconContext(String id, List slotIds) {
        Preconditions.checkNotNull("fileName", id);
        Preconditions.checkNotNull("slotIds", new Object[]{slotIds});

        VoconContext context = new VoconContext(id);
        // addAll keeps any duplicates present in the input. Only addSlotId filters duplicates.
        context.slotIds.addAll(slotIds);

        return context;
    }

    /**
     * Create a VoconContext object with the same id and the same slot IDs as
     * this VoconContext.
     * 
     * @return a VoconContext
     */
    public VoconContext copy() {
        // The copy keeps only the id and the slot ids. The wake-up phrase and mode, rules, table
        // queries, params and handle all start fresh. As a result the copy does not equal an
        // original that has any of these set.
        VoconContext ctx = new VoconContext(this.id);
        ctx.slotIds.addAll(this.slotIds);
        return ctx;
    }

    /**
     * Return the list of Wordslot IDs associated with this context. Note that
     * this list is mutable, and changes will not propagate to the recognizer
     * until the next time the context is loaded.
     * 
     * @return List&lt;String&gt;
     */
    public List<String> getSlotIds() {
        return slotIds;
    }

    /**
     * Adds the slotId to the get slot IDs List if the VoconContext does not
     * already have the Wordslot ID created. The change does not take effect in
     * the recognizer until the next time the context is loaded.
     * 
     * @param id
     *            Wordslot ID
     * @return true if the context did not already contain the slotId
     */
    public boolean addSlotId(String id) {
        // This is a linear search, so adding n slots one at a time costs O(n²) comparisons.
        if (!slotIds.contains(id)) {
            slotIds.add(id);
            return true;
        }
        return false;
    }

    /**
     * Returns the context filename in the Vocon binary grammar repository.
     * 
     * @return String VOCON context File name
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the wake-up phrase in the context.
     * 
     * @return String wake-up phrase as set in the constructor
     */
    public String getWakeupPhrase() {
        return wakeupPhrase;
    }

    /**
     * Returns the wake-up mode.
     * 
     * @return int wake-up mode as set in the constructor
     */
    public int getWakeupMode() {
        return wakeupMode;
    }

    /**
     * Sets a list of rules that are handled by the context. Defaults to an
     * empty list.
     * 
     * @param rules
     *            list of rules
     */
    public void setRules(List rules) {
        Preconditions.checkNotNull("rules", rules);

        this.rules = rules;
    }

    /**
     * Returns the list of rules to be handled by the {@link VoconContext}.
     * 
     * @return the list of rules
     */
    public List getRules() {
        return rules;
    }

    /**
     * Set list of table queries defined for <code>VoconContext</code>. Only
     * allowed for fuzzy-match (.zcf) contexts.
     * 
     * @param queries
     *            List of queries defined for a <code>VoconContext</code>
     */
    public void setTableQueries(List queries) {
        Preconditions.checkNotNull("queries", queries);
        // The suffix test is case-sensitive: an id ending in ".ZCF" is rejected. id is never null
        // here, because every constructor checks it.
        Preconditions.checkArgument("VoconContext", "fuzzy-match (.zcf) context", this.id.endsWith(".zcf"));
        this.tableQueries = queries;
    }

    /**
     * Get list of table queries defined for <code>VoconContext</code>
     * 
     * @return List of queries defined for a <code>VoconContext</code>
     */
    public List getTableQueries() {
        return tableQueries;
    }

    /**
     * Replaces all context parameters with the specified map. The change does
     * not take effect in the recognizer until the next time the context is
     * loaded.
     * 
     * @param params
     *            map of parameters
     */
    public void setParams(Map params) {
        Preconditions.checkNotNull("params", params);

        // The map is cleared before the copy. Passing in the very map returned by getParams
        // therefore leaves the parameters empty.
        this.params.clear();
        this.params.putAll(params);
    }

    /**
     * Return the map of context parameters.
     * 
     * @return map of context parameters.
     */
    public Map getParams() {
        return params;
    }

    final void setHandle(long handle) {
        this.handle = handle;
    }

    final long getHandle() {
        return handle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnotec.dragon.toolkit.util.JSONCompliant#toJSON()
     */
    @Override
    public JSONObject toJSON() {
        // Only the id and the slot ids are written. Reading this back gives the same state as
        // copy(): wake-up settings, rules, queries, params and the handle are lost.
        final JsonObjectBuilder json = new JsonObjectBuilder();
        json.putValue("id", id);
        json.putList("slotids", this.getSlotIds());
        return json;
    }

    /**
     * Instantiate a new VoconContext from a JSONObject.
     * 
     * @param json
     *            object to copy data from
     * @return newly created VoconContext
     * @throws JSONException
     *             if data cannot be parsed from the JSONObject
     */
    public static VoconContext createFromJSON(JSONObject json) throws JSONException {
        final String id = json.getString("id");
        final JSONArray list = json.getJSONArray("slotids");

        final List slotids = new ArrayList(list.length());
        for (int i = 0; i < list.length(); ++i) {
            slotids.add(list.getString(i));
        }

        final VoconContext voconContext = VoconContext.createVoconContext(id, slotids);
        if (voconContext != null) {
            return voconContext;
        } else {
            throw new JSONException("Unable to create VoconContext.");
        }
    }
}
