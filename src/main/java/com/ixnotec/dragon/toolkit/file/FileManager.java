package com.ixnotec.dragon.toolkit.file;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.util.Pair;

import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Provides access to data files kept in several locations.
 * Files are read first from the external folder, then from the internal folder and finally from the
 * mounted expansion files and the asset files. Files are written only to the internal folder.
 * <p>
 * The files are accessed by paths relative to these locations.
 */
public class FileManager {
    /**
     * The file is opened for reading.
     */
    public static final int MODE_READ = 0;

    /**
     * The file is opened for writing and created if it doesn't exist.
     */
    public static final int MODE_WRITE = 1;
    
    // internal location, where the data can be downloaded to and written
    private final String internalPath;

    // external location, searched first when reading
    private final String externalPath;

    // extension of the asset files
    private final String assetExtension;

    // asset path starting at the assets folder
    private final String assetPath;
    
    private final Context appContext;

    /**
     * Sorted names of the assets directly under assetPath that end with assetExtension, extension
     * included.
     */
    private final TreeSet assetFiles;
    
    /**
     * Maps the full expansion file path to its MountEntry.
     */
    private final LinkedHashMap expansionFiles;

    /**
     * Class constructor.
     * @param context
     *        Application context.
     * @param assetPath
     *        Path to the files inside the assets directory.
     * @param assetExtension 
     *        Extension used to identify asset files, for example ".txt" or ".dat".
     */
    public FileManager(Context context, String assetExtension, String assetPath) {
        this(context, assetExtension, assetPath, null, null);
    }

    /**
     * Class constructor.
     * @param context
     *        Application context.
     * @param internalFilesDir
     *        Path to the files directory on the internal storage.
     */
    public FileManager(Context context, String internalFilesDir) {
        this(context, null, null, internalFilesDir, null);
    }

    /**
     * Class constructor.
     * @param context
     *        Application context.
     * @param assetPath
     *        Path to the files inside the assets directory.
     * @param assetExt
     *        Extension used to identify asset files, for example ".txt" or ".dat".
     * @param internalFilesDir
     *        Path to the files directory on the internal storage.
     */
    public FileManager(Context context, String assetExt, String assetPath, String internalFilesDir) {
        this(context, assetExt, assetPath, internalFilesDir, null);
    }
    
