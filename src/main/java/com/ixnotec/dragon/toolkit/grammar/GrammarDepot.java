package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.datauploader.CloudDataUploader;
import com.ixnotec.dragon.toolkit.cloudservices.datauploader.CloudDataUploaderConfig;
import com.ixnotec.dragon.toolkit.elvis.Grammar;
import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.content.ContentManager;
import com.ixnotec.dragon.toolkit.language.Language;
import com.ixnotec.dragon.toolkit.language.LanguageEvent;
import com.ixnotec.dragon.toolkit.language.Languages;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.json.JsonArrayBuilder;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages application grammars configured to {@link Language}s. A GrammarDepot instance configures a set of
 * {@link Grammar}s, {@link Scenario}s, and {@link WordList}s to a specific {@link Language}.
 */
public class GrammarDepot extends LanguageEvent implements JSONCompliant {

    /**
     * A {@link ContentManager} with the name of the word list it supplies.
     */
    public static final class ContentManagerEntry {
        public final String name;
        public final ContentManager manager;

        public ContentManagerEntry(String name, ContentManager manager) {
            this.name = name;
            this.manager = manager;
        }
    }

    /**
     * grammarEntries keeps every entry in the caller's order, duplicates included.
     * entriesByLanguage keeps only the last entry per grammar-language string, so a repeated
     * language is listed by getAvailableLanguages but only its last entry can be selected.
     */
    private final List grammarEntries;
    private final Map entriesByLanguage;

    /**
     * contentManagers, fileManager and the three word list caches are null in the grammars-only
     * constructor.
     */
    private final Map contentManagers;
    private final FileManager fileManager;

    /**
     * Cache keys are engine prefix plus language plus word list id, so each engine and language
     * gets its own WordList and .lst file for the same id.
     */
    private final HashMap elvisWordLists;
    private final HashMap voconWordLists;
    private final HashMap serverWordLists;

    private CloudDataUploaderConfig uploaderConfig;

    /* Uploading */
    HashMap uploadsInProgress;

    /* Tracking current language */
    GrammarEntry currentEntry;

    /* Content Manager Initialization */
    int initializedManagerCount;
    /**
     * Set true only by the content manager init listener once every manager has reported. Until
     * then, upload requests wait in pendingUploads.
     */
    boolean initialized;
    final ArrayList pendingUploads;

    /**
     * Creates an instance of {@link GrammarDepot}.
     * <p>
     * 
     * @param grammars
     * 
     *            A list of {@link GrammarEntry}s containing {@link Grammar}s configured to be used with
     *            the {@link Elvis} engines, {@link com.ixnotec.dragon.toolkit.vocon.Grammar}s configured to be used with
     *            Vocon engines, and {@link Scenario}s applicable for each configured {@link Language}.
     * 
     * 
     */
    public GrammarDepot(List grammars) {
        super();
        // Requires a non-null, non-empty list.
        Preconditions.checkNotNull("grammars", grammars);
        Preconditions.checkArgument("grammars", "non-empty", !grammars.isEmpty());

        this.grammarEntries = new ArrayList(grammars.size());
        this.grammarEntries.addAll(grammars);

        this.entriesByLanguage = new HashMap();
        Iterator e = grammars.iterator();
        while (e.hasNext()) {
            GrammarEntry ent = (GrammarEntry) e.next();
            // Keyed by the grammar-language string, the same key setLanguage looks up, so distinct
            // Language objects with equal strings match.
            this.entriesByLanguage.put(ent.language.getGrammarLanguage(), ent);
        }
        // The first entry is current until setLanguage picks another.
        this.currentEntry = (GrammarEntry) grammars.get(0);

        this.contentManagers = null;
        this.fileManager = null;

        this.elvisWordLists = null;
        this.voconWordLists = null;
        this.serverWordLists = null;

        this.pendingUploads = new ArrayList();
        this.initializedManagerCount = 0;
        this.initialized = false;

        this.uploaderConfig = new CloudDataUploaderConfig();
    }

