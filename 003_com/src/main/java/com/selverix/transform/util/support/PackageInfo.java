/*
 * Records, while a project document is parsed, which referenced files a package must contain and
 * where each one will sit. Each recognised file attribute maps the original path to a FileEntry in
 * fileCopyMap, and maps its xpath to that same entry. Source attributes get an absolute xpath at
 * once. Target, subinput and appended-node attributes wait in per-kind maps with a relative xpath
 * until the matching set...Id call prefixes them with that element's id path and moves them into
 * xpathMap. DTD and XSD files also bring in their included files, and an element's attribute calls
 * must come before its id call.
 */
package com.selverix.transform.util.support;

import com.selverix.transform.util.SourceInfo;
import com.selverix.transform.util.dtd.DTDUtil;
import com.selverix.transform.util.schema.xsd.W3CSchema;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackageInfo {
    /**
     * Original file path to its place in the package, whose toString is the relative path; there
     * is one entry per path, so a file named twice is copied once and its entry is shared.
     */
    private Map fileCopyMap;

    /**
     * Absolute xpath of each attribute to rewrite, mapped to the FileEntry whose path replaces the
     * attribute's value.
     */
    private Map xpathMap;

    /**
     * This map and the next two hold target, subinput and appended-node attributes by an xpath
     * relative to their element, until that element's id call binds them and empties the map.
     */
    private transient Map targetXpathMap;

    private transient Map subinputXpathMap;

    private transient Map appendedNodeXpathMap;

    /**
     * Included files of a subinput's or target's structure file, keyed by path, waiting for the id
     * that puts them in the same folder as that structure file.
     */
    private transient Map subinputFileMap;

    private transient Map targetFileMap;

    /**
     * Set when an included file is already in fileCopyMap; while it is set, a structure entry
     * bound by an id does not get that id.
     */
    private boolean duplicateFound = false;

    public PackageInfo() {
        this.fileCopyMap = new HashMap();
        this.xpathMap = new HashMap();
        this.targetXpathMap = new HashMap();
        this.subinputXpathMap = new HashMap();
        this.appendedNodeXpathMap = new HashMap();
        this.subinputFileMap = new HashMap();
        this.targetFileMap = new HashMap();
    }

    /**
     * Only the five names below, in any case, count as file attributes, and any other name is
     * ignored. Source and subinput files go under "source", and target and appended-node files go
     * under "target".
     */
    private void addAttribute(String name, String value, boolean src,
            boolean subinput, boolean appendedNode) throws Exception {
        String xpathStr = null;
        boolean mayInclude = false;

        String xpath = src ? "/mg:Template/mg:Map/mg:Source/" : "";
        if ("structure".equalsIgnoreCase(name)) {
            xpathStr = xpath + "mg:Attribute[@mg:name='structure']";
            mayInclude = true;
        } else if ("HEADER".equalsIgnoreCase(name)) {
            xpathStr = xpath + "mg:Attribute[@mg:name='header']";
        } else if (SourceInfo.BATCH_LOCATION.equalsIgnoreCase(name)) {
            xpathStr = xpath + "mg:Attribute[@mg:name='batch']";
        } else if (SourceInfo.DATATYPE_LOCATION.equalsIgnoreCase(name)) {
            xpathStr = xpath + "mg:Attribute[@mg:name='dataType']";
        } else if ("instance".equalsIgnoreCase(name)) {
            xpathStr = xpath + "mg:Attribute[@mg:name='instance']";
        }

        if (xpathStr != null) {
            String dir = (src || subinput) ? "source" : "target";
            // Reuses the entry of a path seen before, so every xpath naming the file points to one
            // copy; that entry's id path then grows with each id bound to it.
            Object newValue = this.fileCopyMap.get(value);
            if (newValue == null) {
                newValue = new FileEntry(dir, value);
                this.fileCopyMap.put(value, newValue);
            }

            boolean isTarget = false;
            if (src) {
                this.xpathMap.put(xpathStr, newValue);
            } else if (subinput) {
                this.subinputXpathMap.put(xpathStr, newValue);
            } else if (appendedNode) {
                this.appendedNodeXpathMap.put(xpathStr, newValue);
            } else {
                this.targetXpathMap.put(xpathStr, newValue);
                isTarget = true;
            }

            // Included files are collected for every DTD or XSD value, but only those of a
            // subinput or target structure are held back to receive the id.
            if (mayInclude && subinput) {
                collectFileEntries(value, dir, this.subinputFileMap);
            } else if (mayInclude && isTarget) {
                collectFileEntries(value, dir, this.targetFileMap);
            } else if (src) {
                // Source entries are never bound by an id call, so they leave the flag as it was.
                boolean pending = this.duplicateFound;
                collectFileEntries(value, dir, null);
                this.duplicateFound = pending;
            } else {
                collectFileEntries(value, dir, null);
            }
        }
    }

    public void setSourceAttribute(String name, String value) throws Exception {
        addAttribute(name, value, true, false, false);
    }

    public void setTargetAttribute(String name, String value) throws Exception {
        addAttribute(name, value, false, false, false);
    }

    public void setTargetId(String id) {
        String xpath = "/mg:Template/mg:Map/mg:Target[@mg:id='" + id + "']/";
        bindIds(id, xpath, this.targetXpathMap, true);
        // Included files take the same id as the structure file, so both land in the same
        // target/<id> folder.
        bindIds(id, xpath, this.targetFileMap, false);
    }

    public void setSubinputAttribute(String name, String value)
            throws Exception {
        addAttribute(name, value, false, true, false);
    }

    public void setSubinputId(String id) {
        String xpath = "/mg:Template/mg:Map/mg:Source/mg:Subinputs/"
                + "mg:Subinput[@mg:id='" + id + "']/";
        bindIds(id, xpath, this.subinputXpathMap, true);
        bindIds(id, xpath, this.subinputFileMap, false);
    }

    public void setAppendedNodeAttribute(String name, String value)
            throws Exception {
        addAttribute(name, value, false, false, true);
    }

    /**
     * Appended nodes have no pending file map, so files included by their schemas get no id path.
     */
    public void setAppendedNodeId(String id) {
        String xpath = "/mg:Template/mg:Map/mg:Target/"
                + "mg:AppendedNodes/mg:AppendedNode[@mg:id='" + id + "']/";
        bindIds(id, xpath, this.appendedNodeXpathMap, true);
    }

    private void bindIds(String id, String xpath, Map map, boolean putToXpath) {
        if (putToXpath) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry en = (Map.Entry) it.next();
                String xpathStr = (String) en.getKey();
                FileEntry value = (FileEntry) en.getValue();

                // A structure entry gets no id while duplicateFound is set, and each entry that
                // does get an id clears the flag.
                if (!xpathStr.equals("mg:Attribute[@mg:name='structure']")
                        || !this.duplicateFound) {
                    value.appendId(id);
                    this.duplicateFound = false;
                }
                // Stored under the id-prefixed absolute xpath; for example,
                // mg:Attribute[@mg:name='header'] with id T1 becomes
                // /mg:Template/mg:Map/mg:Target[@mg:id='T1']/mg:Attribute[@mg:name='header'].
                this.xpathMap.put(xpath + xpathStr, value);
            }
        } else {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry en = (Map.Entry) it.next();
                String xpathStr = (String) en.getKey();
                FileEntry value = (FileEntry) en.getValue();
                value.appendId(id);
            }
        }
        // Cleared so that attributes added later are bound only to the next id.
        map.clear();
    }

    public Map getFileCopyMap() {
        return this.fileCopyMap;
    }

    public Map getXpathMap() {
        return this.xpathMap;
    }

    /**
     * Only names ending in .dtd or .xsd, in any case, are scanned for includes. Each new include
     * is stored under its base name with the given directory; an include already in fileCopyMap is
     * not added again and sets duplicateFound instead.
     */
    private void collectFileEntries(String fileName, String dir, Map tmpMap)
            throws Exception {
        List fileList = null;
        if (hasExtension(fileName, "dtd")) {
            fileList = DTDUtil.getIncludedFiles(fileName);
        } else if (hasExtension(fileName, "xsd")) {
            fileList = W3CSchema.getIncludedFiles(fileName);
        }
        if (fileList != null) {
            for (Iterator it = fileList.iterator(); it.hasNext();) {
                String oldFn = (String) it.next();
                Object newFn = this.fileCopyMap.get(oldFn);
                if (newFn == null) {
                    newFn = new FileEntry(dir, new File(oldFn).getName());
                    this.fileCopyMap.put(oldFn, newFn);
                    if (tmpMap != null) tmpMap.put(oldFn, newFn);
                } else {
                    this.duplicateFound = true;
                }
            }
        }
    }

    private static boolean hasExtension(String fileName, String extStr) {
        extStr = "." + extStr.toLowerCase();
        return fileName.toLowerCase().endsWith(extStr);
    }

    /**
     * Drops every colon and turns the platform separator and spaces into underscores; for example,
     * with '/' as the separator, "/data/my file.xsd" becomes "_data_my_file.xsd".
     */
    public static String toFileName(String name) {
        int indexOf;
        while ((indexOf = name.indexOf(':')) != -1) {
            name = name.substring(0, indexOf) + name.substring(indexOf + 1);
        }
        return name.replace(File.separatorChar, '_').replace(' ', '_');
    }

    /**
     * One file's place in the package: a directory, an optional dash-joined id path, then the
     * flattened file name.
     */
    private class FileEntry {
        String directory;

        String fileName;

        String idPath;

        FileEntry(String directory, String fileName) {
            this.directory = directory;
            this.fileName = PackageInfo.toFileName(fileName);
        }

        /**
         * Each bind adds one id, so an entry bound to T1 and then to T2 has the id path "T1-T2".
         */
        void appendId(String id) {
            if (this.idPath == null) {
                this.idPath = id;
            } else {
                this.idPath = this.idPath + '-' + id;
            }
        }

        /**
         * For example, target, T1 and orders.xsd give target/T1/orders.xsd; without an id the
         * result is target/orders.xsd.
         */
        public String toString() {
            return this.directory
                    + File.separator
                    + (this.idPath == null ? "" : this.idPath
                            + File.separator) + this.fileName;
        }
    }
}