    /**
     * Class constructor.
     * @param context
     *        Application context.
     * @param assetPath
     *        Path to the files inside the assets directory.
     * @param assetExt
     *        Extension used to identify asset files, for example ".txt" or ".dat".
     * @param internalFilesDir
     *        Path to the files directory on the internal storage.
     * @param externalFilesDir
     *        Path to the files directory on the external storage.
     */
    public FileManager(Context context, String assetExt, String assetPath, String internalFilesDir, String externalFilesDir) {
        Preconditions.checkNotNull("context", context);
        // At least one of the four locations must be given, otherwise the manager could find
        // nothing.
        Preconditions.checkAnyNotNull("assetExt, assetPath, internalFilePath and externalFilePath", new Object[] {assetExt, assetPath, internalFilesDir, externalFilesDir});
        // A null value disables the internal location. An empty string means the app files
        // directory itself. Otherwise it names a subfolder, e.g. "models" gives
        // "<filesDir>/models".
        if (internalFilesDir == null) {
            internalPath = null;
        } else if (internalFilesDir.length() == 0) {
            internalPath = context.getFilesDir().toString();
        } else {
            internalPath = context.getFilesDir() + File.separator + internalFilesDir;
        }
        
        // A null value disables the external location. An empty string means the root of external
        // storage. Any other value is used as given and is not joined to the storage directory.
        if (externalFilesDir == null) {
            externalPath = null;
        } else if (externalFilesDir.length() == 0) {
            externalPath = Environment.getExternalStorageDirectory().toString();
        } else {
            externalPath = externalFilesDir;
        }
        
        // Only the application context is kept, so the manager does not hold on to the context
        // object that was passed in.
        appContext = context.getApplicationContext();
        // A null extension becomes "". Every name ends with "", so then all listed assets are kept
        // and no suffix is appended on lookup.
        assetExtension = assetExt == null ? "" : assetExt;
        this.assetPath = assetPath;
        assetFiles = new TreeSet();
        if (assetPath != null) {
            try {
                // Assets are listed only once, here. Later lookups only find names in this set, so
                // if listing fails the set stays empty and no asset is ever found.
                final String[] files = context.getAssets().list(assetPath);
                for (String file : files) {
                    // Names are stored with their extension. Lookups append assetExtension before
                    // checking the set.
                    if (file.endsWith(assetExtension)) {
                        assetFiles.add(file);
                    }
                }
            } catch (IOException e) {
                Logger.error(this, "Error listing assets in " + assetPath, e);
            }
        }
        // Insertion order is the mount order. Lookups walk it from the last mounted to the first,
        // so a later mount shadows an earlier one.
        expansionFiles = new LinkedHashMap();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode() {
        // Uses the same fields as equals. Mounted expansion files and the context are left out, so
        // managers that differ only in their mounts are equal and hash alike.
        final int grainSalt = 31;
        int hc = grainSalt + (assetExtension == null ? 0 : assetExtension.hashCode());
        hc = grainSalt * hc + (assetPath == null ? 0 : assetPath.hashCode());
        hc = grainSalt * hc + (assetFiles == null ? 0 : assetFiles.hashCode());
        hc = grainSalt * hc + (externalPath == null ? 0 : externalPath.hashCode());
        hc = grainSalt * hc + (internalPath == null ? 0 : internalPath.hashCode());
        return hc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final FileManager fm = (FileManager) obj;

        if (assetExtension == null) {
            if (fm.assetExtension != null) {
                return false;
            }
        } else if (!assetExtension.equals(fm.assetExtension)) {
            return false;
        }

        if (assetPath == null) {
            if (fm.assetPath != null) {
                return false;
            }
        } else if (!assetPath.equals(fm.assetPath)) {
            return false;
        }

        if (assetFiles == null) {
            if (fm.assetFiles != null) {
                return false;
            }
        } else if (!assetFiles.equals(fm.assetFiles))

        {
            return false;
        }

        if (externalPath == null) {
            if (fm.externalPath != null) {
                return false;
            }
        } else if (!externalPath.equals(fm.externalPath)) {
            return false;
        }

        if (internalPath == null) {
            if (fm.internalPath != null) {
                return false;
            }
        } else if (!internalPath.equals(fm.internalPath)) {
            return false;
        }

        return true;
    }

    // ---------------------------------------------------------------------------------

    /**
     * Tries to open the file in the specified path. If external and internal directories are configured when reading, the method will
     * search the file in these locations before searching the asset files. When writing, it will only open the file in the internal
     * directory (creating it if necessary).
     * 
     * @param filePath
     *        Path of the file relative to the external/internal set paths.
     * @param fileOpenMode
     *        Mode under the file will be opened. See MODE_ constants.
     * @return a pointer descriptor for the file, null if unable to open the file.
     * No further information is given about the result
     */
    FileJni getFileJni(String filePath, int fileOpenMode) {
        File file;
        FileJni fjni = null;

        // The external location is searched only when reading. Writing never touches it.
        if (fileOpenMode == MODE_READ) {
            file = getRealFile(externalPath, filePath, MODE_READ);
            if (file != null) {
                return new FileJni(file);
            }
        }

        // In MODE_WRITE, getRealFile creates the file if it is missing, so writes only ever land
        // in the internal folder.
        file = getRealFile(internalPath, filePath, fileOpenMode);
        if (file != null) {
            fjni = new FileJni(file);
        } else {
            AssetFileDescriptor asset = null;
            // Expansion files and assets are read-only, so a write with no internal path returns
            // null.
            if (fileOpenMode == MODE_READ) {
                asset = getAssetFile(filePath, assetExtension);
            }
            if (asset != null) {
                fjni = new FileJni(asset);
            }
        }
        return fjni;
    }

    // Checks whether the expansion file can be mounted, without mounting it
    public ExpansionStatus getExpansionFileStatus(String fileName) {
        Preconditions.checkNotEmpty("fileName", fileName);
        ExpansionStatus status = checkExpansionStatus(fileName);
        if (status == ExpansionStatus.OK) {
            // The zip is opened only to validate it. The FileZip in the pair's first slot is
            // dropped and nothing is mounted.
            status = (ExpansionStatus) loadExpansionZip(fileName).second;
        }
        return status;
    }
 
    /**
     * Mount an expansion file and set it up to be searched before this file manager apk assets files.
     *
     * @param fileName 
     *        Path and name of the expansion file or zip file.
     * @return one of ExpansionStatus constants indicating the current status.
     */    
    public ExpansionStatus mountExpansionFile(String fileName) {
        // An empty parentPath means the files sit at the root of the expansion file.
        return mountExpansionFile(fileName, "");
    }

    /**
     * Mount an expansion file and set it up to be searched before this file manager apk assets files.
     *
     * @param path
     *        Path to expansion file or zipped file.
     * @param fileName 
     *        Name of the expansion file or zip file.
     * @param parentPath
     *        Path inside the expansion file where the files are located.
     *
     * @return one of ExpansionStatus constants indicating the current status.
     */
    @Deprecated
    public ExpansionStatus mountExpansionFile(String path, String fileName, String parentPath) {
        Preconditions.checkNotNull("path", path);
        Preconditions.checkNotEmpty("fileName", fileName);
        return mountExpansionFile(path + File.separator + fileName, parentPath);
    }
    
    /**
     * Mount an expansion file and set it up to be searched before this file manager apk assets files.
     *
     * @param fileName
     *        Path and name of the expansion file or zip file.
     * @param parentPath
     *        Path inside the expansion file where the files are located.
     *
     * @return one of ExpansionStatus constants indicating the current status.
     */
    public ExpansionStatus mountExpansionFile(String fileName, String parentPath) {
        Preconditions.checkNotEmpty("fileName", fileName);
        Preconditions.checkNotNull("subPath", parentPath);
        ExpansionStatus state = ExpansionStatus.OK;
        FileZip zip = null;
        state = checkExpansionStatus(fileName);
        if (state == ExpansionStatus.OK) {
            // The pair holds the opened FileZip first and the status second. The zip is null
            // unless the status is OK.
            Pair packageStatusPair = loadExpansionZip(fileName);
            zip = (FileZip) packageStatusPair.first;
            state = (ExpansionStatus) packageStatusPair.second;
        }
        if (state == ExpansionStatus.OK) {
            // The key is the full file name. Mounting the same name again replaces the entry but
            // keeps its original position in the search order.
            expansionFiles.put(fileName, new MountEntry(this, zip, parentPath));
        }
        return state;
    }

    /**
     * Un-mount an expansion file, this file will not be searched anymore.
     *
     * @param path
     *        Path to expansion file or zipped file.
     * @param fileName
     *        Name of the expansion file or zip file.
     * @deprecated use {@link FileManager#unmountExpansionFile(String)} instead
     */
    @Deprecated
    public void unmountExpansionFile(String path, String fileName) {
        Preconditions.checkNotNull("path", path);
        Preconditions.checkNotEmpty("fileName", fileName);
        unmountExpansionFile(path + File.separator + fileName);
    }
    
    /**
     * Unmount an expansion file, this file will not be searched anymore.
     *
     * @param fileName
     *        Name and path of the expansion file or zip file.
     */
    public void unmountExpansionFile(String fileName) {
        Preconditions.checkNotEmpty("fileName", fileName);
        // Unmounting only drops the entry from the map, so later lookups skip it.
        MountEntry entry = (MountEntry) expansionFiles.remove(fileName);
        if (entry == null) {
            Logger.warn(this, "Unable to unmount " + fileName);
        }
    }

    /**
     * File stream handler to write into the specified file. 
     * If the file already exists, its content is replaced.
     * It is not possible to write in the external location.
     * 
     * If unable to create then returns null
     * 
     * @param filePath
     *        Target file path to append the handler. It is relative to
     *        internal location.
     *
     * @return File stream pointer for handling write operations in the file
     */
    public FileOutputStream openFileForWriting(String filePath) {
        // Writing needs an internal location. The other locations are never written.
        Preconditions.checkState(this, internalPath != null, "File manager isn't configured with an internal file path");
        Preconditions.checkNotNull("fileName", filePath);
        File out = new File(internalPath, filePath);
        // Missing parent folders are created first, because FileOutputStream cannot create
        // directories. An existing file is truncated.
        if (ensureDirectory(out.getParentFile())) {
            try {
                return new FileOutputStream(out);
            } catch (Exception e) {
                // Can throw FileNotFoundException or SecurityException
                Logger.error(this, "Unable to open output stream for file " + filePath);
            }
        }
        return null;
    }

    /**
     * File stream handler to read the file for read operations. It first
     * attempts to load the content of external, if not successful it attempts to load the content from the internal
     * directory, and if that fails, it attempts to lookup the file from the expansion files and the assets.
     * It is considered that the caller has an idea of what to do while it
     * acquire this handler. For example, calling skip/seek to load another
     * objects from the same file.
     * 
     * @param filePath
     *        Target file path to create the handler
     *
     * @return File stream pointer for handling read operations in the file or null in case it cannot be opened
     */
    public FileInputStream openFileForReading(String filePath) {
        Preconditions.checkNotNull("fileName", filePath);
        File file = null;
        // exists() checks let a missing file fall through to the next location instead of failing
        // when the stream is opened.
        if (externalPath != null) {
            file = new File(externalPath, filePath);
            if (!file.exists()) {
                file = null;
            }
        }
        if (internalPath != null && file == null) {
            file = new File(internalPath, filePath);
            if (!file.exists()) {
                file = null;
            }
        }
        AssetFileDescriptor asset = null;
        if (file == null) {
            // Only expansion files and assets are left at this point. For apk assets the lookup
            // appends assetExtension.
            asset = getAssetFile(filePath, assetExtension);
        }
        try {
            if (file != null || asset != null) {
                // Any failure to open the stream is logged and turns into a null return.
                return file != null ? new FileInputStream(file) : asset.createInputStream();
            }
        } catch (Exception e) {
            // Can throw FileNotFoundException, SecurityException or IOException
            Logger.error(this, "Unable to open input stream for file " + filePath);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------

    /**
     * Finds the files whose names match the string representation of a
     * regular expression. See java.util.regex.Pattern for information on
     * the supported patterns.
     * 
     * @param pattern
     *        The string representation of a regex pattern.
     *
     * @return The relative paths of the files matching the pattern, null if no
     * file matching the pattern was found or in case of failure
     */
    public String[] findFiles(String pattern) {
        return searchFiles(new RegexFilenameFilter(this, pattern));
    }

    public String[] findFiles(Pattern pattern) {
        return searchFiles(new PatternFilenameFilter(this, pattern));
    }

    /**
     * Scans the mounted expansion files, the asset files and the internal and external directories
     * for any file that matches the name filter.
     * 
     * @param filter
     *        FilenameFilter based on the directory parameter being null
     *        (filtered case).
     *
     * @return The names of the files that match the specified filter,
     * null if no file matching the filter was found or in case of failure
     */
    private String[] searchFiles(FilenameFilter filter) {
        // Any exception during the scan turns into a null return.
        try {
            String[] result = null;
            ArrayList list = new ArrayList();
            ArrayList mountIndexes = new ArrayList();

            // Add the mounted entries to the ArrayList
            for(Object fileName :  expansionFiles.keySet()) {
                mountIndexes.add(expansionFiles.get(fileName));
            }
            // Mounts are scanned from the last mounted to the first. Names found in several
            // locations are not merged, so a result can hold duplicates.
            for(int i = mountIndexes.size()-1 ; i >= 0; --i){
                MountEntry mount = (MountEntry) mountIndexes.get(i);
                if(mount.zip != null){
                    // With subPath "voc", only entries under "voc/" are listed, and "voc/en.dat"
                    // is reported as "en.dat".
                    String baseDir = ((MountEntry) mountIndexes.get(i)).subPath.length() > 0 ? ((MountEntry) mountIndexes.get(i)).subPath + File.separator : "";
                    ZipEntryRO[] expansionFileList = mount.zip.getEntries(baseDir);
                    if(expansionFileList != null) {
                        for (int j = 0; j < expansionFileList.length; ++j) {
                            String expFile = expansionFileList[j].mFileName.replace(baseDir,"");
                            if (filter.accept(null, expFile)) {
                                list.add(expFile);
                            }
                        }
                    }
                }
            }            
            
            if (assetPath != null) {
                Iterator assetFileIt = assetFiles.iterator();
                while (assetFileIt.hasNext()) {
                    String fileName = (String) assetFileIt.next();
                    // The extension is stripped so names match the form the read methods take,
                    // e.g. "grammar.dat" with ".dat" gives "grammar".
                    fileName = fileName.substring(0, fileName.endsWith(assetExtension) ? fileName.length() - assetExtension.length() : fileName.length());
                    if (filter.accept(null, fileName)) {
                        list.add(fileName);
                    }
                }
            }
    
            if (internalPath != null) {
                File dir = new File(internalPath);
                // list() returns only the direct children of the folder, not the content of
                // subfolders. It returns null if the folder is missing.
                String[] fileList = dir.list(filter);
                if (fileList != null) {
                    for (String fName : fileList) {
                        list.add(fName);
                    }
                }
            }
    
            if (externalPath != null) {
                File dir = new File(externalPath);
                String[] fileList = dir.list(filter);
                if (fileList != null) {
                    for (String fName : fileList) {
                        list.add(fName);
                    }
                }
            }
    
            // An empty result is reported as null, not as an empty array.
            if (list.size() > 0) {
                result = new String[list.size()];
                list.toArray(result);
            } else {
                new StringBuilder()
                .append("No file matches \"").append(filter.toString())
                        .append("\" pattern.");
            }
    
            return result;
        } catch (Exception ex) {
            Logger.error(this, "Error while searching for files with a pattern.", ex);
            return null;
        }
    }

    /**
     * Checks whether the specified file exists in the locations of this file manager.
     * @param fileName
     *        The relative path of the target file.
     * @return true if the container for this file manager has the file, false otherwise.
     */
    public boolean exists(String fileName) {
        ArrayList mountIndexes = new ArrayList();

        // Add the mounted entries to the ArrayList
        for(Object mount: expansionFiles.keySet()) {
            mountIndexes.add(expansionFiles.get(mount));
        }
        for(int i = mountIndexes.size()-1 ; i >= 0; --i){
            MountEntry mount = (MountEntry) mountIndexes.get(i);
            if(mount.zip != null){
                String baseDir = ((MountEntry) mountIndexes.get(i)).subPath.length() > 0 ? ((MountEntry) mountIndexes.get(i)).subPath + File.separator : "";
                ZipEntryRO[] expansionFileList = mount.zip.getEntries(baseDir);
                for(int j = 0 ; j < expansionFileList.length ; ++j){
                    if(expansionFileList[j].mFileName.equals(baseDir + fileName.replace(baseDir, "")))
                        return true;
                }
            }
        }
       
        // Checked in the order assets, internal, external. The asset check appends assetExtension
        // to fileName.
        return assetPath != null && assetFiles.contains(fileName + assetExtension) ? true : internalPath != null && new File(
                internalPath, fileName).exists() ? true : externalPath != null && new File(externalPath, fileName).exists();
    }

    /**
     * Renames a file in the internal directory.
     * 
     * @param srcFileName
     *        Relative path to original file
     * @param destFileName
     *        Relative path to destination file
     *
     * @return true if successful, false otherwise (insufficient priviledges,
     * original file not existing). Target location is not checked or resolved,
     * i.e. existence of original folders is not checked.
     */
    public boolean rename(String srcFileName, String destFileName) {
        // Both paths are relative to the internal folder. Without an internal location this logs a
        // warning and returns false.
        return internalPath == null ? errWarn(this, "Unable to rename file "+srcFileName+" to "+destFileName) : new File(internalPath, srcFileName).renameTo(new File(internalPath, destFileName));
    }
    
    /**
     * Delete a file in the internal directory.
     * @param fileName path to the file to be deleted.
     *
     * @return true if successful, false otherwise (insufficient priviledges,
     * original file not existing). 
     */
    public boolean delete(String fileName) {
        return internalPath == null ? errWarn(this, "Unable to delete file "+fileName) : new File(internalPath, fileName).delete();
    }
        
    /**
     * Creates a folder location in the internal directory.
     *
     * @param folderPath
     *        Relative path to the folder to be created The parent directories
     *        of the incoming folderPath will be created also.
     *
     * @return the result of the operation, true if the folderPath was created
     * or already existed
     */
    public boolean createDir(String folderPath) {
        // Also returns true when the folder already exists. Missing parent folders are created
        // too.
        return internalPath == null ? errWarn(this, "Unable to create directory "+folderPath) : ensureDirectory(new File(internalPath, folderPath));
    }

    /**
     * Deletes a folder location in the internal directory, with all its content.
     *
     * @param folderPath
     *        Relative path to the folder to be removed
     *
     * @return the result of the operation, true if the folderPath was removed
     */
    public boolean deleteDir(String folderPath) {
        // Returns false if the folder does not exist or any part of it cannot be deleted. Deletion
        // stops at the first failure and may leave part of the content.
        return internalPath == null ? errWarn(this, "Unable to delete directory "+folderPath) : deleteRecursive(new File(internalPath, folderPath));
    }
    
    /**
     * Children are deleted before their folder, because File.delete() fails on a non-empty
     * directory.
     */
    private boolean deleteRecursive(File maybeDir) {
        boolean result = false;
        if (maybeDir.exists()) {
            if (maybeDir.isDirectory()) {
                File[] childs = maybeDir.listFiles();
                for (File child : childs) {
                    if (child.isDirectory()) {
                        if (!deleteRecursive(child)) {
                            return result;
                        }
                    } else if (!child.delete()) {
                        return result;
                    }
                }
            }
            // Only reached once every child is gone. A plain file skips the loop and is deleted
            // here.
            result = maybeDir.delete();
        }
        return result;
    }

    /**
     * Get dimension of the file. 
     * @param filePath path to the file
     *
     * @return size, -1 if the file was not found
     */
    public int getSize(String filePath) {
        File file = null;
        if (externalPath != null) {
            file = new File(externalPath, filePath);
            if (file.exists()) {
                // The (int) cast keeps only the low 32 bits of a length above Integer.MAX_VALUE.
                return (int) file.length();
            }
        }
        if (internalPath != null) {
            file = new File(internalPath, filePath);
            if (file.exists()) {
                return (int) file.length();
            }
        }
        // The search order is the same as openFileForReading: external, internal, then expansion
        // files and assets.
        AssetFileDescriptor asset = getAssetFile(filePath, assetExtension);
        if (asset != null) {
            // The descriptor is wrapped only to read its length and is closed right after.
            FileJni fjni = new FileJni(asset);
            int res = fjni.getLength();
            fjni.close();
            return res;
        } else {
            return -1;
        }
    }

    // ---------------------------------------------------------------------------------
    private static boolean errWarn(Object method, String error) {
        // Always returns false, so callers can return its result directly as a failure.
        Logger.warn(method, error);
        return false;
    }

    // ---------------------------------------------------------------------------------

    /**
     * Opens the file from the mounted expansion files or from the assets path
     * of the app's package.
     * 
     * @param fileName
     *        File and path relative to the folder where the data is installed.
     * @param ext
     *        Extension appended to the file name when searching the assets.
     *
     * @return the descriptor of the specified file, null if the file could not be found or opened
     */
    protected AssetFileDescriptor getAssetFile(String fileName, String ext) {
        ArrayList mountIndexes = new ArrayList();

        // Add the mounted entries to the ArrayList
        for(Object mount: expansionFiles.keySet()) {
            mountIndexes.add(expansionFiles.get(mount));
        }
        
        // Mounts are tried from the last mounted to the first, so the first match comes from the
        // newest mount.
        for(int i = mountIndexes.size()-1 ; i >= 0; --i){
            MountEntry mount = (MountEntry)mountIndexes.get(i);
            if(mount.zip != null){
                // The sub path is stripped and then prefixed again, so both "voc/en" and "en"
                // resolve to "voc/en" when subPath is "voc". No extension is appended inside
                // expansion files.
                String baseDir = ((MountEntry) mountIndexes.get(i)).subPath.length() > 0 ? ((MountEntry) mountIndexes.get(i)).subPath + File.separator : "";
                String expFileName = fileName.replace(baseDir,"");
                AssetFileDescriptor assetFile = mount.zip.getAssetFileDescriptor(baseDir + expFileName);
                if (assetFile != null) {
                    new StringBuilder()
                        .append("Found asset file (in expansion file) ")
                        .append(fileName);
                    return assetFile;
                }
            }
        }
        
        if (assetPath != null) {
            String assetFileName = fileName + ext;
            // Only names from the listing taken at construction can be opened.
            if (assetFiles.contains(assetFileName)) {
                // An empty assetPath means the files sit at the root of the assets folder.
                String path = assetPath.length() == 0 ? assetFileName : assetPath + File.separator + assetFileName;
                try {
                    AssetFileDescriptor assetFile = appContext.getAssets().openFd(path);
                    if (assetFile != null) {
                        new StringBuilder()
                            .append("Found asset file ")
                            .append(assetFileName);
                        return assetFile;
                    }
                    Logger.error(this, "Unexpected error opening asset file " + assetFileName);
                    
                } catch (IOException e) {
                    Logger.error(this, "Exception opening asset file " + assetFileName, e);
                }
            } else {
                new StringBuilder()
                    .append("Asset file ")
                    .append(fileName)
                    .append(" not found");
            }
        }
        return null;
    }

    /**
     * Scans the target folder searching for the fileName. If it finds it then
     * returns a pointer to the file.
     * 
     * @param folder
     *        Folder where the file is located
     * @param fileName
     *        Target file to find in the folder
     * @param mode
     *        MODE_READ or MODE_WRITE, a file is created if MODE_WRITE is used
     * and the file doesn't exist.
     *
     * @return The returned object can be used to access (read) or create
     * (write) the specified file. This is possible depending the value of the
     * mode parameter. If the method fails for any reason (not existent file,
     * non sufficient privileges, or invalid parameters, ...) then the function
     * returns null.
     */
    protected File getRealFile(String folder, String fileName, int mode) {
        File file = null;
        if (folder != null) {
            File f = new File(folder, fileName);
            // Any mode other than MODE_WRITE is treated as read, and a missing file returns null.
            if (!f.exists()) {
                if (mode == MODE_WRITE) {
                    try {
                        // The file's folder and its missing parents are created before the empty file.
                        if (!ensureDirectory(f.getParentFile())) {
                            // folder isn't a directory and couldn't be created
                            Logger.warn(this, "Target folder: " + folder + " is not a directory.  Cannot create " + fileName);
                            return null;
                        }
                        f.createNewFile();
                    } catch (IOException e) {
                        Logger.error(this, "File " + folder + File.separator + fileName + " could not be created: " + e);
                        return null;
                    }
                } else {
                    new StringBuilder()
                    .append("File ").append(fileName)
                            .append(" not found");
                    return null;
                }
            }
            file = f;
            new StringBuilder()
            .append("Found file ")
            .append(folder)
            .append(File.separator)
            .append(fileName);
        }
        return file;
    }

    // Creates the directory and its missing parents; true if it already was a directory or was created.
    private boolean ensureDirectory(File dir) {
        // Works upward until it reaches an existing folder, then creates the missing levels on the
        // way back. Returns false if a level exists as a plain file or has no parent.
        if (dir == null) {
            return false;
        } else if (dir.isDirectory()) {
            return true;
        } else {
            File parent = dir.getParentFile();
            if (parent == null || (!parent.isDirectory() && !ensureDirectory(parent))) {
                return false;
            }
            return dir.mkdir();
        }
    }

    private static ExpansionStatus checkExpansionStatus(String fileName){
        ExpansionStatus state = ExpansionStatus.UNKNOWN_ERROR;
        // First test SDCard, if required
        if (fileName.contains(Environment.getExternalStorageDirectory().getPath()) &&
                !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            state = ExpansionStatus.SDCARD_ERROR;
        // Then test the parent directory
        } else {
            // Only the parent folder is checked here. loadExpansionZip checks the file itself.
            File parentDir = new File(fileName).getParentFile();
            if (parentDir != null && parentDir.exists()) {
                state = ExpansionStatus.OK;
            } else {
                state = ExpansionStatus.DIR_NOT_FOUND;
            }                
        }
        return state;
    }

    private static Pair loadExpansionZip(String fileName) {
        ExpansionStatus state = ExpansionStatus.UNKNOWN_ERROR;
        FileZip zip = null;
        try{
            // A missing path or a directory gives FILE_NOT_FOUND. Any exception while opening
            // gives FILE_CORRUPTED with a null zip.
            if (new File(fileName).isFile()) {
                zip = new FileZip(fileName);
                state = ExpansionStatus.OK;
            } else {
                state = ExpansionStatus.FILE_NOT_FOUND;
            }
        }catch (Exception re) {
            zip = null;
            Logger.warn(FileManager.class, "Unable to parse expansion files.");
            state = ExpansionStatus.FILE_CORRUPTED;
        }
        return new Pair(zip, state);
    }
}