    /**
     * Creates an instance of {@link GrammarDepot}.
     * <p>
     * 
     * @param grammars
     * 
     *            List of {@link GrammarEntry}s containing {@link Grammar}s configured to be used with the
     *            {@link Elvis} engines, {@link com.ixnotec.dragon.toolkit.vocon.Grammar}s configured to be used with
     *            Vocon engines, and {@link Scenario}s applicable for each configured {@link Language}.
     * @param contentManagers
     *            Named {@link ContentManager}s, each supplying the {@link WordList} with its name. Names must be unique
     *            and non-empty.
     * @param fileManager
     *            {@link FileManager} holding the word list files.
     * 
     * 
     */
    public GrammarDepot(List grammars, List contentManagers, FileManager fileManager) {
        super();
        Preconditions.checkNotNull("grammars", grammars);
        Preconditions.checkArgument("grammars", "non-empty", !grammars.isEmpty());
        Preconditions.checkNotNull("contentManagers", contentManagers);
        // An empty manager list is rejected, so a depot without word lists must use the
        // one-argument constructor.
        Preconditions.checkArgument("contentManagers", "non-empty", !contentManagers.isEmpty());
        Preconditions.checkNotNull("fileManager", fileManager);

        Logger.info((Object) this, "NMT version: 1.5.2-B019 REL");

        this.grammarEntries = new ArrayList(grammars.size());
        this.grammarEntries.addAll(grammars);

        this.entriesByLanguage = new HashMap();
        Iterator e = grammars.iterator();
        while (e.hasNext()) {
            GrammarEntry ent = (GrammarEntry) e.next();
            this.entriesByLanguage.put(ent.language.getGrammarLanguage(), ent);
        }
        this.currentEntry = (GrammarEntry) grammars.get(0);

        this.contentManagers = new HashMap();
        Iterator ee = contentManagers.iterator();
        while (ee.hasNext()) {
            ContentManagerEntry ent = (ContentManagerEntry) ee.next();
            // Manager names double as word list ids: loadWordList and the grammar getters look
            // managers up by id.
            if (ent.name == null || ent.name.length() == 0 || ent.manager == null) {
                throw new IllegalArgumentException("ContentManagerEntry cannot have an empty or null name or ContentManager.");
            }
            if (this.contentManagers.containsKey(ent.name)) {
                throw new IllegalArgumentException("contentManagers must not contain 2 ContentManagerEntry with the same name.");
            }
            // Every listener gets the full list size and they share the depot's counter, so
            // initialization completes only after all managers report. With three managers, the
            // third onDone sets initialized.
            final int managerCount = contentManagers.size();
            ManagerInitListener initListener = new ManagerInitListener(this, managerCount);
            ent.manager.setInitListener("GrammarDepot", initListener);
            this.contentManagers.put(ent.name, ent.manager);
        }
        this.fileManager = fileManager;

        this.elvisWordLists = new HashMap();
        this.voconWordLists = new HashMap();
        this.serverWordLists = new HashMap();

        this.pendingUploads = new ArrayList();
        this.initializedManagerCount = 0;
        this.initialized = false;

        this.uploaderConfig = new CloudDataUploaderConfig();
    }

    public List getAvailableLanguages() {
        List l = new ArrayList(this.grammarEntries.size());
        Iterator e = this.grammarEntries.iterator();
        while (e.hasNext()) {
            GrammarEntry ent = (GrammarEntry) e.next();
            l.add(ent.language);
        }
        return l;
    }

