/*
 * Builds a package archive from a project. The project is serialised and run through Digester
 * rules that yield a PackageInfo, and every file it lists is copied into a temp folder under the
 * working directory, along with the external_functions and external_preparsers folders. The
 * rebuilt project document then has each listed attribute pointed at the copied file's package
 * path, and the whole temp folder is written as a zip. packProject is the only public entry point,
 * and it restores the path preference and deletes the temp folder even when a step fails.
 */
package com.selverix.transform.util.support;

import com.selverix.framework.gui.xml.XmlWriter;
import com.selverix.transform.gui.model.ProjectModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.io.FileUtils;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;

public class ProjectPackageUtil {
    private static final String TEMP_DIR_NAME = "temp";

    /**
     * Length of "temp" plus the separator, which is 5; it strips the leading temp folder from
     * entry paths, and this holds only because the folder is the relative File("temp").
     */
    private static final int TEMP_PREFIX_LENGTH = TEMP_DIR_NAME.length()
            + File.separator.length();

    /*
     * Writes the original project to a ".orig" file, rebuilds the project
     * model with the changed path setting and parses it with the package
     * rules to find the referenced files. These files are copied into a
     * temporary folder, the xpath values of the model are updated, and the
     * folder is written into the package archive.
     */
    public static void packProject(ProjectModel project) throws Exception {
        // the current path setting is restored when packaging is done
        boolean pathsRelative = project.preference.isFilePathsRelative();
        // Relative to the working directory, so every path below starts with temp and the zip
        // prefix length fits.
        File tempFolder = new File(ProjectPackageUtil.TEMP_DIR_NAME);
        tempFolder.mkdirs();
        try {
            // write the original project file
            Document doc = new Document(project.toElementWith(null, true));

            String projectName = new File(tempFolder, new File(project
                    .getFilePath()).getName()
                    + ".orig").getPath();
            XmlWriter.writeXml(projectName, doc, project.preference
                    .getEncoding());
            // rebuild the model with the changed path setting
            project.preference.setFilePaths(false);
            doc = new Document(project.toElementWith(null,true));
            Writer writer = new StringWriter();
            XmlWriter.writeXml(writer,doc,project.preference.getEncoding());
            Reader reader = new StringReader(writer.toString());

            URL rules = ClassLoader
                    .getSystemResource("com/selverix/transform/util/support/ProjectRule.xml");
            Digester digester = DigesterLoader.createDigester(rules);

            // A null parse result skips packaging, and the finally block still cleans up.
            PackageInfo packageInfo = (PackageInfo) digester.parse(reader);
            if (packageInfo != null) {
                Map fileCopyMap = packageInfo.getFileCopyMap();
                // serialnum.txt maps to itself as a String, so it is copied to the temp root when
                // it is present in the working directory.
                fileCopyMap.put("serialnum.txt", "serialnum.txt");

                // Copy Files
                copyFileMap(tempFolder, fileCopyMap);

                // Copy custom functions
                File tempCustomFolder = new File(tempFolder,
                        "external_functions");
                // Created first because copyDirectory throws when its target is not a directory.
                tempCustomFolder.mkdir();
                copyDirectory(new File("external_functions"),
                        tempCustomFolder);

                //Copy external preparsers

                File tempPreparserFolder = new File(tempFolder,
                        "external_preparsers");
                tempPreparserFolder.mkdir();
                copyDirectory(new File("external_preparsers"),
                        tempPreparserFolder);
                // Assign values within the modified model
                updateXpathValues(doc, project, packageInfo.getXpathMap(),
                        tempFolder);

                // Write the package archive
                String packageFile = project.preference.getPackageName();
                writeZipPackage(packageFile, tempFolder);
            }
        } finally {
            project.preference.setFilePaths(pathsRelative);
            deleteRecursively(tempFolder);
        }
    }

    /**
     * Deletes the children before the folder itself, since a directory with contents cannot be
     * deleted.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int n = 0; n < files.length; n++) {
                deleteRecursively(files[n]);
            }
        }
        file.delete();
    }

    /**
     * Each key is an original path and each value's toString is the path inside the temp folder.
     * Sources that do not exist are skipped without error, and FileUtils.copyFile creates any
     * missing parent folders.
     */
    private static void copyFileMap(File tempFolder, Map fileCopyMap)
            throws Exception {
        for (Iterator it = fileCopyMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            String src = en.getKey().toString();
            String dest = en.getValue().toString();

            File srcFile = new File(src);
            if (srcFile.exists()) {
                File destFile = new File(tempFolder, dest);
                FileUtils.copyFile(srcFile, destFile);
            }
        }
    }

