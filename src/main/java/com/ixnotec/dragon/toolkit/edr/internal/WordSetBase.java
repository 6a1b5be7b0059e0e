package com.ixnotec.dragon.toolkit.edr.internal;

import com.ixnotec.dragon.toolkit.edr.WordSet;
import com.ixnotec.dragon.toolkit.file.FileManager;

/**
 * This class is the base class of every word set in the user vocabulary of the EDR engine.
 * Specific Implementation of a word set must exteded this class.
 * 
 */
public abstract class WordSetBase extends WordSet {
    /**
     * Both shown subclasses also use the id to name their word list file, as id + ".lst".
     */
    private final String id;
    private final FileManager fileManager;

    protected WordSetBase(String id, FileManager fileManager) {
        this.id = id;
        this.fileManager = fileManager;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.edr.WordSet#getId()
     */
    @Override
    public String getId() {
        return this.id;
    }
    
    protected final FileManager getFileManager() {
        return fileManager;
    }
    
    /**
     * Returns the native representation of this word set, meant to be subclassed
     * 
     * @return a valid native WordSet object according to the implementation
     */
    public abstract com.ixnotec.dragon.toolkit.edr.internal.jni.WordSet toNativeWordSet();
}
