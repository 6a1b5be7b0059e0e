/*
 * Holds one mounted expansion zip and the folder inside it to search, stored by FileManager under
 * the mounted file name.
 */
package com.ixnotec.dragon.toolkit.file;

final class MountEntry {
    final FileZip zip;
    final FileManager owner;
    /**
     * Empty means the zip root; otherwise lookups prefix entry names with subPath plus the
     * separator.
     */
    final String subPath;
    
    MountEntry(FileManager owner,FileZip zip, String subPath){
        this.owner = owner;
        this.zip = zip;
        this.subPath = subPath;
    }
}
