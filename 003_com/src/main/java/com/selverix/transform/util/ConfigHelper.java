/*
 * Reads text from a jar entry or from a classpath resource, and writes text to a file, creating
 * its parent folders first. Resources are looked up through a class that is loaded by name on
 * first use and then kept in a static field. Both readers collect the bytes in memory and decode
 * them with the platform default charset; a missing jar entry or resource gives an empty string
 * rather than an error.
 */
package com.selverix.transform.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ConfigHelper {

    /**
     * Null until the first getResourceContent call loads it; later calls reuse the same class.
     */
    static Class functionFactoryClass;

    //perform an inmemory read of stuff off a jarentry
    public static String readJarEntry(File jarFile, String entryName)
            throws FileNotFoundException, IOException {
        // Stays empty when the entry is absent, so the method then returns "".
        StringBuffer sb = new StringBuffer(1024);
        byte[] buf;
        int size = 0;
        JarFile jar = new JarFile(jarFile);
        try {
            JarEntry entry = jar.getJarEntry(entryName);
            if (entry != null) {
                InputStream inputStream = jar.getInputStream(entry);
                ByteArrayOutputStream basw = new ByteArrayOutputStream(1024);
                buf = new byte[1024];
                // Copies 1024-byte chunks until read returns -1 at the end of the entry.
                while ((size = inputStream.read(buf)) != -1) {
                    basw.write(buf, 0, size);
                }
                sb.append(new String(basw.toByteArray()));
                inputStream.close();
            }
        } finally {
            // The finally block closes the jar whether or not reading succeeded.
            jar.close();
        }
        // Leading and trailing whitespace of the entry's text is removed; getResourceContent does
        // not trim.
        return sb.toString().trim();
    }

    /**
     * read all the bytes off a library resource
     */
    public static String getResourceContent(String rsName) throws IOException {
        byte buf[] = new byte[1024];
        int read;
        ByteArrayOutputStream basw = new ByteArrayOutputStream(1024);
        // Class.getResourceAsStream resolves a name without a leading "/" relative to that class's
        // package; a missing resource yields null, which leaves the buffer empty.
        InputStream inputStream = (functionFactoryClass == null ? (functionFactoryClass = classForName("com.selverix.transform.kernel.function.FunctionFactory")) : functionFactoryClass).getResourceAsStream(rsName);

        if (inputStream != null) {
            while ((read = inputStream.read(buf)) != -1) {
                basw.write(buf, 0, read);
            }
            inputStream.close();
        }

        return new String(basw.toByteArray());
    }

    public static File createConfigFile(String filePath, String fileContent)
            throws IOException {
        File configFile = new File(filePath);
        File parentFile = configFile.getParentFile();

        // A bare file name has no parent, so nothing is created for it.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        // FileWriter replaces any existing content of the file.
        BufferedWriter bw = new BufferedWriter(new FileWriter(configFile));

        try {
            bw.write(fileContent);
            bw.flush();
        } finally {
            bw.close();
        }
        return configFile;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so the lazy lookup at 353 needs no
     * extra throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cne) {
            throw new NoClassDefFoundError(cne.getMessage());
        }
    }
}