    @Override
    public final int hashCode() {
        // Hash and equals cover the same fields, including currentEntry and uploadsInProgress, so
        // both change after setLanguage or when an upload starts or ends. A depot in use is not a
        // stable hash key.
        int i1 = this.currentEntry == null ? 0 : this.currentEntry.hashCode();
        return 31
                * (31
                        * (31 * (31 * (31 * (31 * (31 * (i1 + 31) + (this.fileManager == null ? 0 : this.fileManager.hashCode())) + (this.entriesByLanguage == null ? 0
                                : this.entriesByLanguage.hashCode())) + (this.grammarEntries == null ? 0
                                : this.grammarEntries.hashCode()))
                                + (this.elvisWordLists == null ? 0 : this.elvisWordLists.hashCode())) + (this.voconWordLists == null ? 0
                                    : this.voconWordLists.hashCode())) + (this.serverWordLists == null ? 0
                                        : this.serverWordLists.hashCode()))
                + (this.uploadsInProgress == null ? 0 : this.uploadsInProgress.hashCode());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GrammarDepot)) {
            return false;
        }
        // Compared field by field, with null matching only null. uploaderConfig, contentManagers
        // and the pending state are not compared.
        GrammarDepot o = (GrammarDepot) obj;
        if (this.currentEntry == null) {
            if (o.currentEntry != null)
                return false;
        } else if (!this.currentEntry.equals(o.currentEntry)) {
            return false;
        }
        if (this.fileManager == null) {
            if (o.fileManager != null)
                return false;
        } else if (!this.fileManager.equals(o.fileManager)) {
            return false;
        }

        if (this.entriesByLanguage == null) {
            if (o.entriesByLanguage != null)
                return false;
        } else if (!this.entriesByLanguage.equals(o.entriesByLanguage)) {
            return false;
        }
        if (this.grammarEntries == null) {
            if (o.grammarEntries != null)
                return false;
        } else if (!this.grammarEntries.equals(o.grammarEntries)) {
            return false;
        }
        if (this.elvisWordLists == null) {
            if (o.elvisWordLists != null)
                return false;
        } else if (!this.elvisWordLists.equals(o.elvisWordLists)) {
            return false;
        }
        if (this.voconWordLists == null) {
            if (o.voconWordLists != null)
                return false;
        } else if (!this.voconWordLists.equals(o.voconWordLists)) {
            return false;
        }
        if (this.serverWordLists == null) {
            if (o.serverWordLists != null)
                return false;
        } else if (!this.serverWordLists.equals(o.serverWordLists)) {
            return false;
        }
        if (this.uploadsInProgress == null) {
            if (o.uploadsInProgress != null)
                return false;
        } else if (!this.uploadsInProgress.equals(o.uploadsInProgress)) {
            return false;
        }
        return true;
    }

    /**
     * Sets the configuration for uploading data to Cloud Services
     * 
     * @param config
     *            the CloudDataUploaderConfig
     * 
     */
    public void setCloudDataUploaderConfig(CloudDataUploaderConfig config) {
        Preconditions.checkNotNull("config", config);
        // Only uploaders created after this call use the new config.
        this.uploaderConfig = config;
    }

    /**
     * Sets the current {@link Language} to be used. The language must be one of the configured languages.
     */
    public void setLanguage(Language language) {
        // A null language throws here. An unconfigured one fails the precondition and leaves the
        // current entry unchanged.
        GrammarEntry ent = (GrammarEntry) this.entriesByLanguage.get(language.getGrammarLanguage());
        Preconditions.checkArgument("language", "a configured language", ent != null);
        this.currentEntry = ent;
    }

    /**
     * @return the current {@link Language}.
     */
    public Language getLanguage() {
        return this.currentEntry.language;
    }

    /**
     * Resets specified server word lists.
     * <p>
     * 
     * @param names
     *            A list with the names of the server word lists to be reset. Any server word list that is not
     *            presently in use by this GrammarDepot will not be reset and will contribute to the list of failed
     *            names in the result.
     * @return List with the identifiers of all the word lists that failed to be reset.
     */
    public List resetServerWordLists(List names) {
        List failures = new ArrayList();
        // Null or empty input returns an empty list without touching any word list.
        if (names == null || names.isEmpty()) {
            return failures;
        }

        // The set drops duplicate names, so each list is reset and reported at most once.
        Set<String> availWordLists = new HashSet(names.size());
        availWordLists.addAll(names);

        Set<String> progWordLists = new HashSet<String>();
        String contactListName = null;

        // Custom ids come from all scenarios of the current language. The contact list id comes
        // from the first scenario in iteration order that declares one.
        Iterator sit = this.currentEntry.scenarios.entrySet().iterator();
        while (sit.hasNext()) {
            Map.Entry ee = (Map.Entry) sit.next();
            Scenario scen = (Scenario) ee.getValue();
            if (contactListName == null) {
                contactListName = scen.getRequiredContactListId();
            }
            progWordLists.addAll(scen.getRequiredWordListIds());
        }

        Iterator it = availWordLists.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // Custom ids are checked first, so a custom list actually named contacts is reset as a
            // custom list.
            if (progWordLists.contains(name)) {
                // reset true discards the cached list and builds a new one through the content
                // manager.
                WordList rwl = this.loadWordList(name, true);
                if (rwl == null) {
                    Logger.error((Object) this, "Unable to reset custom word list: " + name);
                    failures.add(name);
                }
            } else if (name.equals("contacts") && contactListName != null) {
                WordList rwl = this.loadWordList(contactListName, true);
                if (rwl == null) {
                    Logger.error((Object) this, "Unable to reset contact list: " + contactListName);
                    failures.add(name);
                }
            } else {
                Logger.error((Object) this, "Word list not found in grammar depot: " + name);
                failures.add(name);
            }
        }
        return failures;
    }

    /**
     * Uploads an individual server word list (custom or contact) using the Cloud Data Uploader.
     * <p>
     * 
     * @param name
     *            The name of the custom or contact list to be uploded. It is recommended to use the identifier for the
     *            contacts list returned by {@link Scenario#getRequiredContactListId()} or if your application uses
     *            custom word lists, you should use the {@link Scenario#getRequiredWordListIds()} to determine all the
     *            custom wordlists your application requires. </p>
     * @param services
     *            An instance of {@link CloudServices} configured for your application/user per the standard
     *            authentication and session creation process.
     * @param overwrite
     *            Indictates whether Cloud Services should replace existing wordList data with the same id if it exists
     *            for this session.
     * @param listener
     *            A listener that will be notified when the upload starts/stops progress.
     */
    public void uploadServerWordList(String name, CloudServices services, boolean overwrite, GrammarUploadListener listener) {
        boolean startedUpload = false;
        // Only one upload runs per name. A second request is refused with code 4 instead of being
        // queued.
        if (null != this.uploadsInProgress && this.uploadsInProgress.containsKey(name)) {
            Logger.warn((Object) this, "Upload (\"" + name + "\") is already in progress. Not starting new upload.");
            if (null != listener) {
                listener.onComplete(name, 4);
            }
        } else if (!this.initialized && this.contentManagers != null) {
            // Before every content manager has initialized, the request is queued and later
            // replayed with the same arguments.
            this.pendingUploads.add(new PendingUpload(name, services, overwrite, listener));
        } else {
            WordListUploadListener cDListener = new WordListUploadListener(this, listener);

            // Created lazily. Once it exists, batch uploads and clears are refused while it stays
            // set.
            if (this.uploadsInProgress == null && name != null) {
                this.uploadsInProgress = new HashMap();
            }

            String listId = null;
            String wordListType = null;
            String wordListCategory = null;
            // Looks up type and category for the name. A contact list match sets type contacts and
            // ends the scan. A custom match ends only the inner loop, so a later scenario with the
            // same id overwrites the values. A name found in no scenario is uploaded with null
            // type and category.
            Iterator e = this.currentEntry.scenarios.entrySet().iterator();
            while (e.hasNext()) {
                Map.Entry entry = (Map.Entry) e.next();
                Scenario s = (Scenario) entry.getValue();
                listId = s.getRequiredContactListId();
                if (listId != null && listId.equals(name)) {
                    wordListType = "contacts";
                    break;
                }
                Iterator f = s.getRequiredWordListIds().iterator();
                while (f.hasNext()) {
                    listId = (String) f.next();
                    if (listId.equals(name)) {
                        wordListType = s.getWordListType(listId);
                        wordListCategory = s.getWordListCategory(listId);
                        break;
                    }
                }
            }
            // A null name starts nothing and is reported as unknown with code 1.
            if (name != null) {
                WordList rwl = this.loadWordList(name, false);
                if (rwl == null) {
                    Logger.error((Object) this, "Upload failed. Cannot load word list");
                    // A load failure leaves other named uploads running, drops the map if it is
                    // empty, then reports code 2.
                    if (this.uploadsInProgress.isEmpty()) {
                        this.uploadsInProgress = null;
                    }
                    if (null != listener) {
                        listener.onComplete(name, 2);
                    }
                    return;
                }
                CloudDataUploader uploader = new CloudDataUploader(services, this.uploaderConfig);
                // The uploader is in the map before uploadData runs, so
                // cancelServerWordListsUpload can reach it from then on.
                this.uploadsInProgress.put(name, uploader);
                uploader.uploadData(name, wordListType, wordListCategory, rwl, overwrite, cDListener);
                startedUpload = true;
            }

            if (!startedUpload && listener != null) {
                listener.onComplete("unknown", 1);
            }
        }
    }

    /**
     * Uploads all the word list for all configured scenarios in Cloud Services using the Cloud Data Uploader.
     * <p>
     * 
     * @see #uploadServerWordLists(CloudServices, boolean,
     *      com.ixnotec.dragon.toolkit.grammar.GrammarUploadListener)
     * 
     * @param services
     *            An instance of {@link CloudServices} configured for your application/user per the standard
     *            authentication and session creation process.
     * @param listener
     *            A listener that will be notified when the upload starts/stops progress.
     */
    public void uploadServerWordLists(CloudServices services, GrammarUploadListener listener) {
        uploadServerWordLists(services, false, listener);
    }

    /**
     * Uploads all the word list for all configured scenarios in Cloud Services using the Cloud Data Uploader.
     * <p>
     * 
     * @param services
     *            An instance of {@link CloudServices} configured for your application/user per the standard
     *            authentication and session creation process.
     * @param overwrite
     *            Indictates whether Cloud Services should replace existing word list data for this session.
     * @param listener
     *            A listener that will be notified when the upload starts/stops progress.
     */
    public void uploadServerWordLists(CloudServices services, boolean overwrite, GrammarUploadListener listener) {
        boolean uploadDone = true;

        // Any non-null map counts as busy, including one holding a single named upload or the
        // marker set by clearServerWordLists. The caller gets code 4.
        if (null != this.uploadsInProgress) {
            Logger.warn((Object) this, "Upload is already in progress. Not starting new upload.");
            if (null != listener) {
                listener.onComplete("unknown", 4);
            }
        } else if (!this.initialized && this.contentManagers != null) {
            // A null name marks the queued request as a full batch when it is replayed.
            this.pendingUploads.add(new PendingUpload(null, services, overwrite, listener));
        } else {
            final HashMap uploads = new HashMap();

            // Batch completion listener that informs the caller
            AllWordListsUploadListener cDListener = new AllWordListsUploadListener(this, uploads, listener);

            // Iterate through the scenario map to collect the word lists to upload.
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<String> types = new ArrayList<String>();
            ArrayList<String> categories = new ArrayList<String>();

            String contactListName = null;

            // Only one contact list is uploaded: the first found in scenario order. Custom ids go
            // into parallel lists by index. An id required by two scenarios appears twice, but only
            // its first occurrence is uploaded.
            Iterator e = this.currentEntry.scenarios.entrySet().iterator();
            while (e.hasNext()) {
                Map.Entry entry = (Map.Entry) e.next();
                Scenario s = (Scenario) entry.getValue();
                if (contactListName == null) {
                    contactListName = s.getRequiredContactListId();
                } else {
                    s.getRequiredContactListId();
                }

                Iterator f = s.getRequiredWordListIds().iterator();
                while (f.hasNext()) {
                    String name = (String) f.next();
                    names.add(name);
                    types.add(s.getWordListType(name));
                    categories.add(s.getWordListCategory(name));
                }
            }

            // Set before the first uploader starts, so repeated batch calls are refused and a load
            // failure below can cancel the uploaders already added.
            this.uploadsInProgress = uploads;

            if (contactListName != null) {
                WordList rwl = this.loadWordList(contactListName, false);
                if (rwl == null) {
                    Logger.error((Object) this, "Upload failed.  Cannot load contact list");
                    // This drops the whole batch, then reports code 2 with the contact list id.
                    this.cancelServerWordListsUpload();
                    if (null != listener) {
                        listener.onComplete(contactListName, 2);
                    }
                    return;
                }

                CloudDataUploader uploader = new CloudDataUploader(services, this.uploaderConfig);
                uploads.put(contactListName, uploader);
                uploader.uploadData(contactListName, "contacts", null, rwl, overwrite, cDListener);
                uploadDone = false;
            }

            for (int index = 0; index < names.size(); index++) {
                String name = names.get(index);
                if (uploads.containsKey(name)) {
                    continue;
                }
                String wordListType = types.get(index);
                String wordListCategory = categories.get(index);
                WordList rwl = this.loadWordList(name, false);
                if (rwl == null) {
                    Logger.error((Object) this, "Upload failed.  Cannot load word list:" + name);
                    // A failure mid-batch cancels uploads already started for earlier lists and
                    // reports code 2 with the failing id. Later lists are not attempted.
                    this.cancelServerWordListsUpload();
                    if (null != listener) {
                        listener.onComplete(name, 2);
                    }
                    return;
                }

                CloudDataUploader uploader = new CloudDataUploader(services, this.uploaderConfig);
                uploads.put(name, uploader);
                uploader.uploadData(name, wordListType, wordListCategory, rwl, overwrite, cDListener);

                uploadDone = false;
            }

            // uploadDone stays true only when no list was started. With a listener, the empty map
            // is dropped and code 1 is reported as unknown.
            if (uploadDone && null != listener) {
                this.uploadsInProgress = null;
                listener.onComplete("unknown", 1);
            }
        }
    }

    /**
     * Deletes all word lists in Cloud Services under your application, device, and user context..
     * <p>
     * 
     * @see CloudDataUploader#deleteAll
     * 
     * @param services
     *            An instance of {@link CloudServices} configured for your application/user per the standard
     *            authentication and session creation process.
     * @param listener
     *            A listener that will be notified when the deletion completes.
     */
    public void clearServerWordLists(CloudServices services, final GrammarUploadListener listener) {
        // While any upload or clear is active, this only logs a warning. The listener is not
        // called.
        if (null != this.uploadsInProgress) {
            Logger.warn((Object) this, "Upload is already in progress.  Cannot clear Word List.");
        } else {
            // The empty map serves only as a busy marker, so uploads and further clears are
            // refused while it is set.
            final HashMap uploads = new HashMap(1);
            this.uploadsInProgress = uploads;
            CloudDataUploader uploader = new CloudDataUploader(services, this.uploaderConfig);
            uploader.deleteAll(new ClearWordListsListener(this, uploads, listener));
        }
    }

    /**
     * Cancels a server word list upload session.
     * 
     * @see #uploadServerWordLists(CloudServices, com.ixnotec.dragon.toolkit.grammar.GrammarUploadListener)
     */
    public void cancelServerWordListsUpload() {
        if (null != this.uploadsInProgress) {
            Map uploads = this.uploadsInProgress;
            // Cleared before cancelling, so the depot accepts new uploads as soon as this returns.
            this.uploadsInProgress = null;
            Iterator iterator = uploads.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                CloudDataUploader uploader = (CloudDataUploader) entry.getValue();
                uploader.cancel();
            }
        }
    }

    /**
     * Gets the information about the current language scenario with the specified identifier.
     * <p>
     * 
     * @param scenario
     *            The identifier for the scenario
     * @return The {@link Scenario} with its required word lists attached, or <code>null</code> if a required word
     *         list cannot be loaded or attached.
     */
    public Scenario getScenario(final String scenario) {

        // Lists are attached to the Scenario stored in the current entry, so every caller receives
        // and modifies that same instance.
        Scenario s = (Scenario) this.currentEntry.scenarios.get(scenario);
        if (s == null) {
            return null;
        }
        WordList rwl = null;
        // The contact list and the custom lists both go through the server word list cache, each
        // under its own id.
        String ids = s.getRequiredContactListId();
        if (ids != null) {
            rwl = this.loadWordList(ids, false);
            if (rwl == null) {
                Logger.error((Object) this, "Missing required Server contact list: " + ids);
                return null;
            }
            if (!s.attachWordList(rwl, ids)) {
                Logger.error((Object) this, "Failed to attach required Server contact list: " + ids);
                return null;
            }
        }

        Iterator e = s.getRequiredWordListIds().iterator();
        while (e.hasNext()) {
            String id = (String) e.next();
            // Returns null at the first failure. Lists attached before it stay attached.
            rwl = this.loadWordList(id, false);
            if (rwl == null) {
                Logger.error((Object) this, "Missing required Server wordlist: " + id);
                return null;
            }
            if (!s.attachWordList(rwl, id)) {
                Logger.error((Object) this, "Failed to attach required Server wordlist: " + id);
                return null;
            }
        }

        return s;
    }

    /**
     * <p>
     * Gets the {@link Elvis} {@link Grammar} for the current configured language.
     * 
     * @return The {@link Grammar} associated to the current {@link Language} with any required {@link WordList}s are
     *         attached and new words have been loaded into the given {@link FileManager}, or <code>null</code> if any
     *         part of the loading or attaching process fails.
     */
    public Grammar getElvisGrammar() {
        Grammar g = this.currentEntry.elvisGrammar;
        Iterator e = g.getRequiredWordListIds().iterator();
        while (e.hasNext()) {
            WordList rwl = null;
            String id = (String) e.next();
            // The language's string form is part of the key. A language printing as L with id
            // names gives key elvisLnames and file elvisLnames.lst.
            String key = "elvis" + this.currentEntry.language + id;
            if (this.elvisWordLists != null && this.elvisWordLists.containsKey(key)) {
                rwl = (WordList) this.elvisWordLists.get(key);
            } else {
                // Failures are not cached, so a later call retries the lookup.
                if (this.contentManagers == null || this.fileManager == null) {
                    rwl = null;
                } else {
                    // Managers are found by word list id, so each required id needs a manager
                    // registered under exactly that name.
                    ContentManager mm = (ContentManager) this.contentManagers.get(id);
                    if (mm == null) {
                        rwl = null;
                    } else {
                        // Created with reset false and cached, so later calls for this engine and
                        // language reuse the same list.
                        rwl = mm.createWordList(this.fileManager, key + ".lst", false);
                        this.elvisWordLists.put(key, rwl);
                    }
                }
            }
            if (rwl == null) {
                Logger.error((Object) this, "Missing required Elvis wordlist: " + id);
                return null;
            }
            // An attach failure returns null, but lists attached earlier stay on the grammar.
            if (!g.attachWordList(rwl, id)) {
                Logger.error((Object) this, "Failed to attach required Elvis wordlist: " + id);
                return null;
            }
        }

        return g;
    }

    /**
     * <p>
     * Gets the Vocon applicable grammar for the current configured language.
     * 
     * @return The {@link com.ixnotec.dragon.toolkit.vocon.Grammar} associated to the current {@link Language} with any
     *         required {@link WordList}s are attached and new words have been loaded into the given
     *         {@link FileManager}, or NULL if any part of the loading or attaching process fails.
     */
    public com.ixnotec.dragon.toolkit.vocon.Grammar getVoconGrammar() {
        com.ixnotec.dragon.toolkit.vocon.Grammar g = this.currentEntry.voconGrammar;
        Iterator e = g.getRequiredWordListIds().iterator();
        while (e.hasNext()) {
            WordList rwl = null;
            String id = (String) e.next();
            // Same scheme as the Elvis path with the vocon prefix, so the two engines never share
            // a WordList for the same id.
            String key = "vocon" + this.currentEntry.language + id;
            if (this.voconWordLists != null && this.voconWordLists.containsKey(key)) {
                rwl = (WordList) this.voconWordLists.get(key);
            } else {
                if (this.contentManagers == null || this.fileManager == null) {
                    rwl = null;
                } else {
                    ContentManager mm = (ContentManager) this.contentManagers.get(id);
                    if (mm == null) {
                        rwl = null;
                    } else {
                        rwl = mm.createWordList(this.fileManager, key + ".lst", false);
                        this.voconWordLists.put(key, rwl);
                    }
                }
            }
            if (rwl == null) {
                Logger.error((Object) this, "Missing required Vocon wordlist: " + id);
                return null;
            }
            if (!g.attachWordList(rwl, id)) {
                Logger.error((Object) this, "Failed to attach required Vocon wordlist: " + id);
                return null;
            }
        }

        return g;
    }

    /**
     * Gets the accepted checksum of the server word list with the given name.
     * 
     * @param name
     *            The name of the server word list
     * @return The accepted checksum of the word list
     */
    public int getAcceptedWordListChecksum(String name) {
        // Loads through the server cache without reset, creating the list if it is not cached yet.
        return this.loadWordList(name, false).getAcceptedChecksum();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixnotec.dragon.toolkit.language.LanguageEvent#onApplicationLanguageChange
     * (java.lang.Object, com.ixnotec.dragon.toolkit.language.LanguageEvent.Listener)
     */
    @Override
    public void onApplicationLanguageChange(Object newLanguageContext, final LanguageEvent.Listener listener) {
        // The language context must be the CloudServices used for the clear.
        Preconditions.checkNotNull("cloudServices", newLanguageContext);
        Preconditions.checkArgument("cloudServices", "instance of CloudServices", newLanguageContext instanceof CloudServices);
        // Cancel first, because clearServerWordLists does nothing while any upload map is set. The
        // current entry is not changed here; only setLanguage changes it.
        this.cancelServerWordListsUpload();
        this.clearServerWordLists((CloudServices) newLanguageContext, new LanguageChangeClearListener(this, listener));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnotec.dragon.toolkit.util.JSONCompliant#toJSON()
     */
    @Override
    public JSONObject toJSON() {
        JsonObjectBuilder r = new JsonObjectBuilder();
        JsonArrayBuilder ge = new JsonArrayBuilder();

        Iterator e = this.grammarEntries.iterator();
        while (e.hasNext()) {
            GrammarEntry ent = (GrammarEntry) e.next();

            JsonObjectBuilder g = new JsonObjectBuilder();
            JsonObjectBuilder ss = new JsonObjectBuilder();
            Iterator f = ent.scenarios.values().iterator();
            while (f.hasNext()) {
                Scenario s = (Scenario) f.next();
                // Scenarios are keyed by name, so of two with the same name only the last is kept.
                ss.put(s.getName(), s);
            }
            g.put("language", ent.language.getGrammarLanguage());
            g.put("scenarios", ss);
            g.put("elvis_grammar", ent.elvisGrammar);
            g.put("vocon_grammar", ent.voconGrammar);

            ge.add(g);
        }

        // Only grammar entries are written. Content managers and the file manager must be passed
        // again to createFromJSON.
        r.put("grammars", ge);

        return r;
    }

    /**
     * Loads {@link GrammarDepot} from JSONObject
     * <p>
     * 
     * @param obj
     *            JSON object describing the GrammarDepot
     * @return Returns created grammar depot with the given grammars and word lists attached.
     * @throws JSONException
     *             Exception is thrown if there are problems parsing the JSON data, or in the case of undefined
     *             languages, scenario references and grammars.
     */
    public static GrammarDepot createFromJSON(JSONObject obj) throws JSONException {
        // With no file manager and no managers, the grammars-only constructor is used, so the
        // result has no word list support.
        return createFromJSON(obj, (FileManager) null, (List) null);
    }

    /**
     * Loads {@link GrammarDepot} from JSONObject
     * <p>
     * 
     * @param obj
     *            a JsonObject describing the grammar
     * @param fileManager
     *            {@link FileManager} that new words will be loaded.
     * @param contentManagers
     *            Content managers which used to supply implementation of {@link WordList} to scenarios, grammars, etc.
     * @return Returns created grammar depot with the given grammars and word lists attached.
     * @throws JSONException
     *             Exception is thrown if there are problems parsing the JSON data, or in the case of undefined
     *             languages, scenario references and grammars.
     */
    public static GrammarDepot createFromJSON(JSONObject obj, FileManager fileManager, ContentManagerEntry... contentManagers) throws JSONException {
        // An empty array gives a non-null empty list, which the depot constructor rejects. Use the
        // one-argument overload for a depot without managers.
        ArrayList cm = new ArrayList(contentManagers.length);
        for (ContentManagerEntry cme : contentManagers) {
            cm.add(cme);
        }
        return createFromJSON(obj, fileManager, cm);
    }

    /**
     * Loads {@link GrammarDepot} from JSONObject
     * <p>
     * 
     * @param obj
     *            a JsonObject describing the grammar
     * @param fileManager
     *            {@link FileManager} that new words will be loaded.
     * @param contentManagers
     *            Content managers which used to supply implementation of {@link WordList} to scenarios, grammars, etc.
     * @return Returns created grammar depot with the given grammars and word lists attached.
     * @throws JSONException
     *             Exception is thrown if there are problems parsing the JSON data, or in the case of undefined
     *             languages, scenario references and grammars.
     */
    public static GrammarDepot createFromJSON(JSONObject obj, FileManager fileManager, List contentManagers) throws JSONException {
        ArrayList	entries = new ArrayList();
        HashMap		entMap;

        // Same name rules as the constructor, checked before any grammar is parsed.
        if (contentManagers != null) {
            entMap = new HashMap(contentManagers.size());
            Iterator ee = contentManagers.iterator();
            while (ee.hasNext()) {
                ContentManagerEntry ent = (ContentManagerEntry) ee.next();
                if (ent.name == null || ent.name.length() == 0 || ent.manager == null) {
                    throw new IllegalArgumentException("ContentManagerEntry cannot have an empty or null name or ContentManager.");
                }
                if (entMap.containsKey(ent.name)) {
                    throw new IllegalArgumentException("contentManagers must not contain 2 ContentManagerEntry with the same name.");
                }
                entMap.put(ent.name, ent.manager);
            }
        } else {
            entMap = new HashMap();
        }
        JSONArray g = obj.getJSONArray("grammars");
        for (int i = 0; i < g.length(); i++) {
            JSONObject		ent = g.getJSONObject(i);
            String			lname = ent.getString("language");
            // An unknown language raises JSONException, while a required id without a manager
            // below raises IllegalArgumentException.
            Language		lang = Languages.lookupFromGrammarLanguage(lname);
            if (lang == null) {
                throw new JSONException("Undefined grammar language: " + lname);
            }
            JSONObject		ss = ent.getJSONObject("scenarios");
            Grammar			eg = Grammar.createFromJSON(ent.getJSONObject("elvis_grammar"));
            Set				egwn = eg.getRequiredWordListIds();
            // wln collects every word list id referenced by this entry's Elvis grammar, Vocon
            // grammar and scenarios.
            Set				wln = new HashSet();
            if (egwn != null && !egwn.isEmpty()) {
                Iterator ee = egwn.iterator();
                while (ee.hasNext()) {
                    String rwln = (String) ee.next();
                    // With no managers supplied, any required word list id fails here.
                    if (!entMap.containsKey(rwln)) {
                        throw new IllegalArgumentException("contentManagers must contain a ContentManagerEntry named: " + rwln);
                    }
                }
                wln.addAll(egwn);
            }
            com.ixnotec.dragon.toolkit.vocon.Grammar vg = com.ixnotec.dragon.toolkit.vocon.Grammar.createFromJSON(ent.getJSONObject("vocon_grammar"));
            Set vgn = vg.getRequiredWordListIds();
            if (vgn != null && !vgn.isEmpty()) {
                Iterator ee = vgn.iterator();
                while (ee.hasNext()) {
                    String rwln = (String) ee.next();
                    if (!entMap.containsKey(rwln)) {
                        throw new IllegalArgumentException("contentManagers must contain a ContentManagerEntry named: " + rwln);
                    }
                }
                wln.addAll(vgn);
            }
            ArrayList scen = new ArrayList();
            // Scenario contact list ids are added to wln as well, so a manager counts as referenced
            // through word list ids or contact list ids.
            Iterator ee = ss.keys();
            while (ee.hasNext()) {
                Object key = ee.next();
                Scenario s = Scenario.createFromJSON(ss.getJSONObject(key.toString()));
                if (s.getRequiredContactListId() != null) {
                    wln.add(s.getRequiredContactListId());
                }
                Set scennames = s.getRequiredWordListIds();
                if (scennames != null && !scennames.isEmpty()) {
                    Iterator f = scennames.iterator();
                    while (f.hasNext()) {
                        String rwln = (String) f.next();
                        if (!entMap.containsKey(rwln)) {
                            throw new IllegalArgumentException("contentManagers must contain a ContentManagerEntry named: " + rwln);
                        }
                    }
                    wln.addAll(scennames);
                }
                scen.add(s);
            }

            // Checked per language entry, so every manager must be used by each entry. With
            // managers a, b and c and only b used, the message lists a and c, comma-separated, in
            // map iteration order.
            String missing = "";
            ee = entMap.entrySet().iterator();
            while (ee.hasNext()) {
                Map.Entry entry = (Map.Entry) ee.next();
                String cmName = (String) entry.getKey();
                if (!wln.contains(cmName)) {
                    if (missing.length() > 0) {
                        missing += ", ";
                    }
                    missing += cmName;
                }
            }
            if (missing.length() > 0) {
                throw new IllegalArgumentException("The following entries in contentManagers are not referenced by this GrammarDepot: " + missing);
            }

            entries.add(new GrammarEntry(lang, scen, eg, vg));
        }
        // A depot with managers needs both a file manager and a non-empty list. Passing one
        // without the other reaches the three-argument constructor and throws on its null checks.
        return (fileManager == null && contentManagers == null ? new GrammarDepot(entries) : new GrammarDepot(entries, contentManagers, fileManager));
    }

    /**
     * Returns the cached server list, or, with reset true, builds a new one through the manager
     * and replaces the cache entry. Returns null when managers are absent or none matches.
     * Failures are not cached.
     */
    final WordList loadWordList(String name, boolean reset) {
        WordList rwl;
        // The server prefix keeps server lists separate from engine lists with the same id.
        String key = "server" + this.currentEntry.language + name;
        if (this.serverWordLists != null && this.serverWordLists.containsKey(key) && !reset) {
            rwl = (WordList) this.serverWordLists.get(key);
        } else {
            if (this.contentManagers == null || this.fileManager == null) {
                Logger.error((Object) this, "Missing content manager or file manager.");
                rwl = null;
            } else {
                ContentManager mm = (ContentManager) this.contentManagers.get(name);
                if (mm == null) {
                    Logger.error((Object) this, "Cannot find content manager for word list: " + name);
                    rwl = null;
                } else {
                    rwl = mm.createWordList(this.fileManager, key + ".lst", reset);
                    this.serverWordLists.put(key, rwl);
                }
            }
        }
        return rwl;
    }
}
