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
     * Returns 0 when both contacts are null, or when both have equal labels and have numbers that
     * match after separators are stripped; otherwise orders null contacts first, then by label,
     * then by number with separators stripped.
     */
    public int compareContacts(com.motorola.audiomonitor.actions.utils.NumberedContact a, com.motorola.audiomonitor.actions.utils.NumberedContact b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        int byLabel = String.valueOf(a.getLabel()).compareTo(String.valueOf(b.getLabel()));
        if (byLabel != 0) {
            return byLabel;
        }
        return PhoneNumberUtils.stripSeparators(a.getNumber()).compareTo(PhoneNumberUtils.stripSeparators(b.getNumber()));
    }
}
