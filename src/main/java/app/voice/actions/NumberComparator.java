package app.voice.actions;

import android.telephony.PhoneNumberUtils;

import java.util.Comparator;

class NumberComparator implements Comparator {

    final ParseResultTask utterance;

    NumberComparator(ParseResultTask utterance) {
        this.utterance = utterance;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareContacts((com.motorola.audiomonitor.actions.utils.NumberedContact) a, (com.motorola.audiomonitor.actions.utils.NumberedContact) b);
    }

    /**
     * Returns 0 only when both contacts are non-null, have equal labels and have numbers that
     * match after separators are stripped; every other case returns -1.
     */
    public int compareContacts(com.motorola.audiomonitor.actions.utils.NumberedContact a, com.motorola.audiomonitor.actions.utils.NumberedContact b) {
        if (a != null && b != null) {
            if (a.getLabel().equals(b.getLabel())) {
                if (PhoneNumberUtils.stripSeparators(a.getNumber()).equals(PhoneNumberUtils.stripSeparators(b.getNumber()))) {
                    return 0;
                }
            }
        }
        return -1;
    }
}
