/*
 * Holds a named graph of word-slot transitions keyed by "from:to", converts it to and from
 * parallel JSON arrays, and lazily checks and caches whether the graph is usable. addTransition
 * rejects edges out of END or into START and clears the computed flag. The package-private getters
 * then rerun validate before answering, so their summaries reflect the current transitions.
 * createFromJSON rebuilds a constraint by feeding each array index back through addTransition, so
 * parsed data goes through the same checks.
 */
package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Elvis Constraint is a graph of nodes that define the valid
 * sequential combinations of word slots in an utterance.
 * <p>
 * Each constraint has a String id.
 * <p>
 * Each node has a String id which is not required to be unique.
 * <p>
 * Each arc has a start node id and an end node id which can be combined to make a unique arcID.
 * In addition each arc has a path cost value which represents how much to penalize the recognition
 * engine for hypothesis using this arc.
 *
 */
public class Constraint implements JSONCompliant {

    /** 
     * Special word slot marking a transition from the beginning of an utterance. 
     */
    public static final String START = "_CONSTRAINT_CLASS_START";

    /** 
     * Special word slot marking a transition to the end of an utterance.
     */
    public static final String END = "_CONSTRAINT_CLASS_END";

    private final String constraintId;
    /**
     * Maps the key fromSlot + ":" + toSlot to its Transition, so adding the same pair twice keeps
     * only the later one; for example, adding A to B with penalty 5 and then with penalty 10
     * leaves a single arc with penalty 10.
     */
    private final HashMap transitions;
    /**
     * Stored and returned as given; in this class it is otherwise used only by equals and
     * hashCode.
     */
    private boolean alwaysRebuild;

    /**
     * False whenever the transitions have changed since the last validate; the lazy getters check
     * it before returning the cached values below.
     */
    private boolean computed;
    private boolean valid;

    /**
     * Number of distinct slots other than START and END, cached by validate.
     */
    private int slotCount;
    private int transitionCount;
    private boolean hasPenalty;

    public Constraint(String id) {
        Preconditions.checkStrings("id", new String[] { id });
        transitions = new HashMap();

        this.constraintId = id;
        this.alwaysRebuild = false;
        this.computed = false;
    }

    /**
     * Builds a new constraint with the same id and the same Transition objects in its map, and
     * carries over the cached validation state so the copy needs no revalidation.
     */
    public Constraint copy() {
        Constraint cons = new Constraint(this.constraintId);
        cons.transitions.putAll(this.transitions);
        cons.computed = this.computed;
        cons.valid = this.valid;
        cons.slotCount = this.slotCount;
        cons.transitionCount = this.transitionCount;
        cons.hasPenalty = this.hasPenalty;
        return cons;
    }

    public String getId() {
        return constraintId;
    }

    public void setAlwaysRebuild(boolean rebuild) {
        alwaysRebuild = rebuild;
    }

    public boolean getAlwaysRebuild() {
        return alwaysRebuild;
    }