    /**
     * A missing source folder is skipped quietly, and subfolders are created as they are found and
     * copied recursively.
     */
    private static void copyDirectory(File srcDir, File destDir)
            throws Exception {
        if (srcDir.isDirectory() == false) return;
        if (destDir.isDirectory() == false) {
            throw new Exception(destDir.getAbsolutePath()
                    + " is not a directory.");
        }
        String[] dirList = srcDir.list();
        for (int i = 0; i < dirList.length; i++) {
            String relativePath = dirList[i];
            File f = new File(srcDir, relativePath);

            if (f.isDirectory()) {
                File newDestDir = new File(destDir, f.getName());
                if (!newDestDir.exists()) {
                    newDestDir.mkdir();
                }
                copyDirectory(f, newDestDir);
            } else {
                File destFile = new File(destDir, f.getName());
                FileUtils.copyFile(f, destFile);
            }
        }
    }

    private static void writeZipPackage(String packageFile, File tempFolder)
            throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
                packageFile));
        try {
            addToZip(tempFolder, zos);
        } finally {
            zos.close();
        }
    }

    /**
     * Only files become entries, so empty folders are left out. Entry names lose the temp prefix
     * and use '/' and '_', so temp\target\T1\my file.xsd becomes target/T1/my_file.xsd.
     */
    private static void addToZip(File zip, ZipOutputStream zos)
            throws Exception {
        if (zip.isFile()) {
            FileInputStream fis = new FileInputStream(zip);
            try {
                ZipEntry anEntry = new ZipEntry(zip.getPath().substring(
                        ProjectPackageUtil.TEMP_PREFIX_LENGTH).replace('\\', '/')
                        .replace(' ', '_'));
                zos.putNextEntry(anEntry);
                // Copies in 2048-byte chunks until read returns -1.
                byte[] readBuffer = new byte[2048];
                int bytesIn = 0;
                while ((bytesIn = fis.read(readBuffer)) != -1) {
                    zos.write(readBuffer, 0, bytesIn);
                }
            } finally {
                fis.close();
            }
        } else {
            String[] dirList = zip.list();
            for (int i = 0; i < dirList.length; i++) {
                File f = new File(zip, dirList[i]);
                addToZip(f, zos);
            }
        }
    }

    /**
     * Sets each xpath's value attribute to its FileEntry path, then forces filePaths to relative.
     * The document is saved in the temp root under the flattened full project path, so /work/p.xml
     * is saved as _work_p.xml.
     */
    private static void updateXpathValues(Document doc, ProjectModel project,
            Map xpathMap, File tempFolder) throws Exception {
        Element root = doc.getRootElement();
        Namespace ns = root.getNamespace();

        for (Iterator it = xpathMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            String xpathStr = en.getKey().toString();
            String value = en.getValue().toString();
            setXpathAttributeValue(xpathStr, root, ns, value);
        }
        String xpathStr = "/mg:Template/mg:Configuration/mg:Properties/mg:Attribute[@mg:name='filePaths']";
        String value = "relative";
        setXpathAttributeValue(xpathStr, root, ns, value);
        String projectName = new File(tempFolder, PackageInfo
                .toFileName(project.getFilePath())).getPath();
        XmlWriter.writeXml(projectName, doc, project.preference
                .getEncoding());
    }

    private static void setXpathAttributeValue(String xpathStr, Element root,
            Namespace ns, String value) throws Exception {
        XPath path = XPath.newInstance(xpathStr);
        // The root namespace is registered under its own prefix, so the mg: steps resolve only
        // when the document uses that prefix.
        if (ns != null) path.addNamespace(ns);
        Object node = path.selectSingleNode(root);
        // An xpath that matches nothing, or that matches something other than an element, leaves
        // the document unchanged.
        if (node instanceof Element) {
            Element el = (Element) node;
            Attribute attr = el.getAttribute("value", ns);
            attr.setValue(value);
        }
    }
}
