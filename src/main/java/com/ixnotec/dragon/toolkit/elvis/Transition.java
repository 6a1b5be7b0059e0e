/*
 * Immutable arc from one word slot to another with an integer penalty, built by
 * Constraint.addTransition and read directly by Constraint for validation and JSON output.
 */
package com.ixnotec.dragon.toolkit.elvis;

/**
 * An Elvis Transition encapsulates a single arc in a Constraint graph.
 *
 */
final class Transition {

    /**
     * Reference to the creating constraint; it takes no part in equals or hashCode.
     */
    final Constraint owner;

    final String fromSlot;
    final String toSlot;
    final int penalty;

    Transition(Constraint constraint, String fromWordSlot, String toWordSlot, int penalty) {
        this.owner = constraint;

        // Empty slot names are stored as null, and Constraint.toJSON writes them back as empty
        // strings.
        this.fromSlot = (fromWordSlot.length() == 0) ? null : fromWordSlot;
        this.toSlot = (toWordSlot.length() == 0) ? null : toWordSlot;
        this.penalty = penalty;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fromSlot == null) ? 0 : fromSlot.hashCode());
        result = prime * result + penalty;
        result = prime * result + ((toSlot == null) ? 0 : toSlot.hashCode());
        return result;
    }

    /**
     * Equal when both slots and the penalty match, so the same slot pair with penalty 0 and with
     * penalty 5 gives two different transitions.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof Transition)) return false;
        Transition other = (Transition) obj;
        if (fromSlot == null) {
            if (other.fromSlot != null) return false;
        } else if (!fromSlot.equals(other.fromSlot)) return false;
        if (penalty != other.penalty) return false;
        if (toSlot == null) {
            if (other.toSlot != null) return false;
        } else if (!toSlot.equals(other.toSlot)) return false;
        return true;
    }
}
