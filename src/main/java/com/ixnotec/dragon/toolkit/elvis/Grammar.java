package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.WordList;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Grammar provides the {@link ElvisRecognizer} with information about domain specific
 * vocabulary, made of {@link WordSlot}s and {@link Constraint}s.
 */
public class Grammar implements JSONCompliant
{

    /**
     * Slots and constraints are keyed by ID and stored as the result of copy(), not as the
     * caller's instance.
     */
    private final HashMap<String, WordSlot> slots;
    private final HashMap<String, Constraint> constraints;

    /**
     * Construct an empty Grammar (used internally when creating grammars from JSON)
     */
    Grammar()
    {
        this.slots = new HashMap<String, WordSlot>();
        this.constraints = new HashMap<String, Constraint>();
    }

    /**
     * Generate a hash code based on the Grammar slots and constraints
     */
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.constraints == null) ? 0 : this.constraints.hashCode());
        result = prime * result + ((this.slots == null) ? 0 : this.slots.hashCode());
        return result;
    }

    /**
     * Determine if the provided object is equivalent in content to the current Grammar object
     *
     * @param obj
     *            The {@link Grammar} to be tested for equality
     */
    @Override
    public final boolean equals(final Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        // instanceof admits subclasses, since Grammar is not final.
        if(!(obj instanceof Grammar))
            return false;
        Grammar other = (Grammar) obj;
        if(this.constraints == null)
        {
            if(other.constraints != null) return false;
        }
        else if(!this.constraints.equals(other.constraints)) return false;
        if(this.slots == null)
        {
            if(other.slots != null) return false;
        }
        else if(!this.slots.equals(other.slots)) return false;
        return true;
    }

    /**
     * Create a Grammar with the given WordSlots and Constraints.
     *
     * @param slots
     *            One or more WordSlot objects that define individual word lists (required)
     * @param constraints
     *            One or more Constraint objects that define how Word Slots are used (required)
     *
     * @return a Grammar based on the provided WordSlot and Constraint objects. If duplicate Constraints or
     *         WordSlots exist, null is returned along with an associated error.
     */
    public static Grammar createGrammar(final List<WordSlot> slots, final List<Constraint> constraints)
    {
        // Both lists must be non-null and non-empty.
        Preconditions.checkArgument("constraints", "not null or empty", (constraints != null && !constraints.isEmpty()));
        Preconditions.checkArgument("slots", "not null or empty", (slots != null && !slots.isEmpty()));
        Grammar grammar = new Grammar();

        for(WordSlot slot : slots)
        {
            // put() returns the previous value for the key, so a non-null return means the ID was
            // already used. The whole grammar is dropped and null is returned, rather than keeping
            // either entry.
            if(grammar.slots.put(slot.getId(), slot.copy()) != null)
            {
                Logger.error(grammar, "Duplicate WordSlot ID in slots: " + slot.getId());
                return null;
            }
        }
        for(Constraint con : constraints)
        {
            if(grammar.constraints.put(con.getId(), con.copy()) != null)
            {
                Logger.error(grammar, "Duplicate Constraint ID in slots: " + con.getId());
                return null;
            }
        }
        return grammar;
    }

    /**
     * Get the set of WordSlot IDs that require a WordList to be attached.
     *
     * @return Set of internal IDs for the grammar.
     */
    public Set<String> getRequiredWordListIds()
    {
        // A new set is built on each call, so changing it does not affect the grammar.
        Set<String> returnSet = new HashSet<String>();
        Set<Map.Entry<String, WordSlot>> slotSet = this.slots.entrySet();
        for(Map.Entry<String, WordSlot> entry : slotSet)
        {
            String SlotId = entry.getKey();
            WordSlot slot = entry.getValue();
            if(slot.getWordListRequired())
            {
                returnSet.add(SlotId);
            }
        }
        return returnSet;
    }

    /**
     * Attach a WordList to an existing {@link WordSlot} using the ID (the WordSlot name).
     *
     * @param wordList
     *            The WordList object to attach to the WordSlot.
     * @param id
     *            The ID (WordSlot name) of the target word slot object.
     * @return
     *         {@code true}
     *         if the Id of a {@link WordSlot} was found, and the WordList is now attached. {@code false} if a
     *         {@link WordSlot} corresponding to the given id was NOT found.
     */
    public boolean attachWordList(final WordList wordList, final String id)
    {
        Preconditions.checkStringArgument("id", id);
        Preconditions.checkNotNull("wordList", wordList);

        boolean returnValue = true;
        // Attaches to the stored copy, not to a WordSlot the caller passed in when the grammar was
        // created.
        WordSlot slot = this.slots.get(id);
        if(slot == null)
        {
            returnValue = false;
        }
        else
        {
            slot.attachWordList(wordList);
        }
        return returnValue;
    }

    /**
     * Add a WordSlot to the Grammar object
     */
    final void addSlot(final WordSlot slot)
    {
        // Unlike createGrammar, a repeated ID here silently replaces the earlier slot, and null is
        // ignored.
        if(slot != null)
            this.slots.put(slot.getId(), slot.copy());
    }

    /*
     * Add a List of WordSlots to the Grammar object
     */
    final void addSlots(final List<WordSlot> slots)
    {
        if(slots != null)
        {
            for(WordSlot slot : slots)
            {
                // A null element fails on getId(). A repeated ID replaces the earlier slot.
                this.slots.put(slot.getId(), slot.copy());
            }
        }
    }

    /**
     * Get all the {@link WordSlot}'s that have been added to the Grammar.
     * @return a List of all {@link WordSlot}'s
     */
    public List<WordSlot> getSlots()
    {
        // The list is new but holds the stored slot objects themselves, so changes to those
        // objects reach the grammar.
        List<WordSlot> returnList = new ArrayList<WordSlot>();
        for(WordSlot slot : this.slots.values())
        {
            returnList.add(slot);
        }
        return returnList;
    }

    /**
     * Get the {@link WordSlot} with the given name.
     * @return the WordSlot object stored with the given name. If no matching WordSlot could be found,
     * null is returned.
     */
    public WordSlot getWordSlotByName(String name)
    {
        return this.slots.get(name);
    }

    /**
     * Clear the set of WordSlots
     */
    final void clearSlots()
    {
        this.slots.clear();
    }

    /**
     * Add a Constraint object to the Grammar
     */
    final void addConstraint(final Constraint constraint)
    {
        if(constraint != null)
            this.constraints.put(constraint.getId(), constraint.copy());
    }

    /**
     * Add a List of Constraints to the Grammar
     */
    final void addConstraints(final List<Constraint> constraints)
    {
        if(constraints != null)
        {
            for(Constraint constraint : constraints)
            {
                this.constraints.put(constraint.getId(), constraint.copy());
            }
        }
    }

    /**
     * Get a List of all the Constraints defined in the Grammar
     */
    public List<Constraint> getConstraints()
    {
        // The list is new but holds the stored constraint objects themselves.
        List<Constraint> returnList = new ArrayList<Constraint>();
        for(Constraint constraint : this.constraints.values())
        {
            returnList.add(constraint);
        }
        return returnList;
    }

    /**
     * Get the Constraint with the given name.
     * @return
     *          the Constraint object stored with the given name. If no matching Constraint could be found, null is returned.
     */
    public Constraint getConstraintByName(String name)
    {
        return this.constraints.get(name);
    }

    /**
     * Clear the set of Constraints
     */
    final void clearConstraints()
    {
        this.constraints.clear();
    }

    /**
     * Convert the Grammar to JSON (i.e. a JSONObject)
     */
    @Override
    public JSONObject toJSON()
    {
        final JsonObjectBuilder json = new JsonObjectBuilder();
        // Element order follows HashMap iteration, not insertion order.
        json.add("slots", this.getSlots());
        json.add("constraints", this.getConstraints());

        return json;
    }

    /**
     * Convert a JSONObject into a Grammar.
     *
     * @param json
     *            The JSONObject passed in should have been created by a call to {@link #toJSON()} on an existing
     *            Grammar object
     * @return a Grammar object parsed from the given JSONObject.
     */
    public static Grammar createFromJSON(final JSONObject json) throws JSONException
    {
        final List<WordSlot> slots = new ArrayList<WordSlot>();
        final List<Constraint> constraints = new ArrayList<Constraint>();

        // getJSONArray throws JSONException if the key is missing or is not an array.
        final JSONArray slotsArray = json.getJSONArray("slots");
        for(int i = 0; i < slotsArray.length(); i++)
        {
            slots.add(WordSlot.createFromJSON(slotsArray.getJSONObject(i)));
        }

        final JSONArray constraintsArray = json.getJSONArray("constraints");
        for(int i = 0; i < constraintsArray.length(); i++)
        {
            constraints.add(Constraint.createFromJSON(constraintsArray.getJSONObject(i)));
        }

        // Goes through createGrammar so the empty-list and duplicate-ID checks apply here too.
        // Empty arrays therefore fail the precondition instead of producing an empty grammar.
        Grammar grammar = Grammar.createGrammar(slots, constraints);
        if(grammar == null)
        {
            // A duplicate-ID null from createGrammar is reported as a JSONException, so callers
            // handle a single exception type.
            throw new JSONException("Error is WordSlot or Constraint list.  Unable to create grammar.");
        }
        return grammar;
    }

}
