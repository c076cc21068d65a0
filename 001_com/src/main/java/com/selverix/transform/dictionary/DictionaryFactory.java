/*
 * Caches parsed dictionaries in one static Hashtable, keyed by the dictionary name plus any
 * header, batch or data-type parts. Each entry is built on first request and rebuilt when the
 * repository connector reports the resource resynchronized, or, for EDI and copybook entries, when
 * the cached instance reports isModified. Each document type runs its check-then-build sequence
 * under its own lock object, while all types share the same map. IDOC entries differ: the map
 * holds a list of idle instances, a caller borrows one through getDictionary and hands it back
 * through releaseDictionary. Until setRepositoryConnector is called, resynchronize returns false.
 */
package com.selverix.transform.dictionary;

import com.selverix.framework.filesystem.IRepositoryConnector;
import com.selverix.framework.filesystem.ResourceInfo;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.Cobol.CopybookParser;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;
import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.flattext.FlatDataUtil;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A factory that obtains dictionaries and keeps them in a shared pool.
 * 
 */
public final class DictionaryFactory {
    /**
     * Values are of mixed kinds: Modifiable dictionaries, IDOC instance lists and SefFile objects,
     * so a caller casting a lookup must know which kind its key holds. Hashtable synchronizes
     * single calls, not the contains-then-put sequences that the lock objects cover.
     */
    private static Map dictionaryPool = new Hashtable(10);

    private static IRepositoryConnector m_repositoryConnector = null;

    /**
     * Instances handed out by getDictionary that releaseDictionary will take back. It is created
     * on the first IDOC lookup and reset to empty when an IDOC resource is resynchronized.
     */
    private static Vector m_borrowedIDocList = null;

    /**
     * One lock per document type, so lookups of different types do not wait on each other's
     * builds.
     */
    private static Object m_hl7DicLock = new Object();

    private static Object m_objectDicLock = new Object();

    private static Object m_flatTextDicLock = new Object();

    private static Object m_swiftDicLock = new Object();

    private static Object m_idocDicLock = new Object();

    private static Object m_cobolDicLock = new Object();

    private static Object m_defaultDicLock = new Object();

    /**
     * Guards only getSefFile.
     */
    private static Object m_lock = new Object();

    /**
     * Obtain a dictionary instance from the pool.
     *
     * @param	dictionary	the dictionary name
     * @param	dataType	the data type dictionary for HL7 parser
     * @param	batch		the batch dictionary, used only when useBatch is set
     * @param	useBatch	whether batch messages are processed
     * @param	type		the dictionary type
     *
     * @return 	the dictionary instance
     */
    public static Modifiable getDictionary(String dictionary, String dataType, String batch, boolean useBatch, byte type)
            throws DictionaryException, IOException {
        Modifiable retDic = null;
        // Only HL7 is handled by this overload; any other type leaves the switch and null is
        // returned.
        switch (type) {
        case DocumentType.HL7_TYPE: {
            if (dataType == null) {
                dataType = "";
            }
            if (batch == null) {
                batch = "";
            }
            // The key is built before the defaults below are applied, so a null and an explicit
            // default give separate entries. For example, "a.dic" with null dataType, null batch
            // and useBatch false gives "a.dicfalse", while dataType "HL7DataTypes.dic" gives
            // "a.dicHL7DataTypes.dicfalse".
            String key = dictionary + batch + dataType + useBatch;
            if (dataType.length() == 0) {
                dataType = "HL7DataTypes.dic";
            }
            // Without batch processing the batch name passed to the dictionary is forced empty,
            // though the key above still contains any batch name that was given.
            if (!useBatch) {
                batch = "";
            } else if (batch.length() == 0) {
                batch = "HL7Batch.dic";
            }
            synchronized (m_hl7DicLock) {
                // A resynchronized resource drops its cached entry, so the containsKey check below
                // rebuilds it from the updated file.
                if (resynchronize(dictionary)) {
                    dictionaryPool.remove(key);
                }
                if (!dictionaryPool.containsKey(key)) {
                    retDic = new HL7Dictionary(dictionary, dataType, batch);
                    dictionaryPool.put(key, retDic);
                    log(key);
                } else {
                    retDic = (Modifiable) dictionaryPool.get(key);
                }
            }
        }
            break;
        }// switch

        return retDic;
    }// getDictionary(String, String, String, boolean, byte)

