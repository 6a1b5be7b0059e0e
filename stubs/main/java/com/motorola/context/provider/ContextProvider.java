package com.motorola.context.provider;

import stubs.TableProvider;

/**
 * Stand-in for the vendor context engine's provider (content://com.motorola.context.provider), which
 * ranks the user's VIP contacts and their likely numbers. Two tables, context_list_vip (type,
 * lookup_key, name, score) and context_likely_number (type, name, address, address_type,
 * probability, confidence), filled by whoever plays the engine through insert(); queries take the
 * app's selection and sort order as SQL over them. Register it with
 * Robolectric.setupContentProvider(ContextProvider.class, AUTHORITY).
 */
public class ContextProvider extends TableProvider {

    public static final String AUTHORITY = "com.motorola.context.provider";
    public static final String VIP = "context_list_vip";
    public static final String LIKELY_NUMBER = "context_likely_number";

    public ContextProvider() {
        super(VIP, "type INTEGER, lookup_key TEXT, name TEXT, score REAL",
                LIKELY_NUMBER, "type INTEGER, name TEXT, address TEXT, address_type INTEGER,"
                        + " probability REAL, confidence REAL");
    }
}
