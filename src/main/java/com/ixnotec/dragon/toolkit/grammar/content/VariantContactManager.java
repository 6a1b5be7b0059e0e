package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Produces up to three words per visible contact name row: display name, given name and family
 * name. Each has its phonetic form as the secondary name and an id tagged with a variant flag in
 * the top two bits. A name already produced earlier in the same iteration is skipped.
 */
public class VariantContactManager extends ContentManager {
    private ContentObserver observer;
    /**
     * cursor and pendingAction live on the manager, not on the iterator. Each
     * getPlatformFullIterator call replaces them, so iterators share this state.
     */
    Cursor cursor;
    WordAction pendingAction;
    private final Context appContext;
    protected final Uri _uri;

    /**
     * Initializes a new instance of the VariantContactManager class that does
     * not return changes, with useNativeObserver set to false.
     *
     * @param bundleName
     *            Sets the label of this manager.
     * @param fileManager
     *            Used to manage the file created by this list.
     * @param context
     *            The context into which the class is loaded.
     */
    public VariantContactManager(String bundleName, FileManager fileManager, Context context) {
        this(bundleName, fileManager, false, false, context);
    }

    /**
     * Initializes a new instance of the VariantContactManager class that does
     * not return changes.
     *
     * @param bundleName
     *            Sets the label of this manager.
     * @param fileManager
     *            Used to manage the file created by this list.
     * @param useNativeObserver
     *            Passed on to the base manager.
     * @param context
     *            The context into which the class is loaded.
     */
    public VariantContactManager(String bundleName, FileManager fileManager, boolean useNativeObserver, Context context) {
        this(bundleName, fileManager, false, useNativeObserver, context);
    }

    /**
     * Initializes a new instance of the VariantContactManager class.
     *
     * @param bundleName
     *            Sets the label of this manager.
     * @param fileManager
     *            Used to manage the file created by this list.
     * @param returnChanges
     *            Specifies whether changes are returned.
     * @param useNativeObserver
     *            Passed on to the base manager.
     * @param context
     *            The context into which the class is loaded.
     */
    public VariantContactManager(String bundleName, FileManager fileManager, boolean returnChanges, boolean useNativeObserver, Context context) {
        super(bundleName, fileManager, useNativeObserver, context);
        // Queries go through the application context rather than the context passed in.
        this.appContext = context.getApplicationContext();
        this._uri = ContactsContract.Data.CONTENT_URI;
        initialize(returnChanges);
    }

    // given a hashcode, this function returns the NameVariant flags used to
    // generate the hash
    public static int getNameVariantFromId(int id) {
        // Keeps only the top two bits, for example 0x40001234 gives 0x40000000, which is
        // DISPLAY_NAME.
        return id & 0xC0000000;
    }

