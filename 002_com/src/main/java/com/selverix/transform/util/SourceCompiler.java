package com.selverix.transform.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Compiles the Java sources of a folder for the designer's custom functions. Compiler messages go
 * to System.err, which the caller captures.
 */
public class SourceCompiler {

	/**
	 * Compiles every .java file of sourceDir into targetDir, with the running classpath.
	 *
	 * @throws Exception when no compiler is available or the sources do not compile
	 */
	public static void compile(String sourceDir, String targetDir) throws Exception {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null)
			throw new Exception("No Java compiler is available in this runtime");
		List arguments = new ArrayList();
		arguments.add("-d");
		arguments.add(targetDir);
		arguments.add("-classpath");
		arguments.add(System.getProperty("java.class.path"));
		File[] files = new File(sourceDir).listFiles();
		for (int n = 0; files != null && n < files.length; n++) {
			if (files[n].getName().endsWith(".java"))
				arguments.add(files[n].getPath());
		}
		int result = compiler.run(null, null, System.err, (String[]) arguments.toArray(new String[arguments.size()]));
		if (result != 0)
			throw new Exception("Compilation of " + sourceDir + " failed");
	}
}