    /**
     * Obtain a dictionary instance from the pool.
     *
     * @param	header		the default header, empty string or null for default
     * @param	dictionary	the dictionary name
     * @param	type		the dictionary type as defined in <tt>DocumentType</tt>
     *
     * @return 	the dictionary instance
     */
    public static Modifiable getDictionary(String header, String dictionary, byte type)
            throws DictionaryException, IOException {
        Modifiable retDic = null;
        // The measured time includes waiting for the type lock and any build, and it is logged
        // only at debug level.
        long startTime = System.currentTimeMillis();

        switch (type) {
        case DocumentType.IDOC_TYPE: {
            // IDOC instances are not shared: each call either takes an idle instance from the list
            // or builds a new one.
            synchronized (m_idocDicLock) {
                List list = null;
                if (resynchronize(dictionary)) {
                    m_borrowedIDocList = new Vector(10);
                    dictionaryPool.remove(dictionary);
                }
                if (!dictionaryPool.containsKey(dictionary)) {
                    list = new Vector(10);
                    dictionaryPool.put(dictionary, list);

                    if (m_borrowedIDocList == null) {
                        m_borrowedIDocList = new Vector(10);
                    }
                } else {
                    list = (List) dictionaryPool.get(dictionary);
                }
                if (!list.isEmpty()) {
                    // Takes from the end of the list, so the most recently released instance is
                    // reused first.
                    retDic = (Modifiable) list.remove(list.size() - 1);
                } else {
                    try {
                        retDic = DictionaryPool.getInstance().getDictionary(type, dictionary);
                        if (LoggerFactory.getLogger().isDebugEnabled()) {
                            LoggerFactory.getLogger()
                                    .debug("Create and add reusable dictionary[" + dictionary + "] into pool");
                        }
                    } catch (Exception ex) {
                        throw new DictionaryException("ERROR", ex);
                    }

                    // Only instances built here are recorded as borrowed.
                    m_borrowedIDocList.add(retDic);
                }
            }
        }
            break;
        // One SwiftDictionary per name, and every caller receives that same instance.
        case DocumentType.SWIFT_TYPE: {
            synchronized (m_swiftDicLock) {
                if (resynchronize(dictionary)) {
                    dictionaryPool.remove(dictionary);
                }
                if (!dictionaryPool.containsKey(dictionary)) {
                    retDic = new SwiftDictionary(dictionary);
                    dictionaryPool.put(dictionary, retDic);
                    log(dictionary);
                } else {
                    retDic = (Modifiable) dictionaryPool.get(dictionary);
                }
            }
        }
            break;
        case DocumentType.FLATTEXT_TYPE: {
            synchronized (m_flatTextDicLock) {
                if (resynchronize(dictionary)) {
                    dictionaryPool.remove(dictionary);
                }
                if (!dictionaryPool.containsKey(dictionary)) {
                    // try-with-resources closes the reader whether the build succeeds or fails;
                    // any failure, including a read error, is wrapped in a DictionaryException and
                    // nothing is pooled.
                    try (Reader reader = FileUtil.getReader(dictionary)) {
                        retDic = FlatDataUtil.buildDictionary(reader);
                        dictionaryPool.put(dictionary, retDic);
                        log(dictionary);
                    } catch (Exception ex) {
                        throw new DictionaryException("ERROR", ex);
                    }
                } else {
                    retDic = (Modifiable) dictionaryPool.get(dictionary);
                }
            }
        }
            break;
        case DocumentType.COBOL_85_FREE_TYPE:
        case DocumentType.COBOL_XX_FIX_TYPE:
        case DocumentType.COBOL_XX_VAR_TYPE: {
            synchronized (m_cobolDicLock) {
                // getCopybook takes no lock itself, so this block is what serializes its
                // check-then-build sequence.
                retDic = getCopybook(header, dictionary, type);
            }
        }
            break;
        case DocumentType.OBJECT_TYPE: {
            synchronized (m_objectDicLock) {
                if (resynchronize(dictionary)) {
                    dictionaryPool.remove(dictionary);
                }
                if (!dictionaryPool.containsKey(dictionary)) {
                    try {
                        // The entry is keyed by the raw dictionary name, while the restorer is
                        // built from the resolved system ID.
                        retDic = new XsiTypeRestorer(ParserHelper.getSystemID(dictionary));
                        dictionaryPool.put(dictionary, retDic);
                        log(dictionary);
                    } catch (Exception ex) {
                        throw new DictionaryException("ERROR", ex);
                    }
                } else {
                    retDic = (Modifiable) dictionaryPool.get(dictionary);
                }
            }
        }
            break;
        default: {
            // Every other type is treated as EDI and pooled under dictionary + header. With no
            // header, the header name comes from the type's name: a type named N uses
            // "NHeader.dic" and the key "<dictionary>NHeader.dic".
            if (header == null) {
                header = "";
            }
            if (header.length() == 0) {
                header = DocumentType.getDocNameByType(type) + "Header.dic";
            }
            String key = dictionary + header;
            synchronized (m_defaultDicLock) {
                // resynchronize is asked about the bare dictionary name, but the combined key is
                // what gets removed. When no resync is reported, a cached dictionary whose
                // structure or header file timestamp has changed is evicted instead.
                if (resynchronize(dictionary)) {
                    dictionaryPool.remove(key);
                } else {
                    retDic = (Modifiable) dictionaryPool.get(key);
                    if (retDic != null && retDic.isModified()) {
                        dictionaryPool.remove(key);
                    }
                }
                if (!dictionaryPool.containsKey(key)) {
                    retDic = new EDIDictionary(dictionary, header);
                    dictionaryPool.put(key, retDic);
                    log(key);
                } else {
                    retDic = (Modifiable) dictionaryPool.get(key);
                }
            }
        }
        }// switch

        long endTime = System.currentTimeMillis();
        if (LoggerFactory.getLogger().isDebugEnabled()) {
            LoggerFactory.getLogger()
                    .debug("Dictionary [" + dictionary + "] obtained from pool for " + (endTime - startTime) + " ms.");
        }

        return retDic;
    }// getDictionary(String, String, byte)

