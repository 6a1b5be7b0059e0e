package com.ixnotec.dragon.toolkit.edr.internal;

import com.ixnotec.dragon.toolkit.edr.internal.jni.WordSet;
import com.ixnotec.dragon.toolkit.edr.internal.jni.WordSetDefault;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.grammar.WordList;
import com.ixnotec.dragon.toolkit.grammar.WordList.WordIterator;
import com.ixnotec.dragon.toolkit.grammar.content.ContentManager;

/**
 * This class creates the default user vocabulary
 * 
 */
public final class DefaultWordSet extends WordSetBase {
    private final ContentManager contentManager;

    /**
     * Creates a Default WordSet based on the parameters provided.
     * @param id a unique identifier for this WordSet
     * @param contentManager a valid ContentManager. May be null.
     * @param fileManager a valid FileManager
     */
    public DefaultWordSet(String id, ContentManager contentManager, FileManager fileManager) {
        super(id, fileManager);
        this.contentManager = contentManager;
    }

    /* 
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.internal.WordSetBase#toNativeWordSet()
     */
    @Override
    public final WordSet toNativeWordSet() {
        // A null content manager yields null. A null word list yields an initialized but empty
        // native word set.
        WordSetDefault nativeWordSet = null;
        
        if (contentManager == null) {
            return nativeWordSet;
        }
        
        nativeWordSet = new WordSetDefault();
        nativeWordSet.init(this.getId(), 0);
        
        // The list file is id + ".lst". For example, id "default" reads "default.lst".
        WordList wordList = this.contentManager.createWordList(this.getFileManager(), this.getId() + ".lst", false);
        if(wordList == null) {
            return nativeWordSet;
        }
        
        
        for(WordIterator wordItr = wordList.getFullIterator(); wordItr.hasNext();) {
            // Only the surface form of each word is added, in iterator order, and duplicates are
            // not filtered here.
            nativeWordSet.addItem(((WordAction)wordItr.next()).getWord().getSurfaceForm());
        }
        return nativeWordSet;
    }
}
