/*
 * Phone-number entry for a contact: an InternalContact carrying key, label, type and score, plus
 * the number, a primary flag, a weight and a threshold. The key, label, score and type getters
 * delegate to that inner contact, and no equals is defined, so instances compare by identity.
 */
package com.motorola.audiomonitor.actions.utils;

import android.text.TextUtils;

import java.io.Serializable;

@SuppressWarnings("serial")
public class NumberedContact implements Serializable {
    private final InternalContact contact;
    private final String number;
    private final boolean primary;
    private final float weight;
    /**
     * Stored as given; nothing in this class compares weight against threshold.
     */
    private final float threshold;

    /**
     * The lookup key becomes the contact key and score is stored as a float. A null lookup key
     * or label makes InternalContact throw.
     */
    public NumberedContact(String lookupKey, int score , String label, int type, String number, 
            boolean primary, float weight, float threshold) {
        super();

        this.contact = new InternalContact(lookupKey, label, type, score);
        this.number = number;
        this.primary = primary;
        this.weight = weight;
        this.threshold = threshold;
    }

    /**
     * Builds a new InternalContact from aContact's key and score but the given label and type,
     * leaving aContact unchanged; unlike the other constructor it rejects a null contact and a
     * null or empty number.
     */
    public NumberedContact(InternalContact aContact, String label, int type, String number, 
            boolean primary, float weight, float threshold) {
        super();

        if (null == aContact) {
            throw new IllegalArgumentException("InternalContact is null");
        }

        if (TextUtils.isEmpty(number)) {
            throw new IllegalArgumentException("number=" + number);
        }

        this.contact = new InternalContact(aContact.getKey(), label, type, aContact.getScore());
        this.number = number;
        this.primary = primary;
        this.weight = weight;
        this.threshold = threshold;
    }

    public InternalContact getContact() {

        return contact;
    }

    /**
     * The lookup key is the contact key.
     */
    public String getLookupKey() {
        return contact.key;
    }

    public String getLabel() {
        return contact.getLabel();
    }

    public float getScore() {
        return contact.getScore();
    }

    public int getType() {
        return contact.getType();
    }

    public boolean isPrimary() {
        return this.primary;
    }

    public String getNumber() {
        return this.number;
    }

    public float getWeight() {
        return this.weight;
    }

    public float getThreshold() {
        return this.threshold;
    }

    @Override
    public String toString() {
        // Prints only the inner contact, so the number, weight and threshold do not appear.
        return contact.toString();
    }

    

}
