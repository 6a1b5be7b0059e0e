/*
 * Bundles recognition contexts and dynamic slots, each kept in a map keyed by id. createGrammar
 * and the package-level add methods store copies of what they receive, while attachWordList
 * creates and stores its own slot directly. Grammars compare and hash by both maps, so two
 * grammars are equal when their contexts and slots match by id and value. JSON reading goes
 * through createGrammar, so its duplicate checks also apply to parsed data.
 */
package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.grammar.WordList;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Grammar implements JSONCompliant {
    /**
     * Context id to the grammar's own VoconContext copy.
     */
    private final HashMap contexts = new HashMap();
    /**
     * Slot id to DynamicSlot; these ids are what getRequiredWordListIds reports.
     */
    private final HashMap dynamicSlots = new HashMap();

    /**
     * Computes (contexts hash + 31) * 31 plus the slots hash, using the same fields that equals
     * compares.
     */
    public final int hashCode() {
        int slotsHash = 0;
        int hashCode = ((this.contexts == null ? 0 : this.contexts.hashCode()) + 31) * 31;
        if (this.dynamicSlots != null) {
            slotsHash = this.dynamicSlots.hashCode();
        }
        return hashCode + slotsHash;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Grammar other = (Grammar) obj;
        if (this.contexts == null) {
            if (other.contexts != null) {
                return false;
            }
        } else if (!this.contexts.equals(other.contexts)) {
            return false;
        }
        if (this.dynamicSlots == null) {
            if (other.dynamicSlots != null) {
                return false;
            }
            return true;
        } else if (!this.dynamicSlots.equals(other.dynamicSlots)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs at least one context; slots may be null. Any repeated context or slot id logs an error
     * and returns null instead of a partial grammar. Example: two contexts that both have the id
     * "main" give null.
     */
    public static Grammar createGrammar(List contexts, List dynamicSlots) {
        boolean valid = contexts != null && !contexts.isEmpty();
        Preconditions.checkArgument("contexts", "not null or empty", valid);
        Grammar grammar = new Grammar();
        for (VoconContext ctx : (List<VoconContext>) contexts) {
            // A non-null result from put is how a duplicate id is detected; the caller's objects
            // stay separate because only copies are stored.
            if (grammar.contexts.put(ctx.getId(), ctx.copy()) != null) {
                Logger.error(grammar, "Duplicate VoconContext ID in slots: " + ctx.getId());
                return null;
            }
        }
        if (dynamicSlots == null) {
            return grammar;
        }
        Iterator iterator = dynamicSlots.iterator();
        while (iterator.hasNext()) {
            DynamicSlot slot = (DynamicSlot) iterator.next();
            if (grammar.dynamicSlots.put(slot.getId(), slot.copy()) != null) {
                Logger.error(grammar, "Duplicate DynamicSlot ID in slots: " + slot.getId());
                return null;
            }
        }
        return grammar;
    }

    /**
     * Returns a new list of the stored objects, in HashMap order rather than insertion order.
     */
    public List<VoconContext> getContexts() {
        List<VoconContext> contextList = new ArrayList<>();
        for (VoconContext context : (Collection<VoconContext>) this.contexts.values()) {
            contextList.add(context);
        }
        return contextList;
    }

    /**
     * Gives back the stored context itself, not a copy.
     */
    public VoconContext getContextByName(String name) {
        return (VoconContext) this.contexts.get(name);
    }

    /**
     * Replaces any context with the same id without reporting it, unlike createGrammar.
     */
    final void addContext(VoconContext cur) {
        if (cur != null) {
            this.contexts.put(cur.getId(), cur.copy());
        }
    }

    final void addContexts(List<VoconContext> contexts) {
        if (contexts != null) {
            for (VoconContext cur : contexts) {
                this.contexts.put(cur.getId(), cur.copy());
            }
        }
    }

    final void clearContexts() {
        this.contexts.clear();
    }

    /**
     * Returns a fresh set of slot ids; changing it does not touch the grammar.
     */
    public Set getRequiredWordListIds() {
        Set<String> keys = new HashSet<>();
        for (String key : (Set<String>) this.dynamicSlots.keySet()) {
            keys.add(key);
        }
        return keys;
    }

    public boolean attachWordList(WordList wordList, String slotName) {
        return attachWordList(wordList, slotName, "normal");
    }

    /**
     * Creates a slot for slotName on first use with the given domain; an existing slot keeps its
     * domain and just gains the list. Returns true whenever the checks pass.
     */
    public boolean attachWordList(WordList wordList, String slotName, String domain) {
        Preconditions.checkNotNull("wordList", wordList);
        Preconditions.checkString("id", slotName);
        Preconditions.checkString("domain", domain);
        DynamicSlot slot = (DynamicSlot) this.dynamicSlots.get(slotName);
        if (slot == null) {
            slot = new DynamicSlot(slotName, domain);
            this.dynamicSlots.put(slotName, slot);
        }
        slot.attachWordList(wordList);
        return true;
    }

    /**
     * Replaces any slot with the same id by a copy of the given one, without reporting it.
     */
    final void addDynamicSlot(DynamicSlot slot) {
        if (slot != null) {
            this.dynamicSlots.put(slot.getId(), slot.copy());
        }
    }

    final void addDynamicSlots(List<DynamicSlot> slots) {
        if (slots != null) {
            for (DynamicSlot slot : slots) {
                this.dynamicSlots.put(slot.getId(), slot.copy());
            }
        }
    }

    public List getDynamicSlots() {
        List<DynamicSlot> slots = new ArrayList<>();
        for (DynamicSlot slot : (Collection<DynamicSlot>) this.dynamicSlots.values()) {
            slots.add(slot);
        }
        return slots;
    }

    public DynamicSlot getDynamicSlotByName(String name) {
        return (DynamicSlot) this.dynamicSlots.get(name);
    }

    final void clearDynamicSlots() {
        this.dynamicSlots.clear();
    }

    public JSONObject toJSON() {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.safePut("contexts", getContexts());
        builder.safePut("dynmslot", getDynamicSlots());
        return builder;
    }

    /**
     * Both the "contexts" and "dynmslot" arrays are required; an empty contexts array fails
     * createGrammar's check, and a null result from duplicate ids is turned into a JSONException.
     */
    public static Grammar createFromJSON(JSONObject json) throws JSONException {
        JSONArray jgrammar = json.getJSONArray("contexts");
        List<VoconContext> contexts = new ArrayList<>(jgrammar.length());
        for (int counter = 0; counter < jgrammar.length(); counter++) {
            contexts.add(VoconContext.createFromJSON(jgrammar.getJSONObject(counter)));
        }
        JSONArray jslot = json.getJSONArray("dynmslot");
        List<DynamicSlot> slots = new ArrayList<>(jslot.length());
        for (int counter = 0; counter < jslot.length(); counter++) {
            slots.add(DynamicSlot.createFromJSON(jslot.getJSONObject(counter)));
        }
        Grammar ingrammar = createGrammar(contexts, slots);
        if (ingrammar != null) {
            return ingrammar;
        }
        throw new JSONException("Error is DynamicSlot or VoconContext list.  Unable to create grammar.");
    }
}
