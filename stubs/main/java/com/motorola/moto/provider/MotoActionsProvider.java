package com.motorola.moto.provider;

import stubs.TableProvider;

/**
 * Stand-in for the vendor assistant's provider (content://com.motorola.moto.provider), whose
 * actions table says which of the assistant's modes run now: rows (type, status, key), a mode being
 * on while its row has status "5" (as the talk-to-me receivers read it). Whoever plays the assistant
 * fills it through insert(), update() or delete(); queries take the app's selection as SQL over it.
 * Register it with Robolectric.setupContentProvider(MotoActionsProvider.class, AUTHORITY).
 */
public class MotoActionsProvider extends TableProvider {

    public static final String AUTHORITY = "com.motorola.moto.provider";
    public static final String ACTIONS = "actions";

    public MotoActionsProvider() {
        super(ACTIONS, "type TEXT, status TEXT, key TEXT");
    }
}