    /**
     * Logs the pool key, which may include header, batch or data-type parts.
     */
    private static void log(String dictionary) {
        if (LoggerFactory.getLogger().isDebugEnabled()) {
            LoggerFactory.getLogger()
                    .debug("Create and add shared dictionary [" + dictionary + "] into pool");
        }
    }// log

    /**
     * Shares dictionaryPool with the dictionaries but uses its own lock and never resynchronizes.
     * If the same key already holds a value of another kind, the cast throws ClassCastException.
     */
    public static SefFile getSefFile(String systemId) throws Exception {
        SefFile seffile;
        synchronized (m_lock) {
            seffile = (SefFile) dictionaryPool.get(systemId);
            if (seffile == null) {
                seffile = new SefFile(systemId);
                dictionaryPool.put(systemId, seffile);
            }
        }

        return seffile;
    }// getSefFile

    /**
     * Release the dictionary.
     *
     * @param	header		the header prefix of the pool key, or null
     * @param	dictionary	the dictionary name
     * @param	dict		the borrowed dictionary instance
     */
    public static void releaseDictionary(String header, String dictionary, Modifiable dict) {
        // With a null header the lookup name is just the dictionary name, which is the key
        // getDictionary stores IDOC lists under.
        String name = (header == null) ? dictionary : header + dictionary;
        // Only instances in the borrowed list are re-pooled; for shared dictionaries of other
        // types the call does nothing.
        if (m_borrowedIDocList != null && m_borrowedIDocList.contains(dict)) {
            List list = (List) dictionaryPool.get(name);
            m_borrowedIDocList.remove(dict);
            // If the pool entry is gone by now, through a refresh, a clear or a resync, the
            // instance is dropped instead of re-pooled.
            if (list != null) {
                list.add(dict);
                if (LoggerFactory.getLogger().isDebugEnabled()) {
                    LoggerFactory.getLogger().debug("Release dictionary[" + name + "]");
                }
            }
            m_borrowedIDocList.remove(dict);
        }

    }// releaseDictionary(String, String, Modifiable)

    /**
     * Remove the dictionary from the pool.
     *
     * @param	header		the default header, empty string or null for default
     * @param	dictionary	the dictionary name
     */
    public static void refreshDictionary(String header, String dictionary) {
        if (header == null) {
            header = "";
        }
        // dictionary + header matches the EDI key only when header is the same explicit header
        // name that was used for the lookup.
        String key = dictionary + header;
        dictionaryPool.remove(key);
        // getDictionary pools an EDI dictionary got with the default header under the header name
        // its type resolves to, so each EDI type's default key is removed too.
        if (header.length() == 0) {
            for (byte type = DocumentType.X12_TYPE; type <= DocumentType.TRADACOMS_TYPE; type++) {
                dictionaryPool.remove(dictionary + DocumentType.getDocNameByType(type) + "Header.dic");
            }
        }
    }// refreshDictionary(String, String)

    /**
     * Rebuilds the HL7 key from the raw arguments, before any defaults, so it matches only when
     * called with the same values originally passed to getDictionary.
     */
    public static void refreshDictionary(String dictionary, String dataType, String batch, boolean useBatch) {
        if (dataType == null) {
            dataType = "";
        }
        if (batch == null) {
            batch = "";
        }
        String key = dictionary + batch + dataType + useBatch;
        dictionaryPool.remove(key);
    }// refreshDictionary(String, String, String, boolean)

