package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;

/**
 * Yields one structured word per visible contact name row. The word id is the data row _ID, and
 * the name parts are stored in a dictionary.
 */
public class StructuredContactManager extends ContactManager {

    static final String[] columns = { ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.IN_VISIBLE_GROUP, ContactsContract.Data._ID,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
            ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME };

    /**
     * Initializes a new instance of the StructuredContactManager class that
     * does not return changes, with enableCache set to false.
     *
     * @param label
     *            Sets the label of this manager.
     * @param fileManager
     *            Used to manage the file created by this list.
     * @param context
     *            The context into which the class is loaded.
     */
    public StructuredContactManager(String label, FileManager fileManager, Context context) {
        this(label, fileManager, false, false, context);
    }

    /**
     * Initializes a new instance of the StructuredContactManager class that
     * does not return changes.
     *
     * @param label
     *            Sets the label of this manager.
     * @param fileManager
     *            Used to manage the file created by this list.
     * @param enableCache
     *            Passed on to the base manager.
     * @param context
     *            The context into which the class is loaded.
     */
    public StructuredContactManager(String label, FileManager fileManager, boolean enableCache, Context context) {
        this(label, fileManager, false, enableCache, context);
    }

    /**
     * Initializes a new instance of the StructuredContactManager class.
     *
     * @param label
     *            Sets the label of this manager.
     * @param fileManager
     *            Used to manage the file created by this list.
     * @param returnChanges
     *            Specifies whether changes are returned.
     * @param enableCache
     *            Passed on to the base manager.
     * @param context
     *            The context into which the class is loaded.
     */
    public StructuredContactManager(String label, FileManager fileManager, boolean returnChanges, boolean enableCache, Context context) {
        super(label, fileManager, returnChanges, enableCache, context);
    }

    @Override
    protected PlatformFullIterator getPlatformFullIterator() {
        // The selection keeps only structured-name data rows, so every row carries the given,
        // middle, family and phonetic name columns. The MIME type is inlined as a literal, so no
        // selection arguments are passed.
        return new UriPlatformFullIterator(_context, _uri, columns, ContactsContract.Data.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", null, null) {

            private int lookupColumn;
            private int displayNameColumn;
            private int visibleGroupColumn;
            private int idColumn;
            private int givenNameColumn;
            private int middleNameColumn;
            private int familyNameColumn;
            private int givenPhoneticColumn;
            private int middlePhoneticColumn;
            private int familyPhoneticColumn;

            @Override
            protected final void init(Cursor cursor) {
                // Each index matches the position of its name in columns. Reordering the array
                // means updating these lookups.
                this.lookupColumn = cursor.getColumnIndex(StructuredContactManager.columns[0]);
                this.displayNameColumn = cursor.getColumnIndex(StructuredContactManager.columns[1]);
                this.visibleGroupColumn = cursor.getColumnIndex(StructuredContactManager.columns[2]);
                this.idColumn = cursor.getColumnIndex(StructuredContactManager.columns[3]);
                this.givenNameColumn = cursor.getColumnIndex(StructuredContactManager.columns[4]);
                this.middleNameColumn = cursor.getColumnIndex(StructuredContactManager.columns[5]);
                this.familyNameColumn = cursor.getColumnIndex(StructuredContactManager.columns[6]);
                this.givenPhoneticColumn = cursor.getColumnIndex(StructuredContactManager.columns[7]);
                this.middlePhoneticColumn = cursor.getColumnIndex(StructuredContactManager.columns[8]);
                this.familyPhoneticColumn = cursor.getColumnIndex(StructuredContactManager.columns[9]);
            }

            @Override
            protected final WordAction getNext(Cursor cursor) {
                // Any RuntimeException while reading rows ends the iteration with null. The base
                // iterator then closes the cursor, as it does at the normal end.
                try {
                    while (cursor.moveToNext()) {
                        int isVisible = cursor.getInt(this.visibleGroupColumn);

                        // Contacts outside a visible group never become words.
                        if (isVisible == 0) {
                            continue;
                        }
                        String lookup = cursor.getString(this.lookupColumn);
                        String text = cursor.getString(this.displayNameColumn);

                        // A row needs both a display name and a lookup key to count. Neither value
                        // is stored in the word; only the id and the name parts are.
                        if (text == null || text.length() == 0 || lookup == null) {
                            continue; // bad entry - no data & no reference!
                        }

                        Data.Dictionary std = new Data.Dictionary(); // Structured Text Data as a

                        // Dictionary

                        int id = cursor.getInt(this.idColumn);
                        String givenName = cursor.getString(this.givenNameColumn);
                        String middleName = cursor.getString(this.middleNameColumn);
                        String familyName = cursor.getString(this.familyNameColumn);
                        String givenPhonetic = cursor.getString(this.givenPhoneticColumn);
                        // An empty phonetic part falls back to the written part. A row with a
                        // given name but no phonetic given name gets the same value under both fn
                        // and fnp.
                        if (givenPhonetic == null || givenPhonetic.length() == 0) {
                            givenPhonetic = givenName;
                        }
                        String middlePhonetic = cursor.getString(this.middlePhoneticColumn);
                        if (middlePhonetic == null || middlePhonetic.length() == 0) {
                            middlePhonetic = middleName;
                        }
                        String familyPhonetic = cursor.getString(this.familyPhoneticColumn);
                        if (familyPhonetic == null || familyPhonetic.length() == 0) {
                            familyPhonetic = familyName;
                        }

                        // Only non-empty parts are stored, so a missing part is an absent key,
                        // never an empty value. The pairs are fn/fnp for given, ln/lnp for family
                        // and mn/mnp for middle.
                        if (givenName != null && givenName.length() > 0) {
                            std.put("fn", givenName);
                        }
                        if (givenPhonetic != null && givenPhonetic.length() > 0) {
                            std.put("fnp",givenPhonetic);
                        }
                        if (familyName != null && familyName.length() > 0) {
                            std.put("ln", familyName);
                        }
                        if (familyPhonetic != null && familyPhonetic.length() > 0) {
                            std.put("lnp", familyPhonetic);
                        }
                        if (middleName != null && middleName.length() > 0) {
                            std.put("mn", middleName);
                        }
                        if (middlePhonetic != null && middlePhonetic.length() > 0) {
                            std.put("mnp", middlePhonetic);
                        }

                        // The word id is the data row _ID read as an int. One call returns at most
                        // one word.
                        return new WordAction(new Word(id,std), true);
                    }
                } catch (RuntimeException e) {
                    return null;
                }

                // Reached only when the cursor has no more rows.
                return null;
            }
        };
    }
}
