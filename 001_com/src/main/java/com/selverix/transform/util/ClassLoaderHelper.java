package com.selverix.transform.util;

import com.selverix.framework.environment.EnvironmentClassLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Utility class to create ClassLoader from a given path.
 * TODO HTTP not supported yet
 */
public class ClassLoaderHelper {
	/**
	 * Shared by all callers. Later calls return it whatever classPath is, unless reset is true.
	 */
	private static ClassLoader m_loader;

	public ClassLoaderHelper() {
	}

	public static ClassLoader getClassLoader(String classPath)
			throws MalformedURLException {

		return getClassLoader(classPath, false);

	}

	public static ClassLoader getClassLoader(String classPath, boolean reset)
			throws MalformedURLException {

		if (m_loader == null || reset) {

			//TODO http address need to be downloaded first..., temp-files etc..., 
			if (classPath.startsWith("file:")) {
				// A file URL is reduced to its decoded path part so it can be opened as a File.
				URL url = new URL(classPath);
				classPath = url.getFile();
				try {
					String decoded = url.toURI().getPath();
					if (decoded != null) {
						classPath = decoded;
					}
				} catch (URISyntaxException e) {
					// not a valid URI (for example unescaped spaces), keep the path as written
				}
			}

			File curDir = new File(classPath);
			if (curDir.exists() && curDir.isDirectory()) {

				File[] files = curDir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						name = name.toLowerCase();
						if (name.endsWith(".jar") || name.endsWith(".zip")) {
							return true;
						}
						return false;

					}
				});

				// listFiles gives null when the directory cannot be read. In that case only the
				// directory itself is used.
				if (files != null) {

					// Slot 0 holds the directory itself, followed by every .jar and .zip file in
					// it, matched case-insensitively.
					URL[] urls = new URL[files.length + 1];

					urls[0] = curDir.toURL();
					for (int i = 0; i < files.length; i++) {
						urls[i + 1] = files[i].toURL();
					}

					m_loader =
						new URLClassLoader(
							urls,
							EnvironmentClassLoader
								.getInstance()
								.getLoader());

				} else {

					m_loader =
						new URLClassLoader(
							new URL[] { curDir.toURL()},
							EnvironmentClassLoader
								.getInstance()
								.getLoader());
								
				}

			} else {

				// A path that is not an existing directory falls back to the environment loader
				// itself.
				m_loader =
					EnvironmentClassLoader.getInstance().getLoader();
					
			}

		}

		return m_loader;

	}

}