    /**
     * Creates and registers the observer.
     * @hide
     */
    @Override
    protected void watchForContentUpdates(Context context) {
        // init contentObserver
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                onContentUpdate();
            }
        };
        // true also reports changes to descendant URIs of the data table.
        context.getContentResolver().registerContentObserver(_uri, true, observer);
    }

    /**
     * Unregisters the observer.
     * @hide
     */
    @Override
    protected void stopWatchingForContentUpdates(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    protected PlatformFullIterator getPlatformFullIterator() {
        // pending queues the variants of the current row only. hashes persists for the whole
        // iteration, so a name shared by several contacts yields a single word.
        final ArrayList pending = new ArrayList(3); // Need up to 3 entries at a time -- given, family, and display 
        final HashSet hashes = new HashSet();
        Cursor cursor = null;   // current cursor
        WordAction pendingWordAction = null;    // most recent action retrieved from a query

        // try to create cursor
        try {
            // Restricted to structured-name rows. Only the phonetic middle name is queried, not
            // the written middle name.
            cursor = appContext.getContentResolver().query(_uri,
                    new String[] { ContactsContract.Contacts.IN_VISIBLE_GROUP, ContactsContract.Contacts.LOOKUP_KEY,
                            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME },
                            ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", null, null);
        } catch (Exception err) {
            Logger.error(this, "Error getting cursor for URI " + _uri.toString());
        }
        // Stored on the manager, replacing any cursor and pending action left by an earlier
        // iterator.
        this.cursor = cursor;
        this.pendingAction = pendingWordAction;

        return new PlatformFullIterator() {
            final ArrayList pendingVariants = pending;
            final HashSet seenHashes = hashes;

            @Override
            public final Object next() {
                WordAction action = null;
                // Same prefetch protocol as UriPlatformFullIterator: a held action is returned
                // first, and the cursor is closed when reading yields nothing.
                if (VariantContactManager.this.pendingAction != null) {
                    action = VariantContactManager.this.pendingAction;
                    VariantContactManager.this.pendingAction = null;
                } else {
                    if (VariantContactManager.this.cursor != null) {
                        action = readNextAction(VariantContactManager.this.cursor);
                    }
                    if ((action == null) && (VariantContactManager.this.cursor != null)) {
                        VariantContactManager.this.cursor.close();
                        VariantContactManager.this.cursor = null;
                    }
                }
                return action;
            }

            @Override
            public final boolean hasNext() {
                boolean local;
                if (VariantContactManager.this.pendingAction == null) {
                    VariantContactManager.this.pendingAction = VariantContactManager.this.cursor == null ? null : readNextAction(VariantContactManager.this.cursor);
                    if ((VariantContactManager.this.pendingAction == null) && (VariantContactManager.this.cursor != null)) {
                        VariantContactManager.this.cursor.close();
                        VariantContactManager.this.cursor = null;
                    }
                    local = VariantContactManager.this.pendingAction != null;
                } else {
                    local = true;
                }
                return local;
            }

            private WordAction readNextAction(Cursor cursor) {
                WordAction action = null;

                // if a variant is pending, use it
                NameVariant variant = pollPendingVariant();
                if (variant != null) {
                    action = new WordAction(new Word(variant.computeHash(), variant.name, variant.secondaryName), true);
                } else {
                    // no variants pending, go fetch some

                    try {
                        while (cursor.moveToNext()) {

                            // skip if not in visible group
                            if (cursor.getInt(VariantContactManager.this.cursor.getColumnIndex(ContactsContract.Contacts.IN_VISIBLE_GROUP)) == 0) {
                                continue;
                            }

                            // bad entry - no reference!
                            String lookupString = cursor.getString(VariantContactManager.this.cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY));
                            // Rows without a lookup key are skipped. The display name itself may
                            // still be null.
                            if (lookupString == null) {
                                continue; 
                            }

                            // process the record

                            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            String givenName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                            String familyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                            String phoneticGivenName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
                            String phoneticMiddleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
                            String phoneticFamilyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));

                            // phonetic display name: family, middle, then given
                            String phoneticDisplayName = "";
                            if ((phoneticFamilyName != null) && (phoneticFamilyName.length() != 0)) {
                                phoneticDisplayName = phoneticFamilyName;
                            }
                            if ((phoneticMiddleName != null) && (phoneticMiddleName.length() != 0)) {
                                phoneticDisplayName += phoneticMiddleName;
                            }
                            if ((phoneticGivenName != null) && (phoneticGivenName.length() != 0)) {
                                phoneticDisplayName += phoneticGivenName;
                            }
                            if (phoneticDisplayName.length() == 0) {
                                phoneticDisplayName = null;
                            }

                            // add all non-dupe variants to our list (they'll be
                            // processed next time around) 
                            pendingVariants.clear();
                            // Deduplication compares String.hashCode across all variant kinds. A
                            // given name equal to an earlier display name is skipped, and distinct
                            // names with equal hash codes also count as seen.
                            if (displayName != null && displayName.length() > 0 && !seenHashes.contains(displayName.hashCode())) {
                                seenHashes.add(displayName.hashCode());
                                // Queue order here, display then given then family, is the order
                                // in which the words come out.
                                pendingVariants.add(new NameVariant(VariantContactManager.this, displayName, phoneticDisplayName != null && phoneticDisplayName.length() > 0 ? phoneticDisplayName : null, NameVariants.DISPLAY_NAME));
                            }

                            if (givenName != null && givenName.length() > 0 && !seenHashes.contains(givenName.hashCode())) {
                                seenHashes.add(givenName.hashCode());
                                pendingVariants.add(new NameVariant(VariantContactManager.this, givenName, phoneticGivenName != null && phoneticGivenName.length() > 0 ? phoneticGivenName : null, NameVariants.GIVEN_NAME));
                            }

                            if (familyName != null && familyName.length() > 0 && !seenHashes.contains(familyName.hashCode())) {
                                seenHashes.add(familyName.hashCode());
                                pendingVariants.add(new NameVariant(VariantContactManager.this, familyName, phoneticFamilyName != null && phoneticFamilyName.length() > 0 ? phoneticFamilyName : null, NameVariants.FAMILY_NAME));
                            }

                            // if any variants were produced, return one, and stop looping

                            NameVariant nextVariant = pollPendingVariant();
                            if (nextVariant != null) {
                                action = new WordAction(new Word(nextVariant.computeHash(), nextVariant.name, nextVariant.secondaryName), true);
                                break;
                            }

                        }
                    } catch (RuntimeException e) {
                    }
                }

                return action;
            }

            @Override
            public final void remove() {
                // not supported
            }

            @Override
            public final int getSize() {
                // Returns -1 because the total is unknown up front: each row yields zero to three
                // words.
                return -1;
            }

            private NameVariant pollPendingVariant() {
                // Variants are removed from the front, so they come out in the order they were
                // added.
                return pendingVariants.isEmpty() ? null : (NameVariant) pendingVariants.remove(0);
            }
        };
    }
}
