package samples;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.framework.compliance.LicenseLoader;
import com.selverix.transform.ConfigurationException;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.TransformException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * MultipleThreadsTransform shows you how to do transformations with multiple threads using the MagicGate package
 * The program parses the command line arguments,and starts a new thread executing the transform processing.
 */
public class MultipleThreadsTransform {
	private static final String PROP_LIC_FILE= "datatransform.license.file";
	private static final String PROP_REPEAT= "datatransform.mtt.repeat";

	private MagicGateTransformFactory mgFactory;

	/**
	 * Creates a new MultipleThreadsTransform.
	 */
	public MultipleThreadsTransform() {
		mgFactory = MagicGateTransformFactory.newInstance();
	}

	/**
	 * This method starts one transform thread for each group of four arguments,
	 * repeated as often as the repeat property says.
	 * 
	 * @param args   The command line arguments.
	 */
	public  void transform(String[] args){

		try{
		    // License file comes from the datatransform.license.file property, by default
		    // ContentServicesLicense.txt in the working directory; the finally block runs whether
		    // or not this throws.
		    mgFactory.setLicenseFile( new File(System.getProperty(PROP_LIC_FILE,"ContentServicesLicense.txt")) );

		}finally{
			System.out.println(LicenseLoader.x());
		}
		String dup;
		// Repeat count comes from datatransform.mtt.repeat, by default 1; a non-number throws
		// NumberFormatException.
		int repeat = Integer.parseInt(System.getProperty(PROP_REPEAT,"1"));

		for(int r = 0; r<repeat; r++){
			dup = "";
			// Later rounds suffix names and output paths, e.g. round r = 1 turns out.xml into
			// out.xml(2), so threads do not share a file.
			if(r>0) dup = "("+(r+1)+")";
                        int i=0;
			while( i < args.length ) {
				// Drops the first character, the leading "-" of the thread argument.
				String name = args[i].substring(1)+dup ;
				String template = args[++i];
				String input = args[++i];
				String output = args[++i] + dup;
				// Threads are started and not joined, so transform returns while they may still be
				// running.
				new TransformThread(name, template, input, output).start();
				i++;
			}
		}
	}

    /**
     * Main method.
     * 
     * @param args   The command line arguments.
     */
	public static void main(String[] args) {
		// Optional debug configuration; a failure to read it is printed and startup continues.
		String debug = System.getProperty("debug.config");
		if(debug!=null){
			try{
				Debug.getInstance().readConfigFile(debug);
			}catch(Exception e){e.printStackTrace();}
		}

		//parse the command line arguments
		if( args.length == 0 || args.length % 4 != 0 ) usage();
		else{
			try{
				new MultipleThreadsTransform().transform(args);
			}catch (Exception ex){
				ex.printStackTrace();
				System.err.println(ex.getMessage());
			}
			System.currentTimeMillis();
		}
	}

	// print the usage of this example
	private static void usage() {
		System.out.println("Usage: GoXMLTransformSample.bat MultipleThreadsTransform " +
						   "[-<thread name> <template> <input> <output>] " +
						   "[-<thread name> <template> <input> <output>]...");
	}

	/**
	 * Inner class, so every thread builds its transformer from the outer instance's shared
	 * factory.
	 */
	class TransformThread extends Thread {
		String thread_name, template, input, output;

		TransformThread(String name, String template, String input, String output) {
			thread_name = name;
			this.template = template;
			this.input = input;
			this.output = output;
		}

		public void run() {
			try{
				transform();
			}catch (Exception ex){ ex.printStackTrace(); }
		}
		
		public void transform() 
			throws ConfigurationException, TransformException, FileNotFoundException, IOException {
		
			long begin = System.currentTimeMillis();
			
			// Obtain input/parameters:
			StreamSource templateSource = new StreamSource(new File(template));
			Source inputSource = new StreamSource(new File(input));
			Result result = new StreamResult(new File(output));
			
			/* Each thread creates its own MagicGateTransformer from the shared factory. */
			MagicGateTransformer mgTransformer = mgFactory.newTransformer(templateSource);
		
			System.out.println( "Starting test " + thread_name);
			mgTransformer.transform(inputSource, result);

			long end = System.currentTimeMillis();
			System.out.println("Thread<" + thread_name + "> transform time: " +
				   (end-begin)/(float)1000 + " seconds");
		}
	}
}