    /**
     * END may only be a target and START only a source; the START and END checks run before the
     * map is touched.
     */
    public void addTransition(String fromSlot, String toSlot, int penalty) {
        Preconditions.checkString("fromWordSlot", fromSlot);
        Preconditions.checkString("toWordSlot", toSlot);
        Preconditions.checkCondition("fromWordSlot", "not equal to Constraint.END", !fromSlot.equals(END));
        Preconditions.checkCondition("toWordSlot", "not equal to Constraint.START", !toSlot.equals(START));
        transitions.put(fromSlot + ":" + toSlot, new Transition(this, fromSlot, toSlot, penalty));
        // Invalidates the cached counts so the next getter call reruns validate.
        computed = false;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", constraintId);
            JSONArray fromSlots = new JSONArray();
            JSONArray toSlots = new JSONArray();
            JSONArray penalties = new JSONArray();
            // The three arrays are filled in one loop, so index i of from, to and pen describes
            // one transition; their order follows the map's iteration and is not otherwise fixed.
            Collection transColl = transitions.values();
            Iterator iter = transColl.iterator();
            while (iter.hasNext()) {
                Transition transition = (Transition) iter.next();
                // Slots stored as null (from an empty string) are written back as empty strings.
                fromSlots.put((transition.fromSlot == null) ? "" : transition.fromSlot);
                toSlots.put((transition.toSlot == null) ? "" : transition.toSlot);
                penalties.put(transition.penalty);
            }
            json.put("from", fromSlots);
            json.put("to", toSlots);
            json.put("pen", penalties);
        } catch (JSONException e) {
            // Failures are logged rather than thrown, so the caller gets whatever fields were
            // added before the error.
            Logger.error(this, "Exception converting to JSON", e);
        }
        return json;

    }

    public static Constraint createFromJSON(JSONObject json) throws JSONException {
        String constraintId = json.getString("id");
        // An empty id is rejected here as a JSONException before the constructor runs.
        if (constraintId == null || constraintId.equals("")) {
            throw new JSONException("id not defined in JSON object.");
        }
        Constraint constraint = new Constraint(constraintId);
        JSONArray fromSlots = json.getJSONArray("from");
        JSONArray toSlots = json.getJSONArray("to");
        JSONArray penalties = json.getJSONArray("pen");
        int count = fromSlots.length();
        // Mismatched lengths would pair slots with the wrong penalty, so all three arrays must
        // match; for example, three from entries with two pen entries are rejected.
        if ((count != toSlots.length()) || (count != penalties.length())) {
            throw new JSONException("The 'from', 'to', and 'penalty' arrays must have the same length.");
        }
        for (int i = 0; i < count; i++) {
            // Going through addTransition applies the START and END checks and the from:to keying,
            // so repeated pairs in the JSON collapse to the last one.
            constraint.addTransition(fromSlots.getString(i), toSlots.getString(i), penalties.getInt(i));
        }
        return constraint;
    }

    /**
     * Returns a fresh list, so callers can change it without touching the map; the Transition
     * objects themselves are shared.
     */
    final List getTransitions() {
        ArrayList list = new ArrayList(transitions.size());
        list.addAll(transitions.values());
        return list;
    }

    /**
     * Each of these four getters reruns validate only when computed is false, so repeated calls
     * after one change cost a single pass.
     */
    final boolean isValid() {
        if (!computed) {
            validate();
        }
        return valid;
    }

    final int getSlotCount() {
        if (!computed) {
            validate();
        }
        return slotCount;
    }

    final int getTransitionCount() {
        if (!computed) {
            validate();
        }
        return transitionCount;
    }

    final boolean hasPenalty() {
        if (!computed) {
            validate();
        }
        return hasPenalty;
    }

    /**
     * Makes one pass over the transitions, noting any nonzero penalty, any edge from START and any
     * edge to END, and collecting the distinct other slots; it then applies four rules and caches
     * the results. Example: START to A, A to B, B to END gives 3 transitions and slots {A, B}, so
     * it is valid; START to END alone gives 1 transition and 0 slots and fails two rules.
     */
    private void validate() {
        boolean isValid = true;
        int numTransitions = transitions.size();
        ArrayList wordSlots = new ArrayList();
        boolean start = false;
        boolean end = false;
        boolean penalty = false;
        Collection transColl = transitions.values();
        Iterator iter = transColl.iterator();
        while (iter.hasNext()) {
            Transition transition = (Transition) iter.next();

            // Has penalty?
            if (!penalty && transition.penalty != 0) {
                penalty = true;
            }

            // Does it contain a transition from START?
            if (transition.fromSlot.equals(START)) {
                start = true;
            } else {
                // A linear contains check keeps each slot once; START and END are never counted as
                // slots.
                if (!wordSlots.contains(transition.fromSlot)) {
                    wordSlots.add(transition.fromSlot);
                }
            }

            // Does it contain a transition to END?
            if (transition.toSlot.equals(END)) {
                end = true;
            } else {
                if (!wordSlots.contains(transition.toSlot)) {
                    wordSlots.add(transition.toSlot);
                }
            }
        }
        int numSlots = wordSlots.size();
        wordSlots.clear();

        // Check for START transition
        if (!start) {
            Logger.error(this, "Constraint is missing transition from Constraint.START. [" + constraintId + "]");
            isValid = false;
        }

        // Check for END transition
        if (!end) {
            Logger.error(this, "Constraint is missing transition to Constraint.END. [" + constraintId + "]");
            isValid = false;
        }

        // check for at least 2 transitions
        if (numTransitions < 2) {
            Logger.error(this, "Constraint must contain at least 2 transitions. [" + constraintId + "]");
            isValid = false;
        }

        // check for 1 word slot between end and beginning.
        if (numSlots <= 0) {
            Logger.error(this, "Constraint must contain at least 1 word slot. [" + constraintId + "]");
            isValid = false;
        }

        // Cache the computed results
        transitionCount = numTransitions;
        slotCount = numSlots;
        hasPenalty = penalty;
        valid = isValid;
        computed = true;
    }

    /**
     * Combines the same fields that equals compares, including alwaysRebuild and the cached
     * validation results.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (alwaysRebuild ? 1231 : 1237);
        result = prime * result + slotCount;
        result = prime * result + (hasPenalty ? 1231 : 1237);
        result = prime * result + ((constraintId == null) ? 0 : constraintId.hashCode());
        result = prime * result + (valid ? 1231 : 1237);
        result = prime * result + transitionCount;
        result = prime * result + ((transitions == null) ? 0 : transitions.hashCode());
        result = prime * result + (computed ? 1231 : 1237);
        return result;
    }

    /**
     * Two constraints are equal only if id, transitions, alwaysRebuild and all cached validation
     * fields match, so an unvalidated constraint differs from an otherwise identical validated
     * one.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof Constraint)) return false;
        Constraint other = (Constraint) obj;
        if (alwaysRebuild != other.alwaysRebuild) return false;
        if (slotCount != other.slotCount) return false;
        if (hasPenalty != other.hasPenalty) return false;
        if (constraintId == null) {
            if (other.constraintId != null) return false;
        } else if (!constraintId.equals(other.constraintId)) return false;
        if (valid != other.valid) return false;
        if (transitionCount != other.transitionCount) return false;
        if (transitions == null) {
            if (other.transitions != null) return false;
        } else if (!transitions.equals(other.transitions)) return false;
        if (computed != other.computed) return false;
        return true;
    }

}
