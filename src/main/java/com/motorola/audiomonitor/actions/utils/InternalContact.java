/*
 * Serializable contact entry holding a lookup key, display label, numeric type and mutable score.
 * Identity for equals and hashCode is the key plus type only, so two entries with different labels
 * or scores compare equal and changing the score leaves hash-based collections consistent.
 */
package com.motorola.audiomonitor.actions.utils;

import java.io.Serializable;

public class InternalContact implements Serializable {

    private final int type;
    private final String label;
    final String key;
    private float score;

    public InternalContact(String par_key,  String par_label, int theType,
            float score) {

        // Both strings must be non-null; the message shows which was null, e.g. "null:Home".
        if (null == par_key || null == par_label) {
            throw new IllegalArgumentException(par_key + ":" + par_label);
        }
        this.key = par_key;

        this.label = par_label;
        type = theType;
        this.score = score;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return this.label;
    }

    public float getScore() {
        return this.score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result
                + ((key == null) ? 0 : key.hashCode());
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        
        if (null ==  obj){
            return false;
        }

        if (getClass() != obj.getClass()){
            return false;
        }

        InternalContact other = (InternalContact) obj;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key)){
            return false;
        }

        if (type != other.type) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The score is rounded to no decimals in a field at least two wide, e.g. score 87.4 with
        // label Home and type 2 prints "[87] Home(2)".
        sb.append("[" + String.format("%2.0f", score) + "] ");

        sb.append(this.label);

        // Type -1 omits the parenthesised suffix.
        if (this.type != -1) {
            sb.append("(");
            sb.append(this.type);
            sb.append(")");
        }

        return sb.toString();
    }

}
