/*
 * Builds a URLClassLoader over a directory and every .jar or .zip file directly inside it. The
 * loader's parent is the class loader of FunctionFactory, so classes loaded from the directory can
 * use that kernel's types. The directory may be given as a file URL, decoded to a local path, or
 * as a plain path. FunctionFactory is looked up on the first call and kept in a static field for
 * later calls.
 */
package com.selverix.transform.util;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;

public class JarClassLoaders {

    static Class functionFactoryClass;

    public static ClassLoader createClassLoader(String directory)
            throws MalformedURLException {
        File dir;
        // the directory may be given as a file URL or as a plain path
        if (directory.startsWith("file")) {
            URL url = new URL(directory);
            String path = url.getFile();
            try {
                // The URI path decodes escapes, so file:/a%20b gives "/a b", while getFile() would
                // keep "%20".
                String decoded = url.toURI().getPath();
                if (decoded != null) {
                    path = decoded;
                }
            } catch (URISyntaxException e) {
                // not a valid URI (for example unescaped spaces), keep the path as written
            }
            dir = new File(path);
        } else {
            dir = new File(directory);
        }
        FilenameFilter filter = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                if (name.endsWith(".jar") || name.endsWith(".zip")) {
                    return true;
                }
                return false;
            }
        };
        File[] files = dir.listFiles(filter);
        URLClassLoader loader;
        // listFiles returns null when dir is not a readable directory; the loader then covers only
        // the directory URL.
        if (files != null) {
            // Slot 0 holds the directory itself so loose class files are searched before the
            // archives; with two jars the array holds three URLs.
            URL[] urlArray = new URL[files.length + 1];
            urlArray[0] = dir.toURL();
            for (int i = 0; i < files.length; i++) {
                urlArray[i+1] = files[i].toURL();
            }
            if(functionFactoryClass == null)
                functionFactoryClass = classForName("com.selverix.transform.kernel.function.FunctionFactory"); 
            loader = new URLClassLoader(urlArray, functionFactoryClass.getClassLoader() );
        } else {
            URL[] urlArray = new URL[1];
            urlArray[0] = dir.toURL();
            if(functionFactoryClass == null)
                functionFactoryClass = classForName("com.selverix.transform.kernel.function.FunctionFactory");

            loader = new URLClassLoader(urlArray, functionFactoryClass.getClassLoader());
        }
           return loader;
    }
    
    static Class classForName(String name){
        try{
           return Class.forName(name); 
        }catch(ClassNotFoundException e){
            // Rethrown as an unchecked Error so callers need not declare ClassNotFoundException.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
