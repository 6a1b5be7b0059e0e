package com.ixnotec.dragon.toolkit.grammar.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;

/**
 * Contact content manager. This manager contains Word entries of the form:
 * <ul>
 * <li><i>word_id</i> : Display Name</li>
 * <li><i>custom_form</i> : (Phonetic Last Name)(Phonetic Middle Name)(Phonetic First Name), or
 * null when none are defined</li>
 * </ul>
 * <p>
 * <i>NOTE</i>: This is the raw data from the Android Contacts Database. The application using this
 * should create its own filtering methods as necessary.
 */
public class ContactManager extends UriContentManager {
    private static final Uri contactUri = ContactsContract.Data.CONTENT_URI;
    /**
     * init reads columns by position in this array: 3 is the phonetic given name, 4 the middle
     * name and 5 the family name. Reordering entries changes which name part lands in which field.
     */
    static final String[] projection = new String[] { ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.IN_VISIBLE_GROUP,
            StructuredName.PHONETIC_GIVEN_NAME,
            StructuredName.PHONETIC_MIDDLE_NAME,
            StructuredName.PHONETIC_FAMILY_NAME };

    /**
     * Creates a new ContactManager that will not cache data, and not record updates.
     * 
     * @param id Identifier of the ContactManager.
     * @param fileManager The FileManager to read/write files.
     * @param context The application context.
     */
    public ContactManager(String id, FileManager fileManager, Context context) {
        this(id, fileManager, false, false, context);
    }

    /**
     * Creates a new ContactManager that will not cache data.
     * 
     * @param id Identifier of the ContactManager.
     * @param fileManager The FileManager to read/write files.
     * @param recordUpdates Whether to keep track of updates.
     * @param context The application context.
     */
    public ContactManager(String id, FileManager fileManager, boolean recordUpdates, Context context) {
        this(id, fileManager, false, recordUpdates, context);
    }

    /**
     * Creates a new ContactManager.
     * 
     * @param id Identifier of the ContactManager.
     * @param fileManager The FileManager to read/write files.
     * @param cacheData Whether to cache data.
     * @param recordUpdates Whether to keep track of updates.
     * @param context The application context.
     */
    public ContactManager(String id, FileManager fileManager, boolean cacheData,
            boolean recordUpdates, Context context) {
        super(id, fileManager, contactUri, cacheData, recordUpdates, context);
    }

    @Override
    protected PlatformFullIterator getPlatformFullIterator() {
        // The mimetype filter keeps only structured-name rows of the Data table, so the phonetic
        // columns hold name parts and not some other data kind. A contact with several such rows
        // can yield several words with the same display name.
        PlatformFullIterator iterator = new UriPlatformFullIterator(_context, _uri, projection,
                "mimetype='vnd.android.cursor.item/name'", null, null) {
            private int lookupColumn;
            private int displayNameColumn;
            private int inVisibleGroupColumn;
            private int phoneticLastNameColumn;
            private int phoneticMiddleNameColumn;
            private int phoneticFirstNameColumn;

            @Override
            protected final void init(Cursor cursor) {
                lookupColumn = cursor.getColumnIndex(projection[0]);
                displayNameColumn = cursor.getColumnIndex(projection[1]);
                inVisibleGroupColumn = cursor.getColumnIndex(projection[2]);
                // The indexes run in reverse. The family name (5) becomes the last name and the
                // given name (3) becomes the first name.
                phoneticLastNameColumn = cursor.getColumnIndex(projection[5]);
                phoneticMiddleNameColumn = cursor.getColumnIndex(projection[4]);
                phoneticFirstNameColumn = cursor.getColumnIndex(projection[3]);
            }

            @Override
            protected final WordAction getNext(Cursor cursor) {
                WordAction action = null;

                try {
                    // Each call consumes rows until one passes the checks below and returns a
                    // single word. When the cursor runs out it returns null.
                    while (cursor.moveToNext()) {
                        // Ignore invisible contacts.
                        if (cursor.getInt(inVisibleGroupColumn) == 0)
                            continue;

                        // Ignore contacts with blank display names or without a lookup key.
                        final String lookupKey = cursor.getString(lookupColumn);
                        String displayName = cursor.getString(displayNameColumn);
                        if (displayName == null || displayName.length() == 0
                                || lookupKey == null || displayName.equals("\0"))
                            continue;

                        final String lastName = cursor.getString(phoneticLastNameColumn);
                        final String middleName = cursor.getString(phoneticMiddleNameColumn);
                        final String firstName = cursor.getString(phoneticFirstNameColumn);

                        // Concatenate the phonetic names to form the custom form.
                        String customForm = null;
                        // Parts are joined with no separator in last, middle, first order. For
                        // example, a family name "ka", an empty middle name and a given name "mi"
                        // give "kami". If all three are null or empty, customForm stays null.
                        final StringBuilder sb = new StringBuilder();
                        if (lastName != null && lastName.length() != 0) {
                            sb.append(lastName);
                        }
                        if (middleName != null && middleName.length() != 0) {
                            sb.append(middleName);
                        }
                        if (firstName != null && firstName.length() != 0) {
                            sb.append(firstName);
                        }

                        if (sb.length() != 0) {
                            customForm = sb.toString();
                        }

                        // The display name is the word, and the joined phonetic string, if any, is
                        // its custom form.
                        Word word = new Word(displayName, customForm);
                        action = new WordAction(word, true);
                        break;
                    }
                } catch (RuntimeException x) {
                    // Any runtime failure while reading the cursor gives the same null as an
                    // exhausted cursor, so the error does not propagate out of getNext.
                    action = null;
                }

                return action;
            }
        };

        return iterator;
    }
}
