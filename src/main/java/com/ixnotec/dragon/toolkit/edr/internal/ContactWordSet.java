/*
 * Turns the contacts listed by a StructuredContactManager into a native contact word set, adding
 * one contact entry per word in that list. When no contact manager was given, toNativeWordSet
 * returns null, and LoadVocabularyTask skips a null set. When the manager yields no word list, it
 * returns an initialized but empty set.
 */
package com.ixnotec.dragon.toolkit.edr.internal;

import com.ixnotec.dragon.toolkit.data.Data.Dictionary;
import com.ixnotec.dragon.toolkit.edr.internal.jni.WordSet;
import com.ixnotec.dragon.toolkit.edr.internal.jni.WordSetContact;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.grammar.WordList;
import com.ixnotec.dragon.toolkit.grammar.WordList.WordIterator;
import com.ixnotec.dragon.toolkit.grammar.content.StructuredContactManager;

/**
 * This class creates an contact-specific user vocabulary
 * 
 */
public final class ContactWordSet extends WordSetBase {
    private final StructuredContactManager contactManager;
    
    public ContactWordSet(String id, StructuredContactManager contactManager, FileManager fileManager) {
        super(id, fileManager);
        this.contactManager = contactManager;
    }

    /* 
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.internal.WordSetBase#toNativeWordSet()
     */
    @Override
    public final WordSet toNativeWordSet() {
        WordSetContact nativeWordSet = null;
        
        if (contactManager == null) {
            return nativeWordSet;
        }
        
        nativeWordSet = new WordSetContact();
        nativeWordSet.init(this.getId(), 0);
        
        // The list file is named after the word set id plus ".lst". For an id of "contacts", that
        // gives "contacts.lst".
        WordList wordList = this.contactManager.createWordList(this.getFileManager(), this.getId() + ".lst", true);
        if(wordList == null) {
            return nativeWordSet;
        }
        
        for(WordIterator wordItr = wordList.getFullIterator(); wordItr.hasNext();) {
            // Each item is cast to WordAction. The name parts come from the custom form dictionary
            // of the item's word, under the keys fn, ln and mn.
            Dictionary contactInfo = ((WordAction)wordItr.next()).getWord().getCustomForm();
            // Missing parts stay as empty strings, so the joined phrase below never contains
            // "null".
            String firstName = "";
            String lastName = "";
            String middleName = "";
            
            if (contactInfo.getString("fn") != null) {
                firstName = contactInfo.getString("fn").toString();
            }
            
            if (contactInfo.getString("ln") != null) {
                lastName = contactInfo.getString("ln").toString();
            }
            
            if (contactInfo.getString("mn") != null) {
                middleName = contactInfo.getString("mn").toString();
            }
            // The phrase joins first, last and middle name with single spaces. For example, fn
            // "Jo" and ln "Kay" with no mn give "Jo Kay " with a trailing space. The last argument
            // is always empty.
            nativeWordSet.addContact(firstName + " " + lastName + " " + middleName, firstName, lastName, middleName, "");
        }
        return nativeWordSet;
    }
}