    /**
     * Obtain a copybook dictionary parsed from the copybook file.
     *
     * @param	header		not used for copybooks
     * @param	dictionary	the dictionary name
     * @param	type		the copybook format type
     *
     * @return	the copybook dictionary instance
     */
    protected static Modifiable getCopybook(String header, String dictionary, byte type)
            throws DictionaryException, IOException {
        Modifiable retDic = null;
        String realDictionary;
        // A name such as "A@@@copy.cpy" is pooled under the full name, while only "copy.cpy" is
        // read and resynchronized; without the token both names are the same.
        if (dictionary.indexOf("@@@") > -1) {
            // the copybook file name follows the "@@@" token
            realDictionary = dictionary.substring(
                    (dictionary.indexOf("@@@") + "@@@".length()),
                    dictionary.length());
        } else {
            realDictionary = dictionary;
        }

        // The resync check uses the file name, but the entry removed is the pooled key.
        if (resynchronize(realDictionary)) {
            dictionaryPool.remove(dictionary);
        } else {
            retDic = (Modifiable) dictionaryPool.get(dictionary);
            if (retDic != null && retDic.isModified()) {
                // Evicting here makes the containsKey check below rebuild from the file.
                dictionaryPool.remove(dictionary);
                retDic = null;
            }
        }
        if (!dictionaryPool.containsKey(dictionary)) {
            try (Reader reader = FileUtil.getReader(realDictionary)) {
                CopybookParser parser = new CopybookParser();
                // The format type is set before parse so the parser reads the copybook with it.
                parser.setCopybookFormatType(type);
                retDic = parser.parse(reader);
                ((CopybookNode) retDic).setStructureFile(new java.io.File(realDictionary));
                dictionaryPool.put(dictionary, retDic);
                log(dictionary);
            } catch (Exception ex) {
                throw new DictionaryException("ERROR", ex);
            }// try...catch
        } else {
            retDic = (Modifiable) dictionaryPool.get(dictionary);
        }

        return retDic;
    }// getCopybook(String, String, byte)

    /**
     * Set a dictionary instance to the pool.
     *
     * @param	dictionary	the dictionary name
     * @param	dic			the dictionary instance
     */
    public static void setDictionary(String dictionary, Modifiable dic) {
        // Overwrites any entry under the same key, with no type lock and no log. The key must have
        // the form the matching getDictionary branch builds, for example dictionary + header for
        // EDI, or that lookup will not find it.
        dictionaryPool.put(dictionary, dic);
    }// setDictionary(String, Modifiable)

    /**
     * Returns false for a missing key and for a cached Modifiable whose isModified reports a
     * change. Any other non-null value, such as an IDOC instance list, counts as present.
     */
    public static boolean hasDictionary(String dictionary) {
        Object obj = dictionaryPool.get(dictionary);
        if (obj instanceof Modifiable) {
            return !((Modifiable) obj).isModified();
        }
        return obj != null;
    }// hasDictionary(String)

    public static void clearDictionary() {
        // Empties everything, including IDOC idle lists and SefFile entries; a borrowed instance
        // released afterwards finds no list and is dropped.
        dictionaryPool.clear();
    }// clearDictionary()

    public static void debug(Object obj) {
        System.out.println("<D>" + DictionaryFactory.class.getSimpleName() + ": " + obj);
    }// debug(Object)

    public static void setRepositoryConnector(IRepositoryConnector connector) {
        // Passing null turns resynchronization off again.
        m_repositoryConnector = connector;
    }// setRepositoryConnector

    /**
     * Builds a ResourceInfo from the name and queries the connector while holding the connector's
     * own monitor, so checks made under different type locks do not overlap. A true result makes
     * the caller discard its cached entry.
     */
    private static boolean resynchronize(String resourceName) {
        boolean result = false;
        if (m_repositoryConnector != null) {
            ResourceInfo info = new ResourceInfo(resourceName);
            synchronized (m_repositoryConnector) {
                result = m_repositoryConnector.resynchronize(info);
            }
        }
        return result;
    }// resynchronize

    public static void main(String[] args) throws Exception {
        // Runs one lookup through the three-argument overload with a null header and a fixed file
        // path.
        getDictionary(null,
                "/opt/dev/sampleApp/appstage/SampleApp/config/MappingProperties/SampleMap/SampleResponseFieldName_04_19_06.txt",
                (byte) 13);
    }// main(String[])
}// DictionaryFactory
