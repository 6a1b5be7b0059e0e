package com.ixnotec.dragon.toolkit.util.internal;

import java.util.List;

public final class ListJoiner {

    private ListJoiner() {
    }

    /** The items' texts with the separator between them; an empty list gives "". */
    public static String join(List items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /** Joins two texts with a space; a null side gives the other. */
    public static String concat(String first, String second) {
        if (first == null) {
            return second;
        }
        return second == null ? first : first + " " + second;
    }
}
