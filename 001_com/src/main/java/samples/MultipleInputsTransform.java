package samples;

import com.selverix.transform.ConfigurationException;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.TransformException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * This example shows you how to transform multiple inputs with MagicGate. The
 * program parses the command line arguments, sets up one MagicGate and transform
 * the inputs with the given template.
 * 
 * @exclude
 */
public class MultipleInputsTransform {

    private MagicGateTransformFactory mgFactory;

    private MagicGateTransformer mgTransformer;

    /**
     * Creates a new MultipleInputsTransform.
     */
    public MultipleInputsTransform() {}

    /**
     * This method constructs the StreamSource/StreamResults from parsing the
     * given arguments, and then calls {@link #transform(String, Map, String)
     * transform} that takes a template, a {@link java.util.Map Map} object and
     * an output filename.
     */
    private void transform(String[] args) throws ConfigurationException,
            TransformException, FileNotFoundException, IOException {
        Map inputMap = new HashMap();

        int last = args.length - 1;
        // After the template come id/input pairs up to the last argument, which is the output;
        // e.g. t id1 in1 id2 in2 out gives i = 1 and 3.
        for (int i = 1; i < last; i += 2) {
            Source inputSource = new StreamSource(new File(args[i + 1]));
            // A repeated id replaces the earlier source.
            inputMap.put(args[i], inputSource);
        }

        transform(args[0], inputMap, args[last]);
    }

    /**
     * Takes a template, a <code>Map</code> object and an output filename,
     * then transform using MagicGate.
     * 
     * @param template
     *            the transform template
     * @param inputMap
     *            the input sources by ID
     * @param output
     *            the output result
     */
    public void transform(String template, Map inputMap, String output)
            throws ConfigurationException, TransformException,
            FileNotFoundException, IOException {
        Result result = new StreamResult(output);

        // The transformer is built from the first call's template and reused; later calls ignore
        // their template argument.
        if (mgTransformer == null) {
            StreamSource templateSource = new StreamSource(new File(template));
            mgFactory = MagicGateTransformFactory.newInstance();
            mgTransformer = mgFactory.newTransformer(templateSource);
            // Marks the end of template setup; main splits setup and transform time at this point.
            templateTime = System.currentTimeMillis();
        }

        mgTransformer.transform(inputMap, result);
    }

    static long begin, templateTime, end;

    /**
     * Main method.
     * 
     * @param args
     *            The command line arguments.
     */
    public static void main(String[] args) {
        int len = args.length;

        // The fewest arguments are a template, one id/input pair and the output.
        if (len < 4) {
            usage();
        } else {
            long begin = System.currentTimeMillis();

            try {
                MultipleInputsTransform mITransform = new MultipleInputsTransform();
                mITransform.transform(args);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.err.println("&&&&&&&&&Exception Occur&&&&&&&&&&&&");
                System.err.println(ex.getMessage());
            }

            long end = System.currentTimeMillis();
            System.out.println("Setup Template time: "
                    + (templateTime - begin) / (float) 1000 + " seconds");
            System.out.println("Transform time: "
                    + (end - templateTime) / (float) 1000 + " seconds");
            System.out.println("Total time cost: " + (end - begin)
                    / (float) 1000 + " seconds");
        }
    }

    // print the usage of this example
    private static void usage() {
        System.out.println("Usage: GoXMLTransformSample.bat "
                + "MultipleInputsTransform "
                + "<template> <id1 input2 id2 input2...> <output>\n");
        System.out.println("id1, id2, ... :  point to subinput ID in template");
    }
}
