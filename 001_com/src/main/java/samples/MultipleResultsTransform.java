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
 * This example shows you how to output to multiple results with MagicGate. The
 * program parses the command line arguments, sets up one MagicGate and
 * transform the xml with given xsl template.
 * 
 * @exclude
 */
public class MultipleResultsTransform {

    private MagicGateTransformFactory mgFactory;

    /**
     * Creates a new MultipleResultsTransform.
     */
    public MultipleResultsTransform() {}

    /**
     * This method constructs the StreamSource/StreamResults from parsing the
     * given arguments, and then calls {@link #transform(String, String, Map)
     * transform} that takes a template, an input filename and a
     * {@link java.util.Map Map} object.
     */
    private void transform(String[] args) throws ConfigurationException,
            TransformException, FileNotFoundException, IOException {
        Map outputMap = new HashMap();

        // After template and input come id/output pairs, e.g. t in 1 a.xml 2 b.xml maps "1" to
        // a.xml and "2" to b.xml; a repeated id replaces the earlier result.
        for (int i = 2; i + 1 < args.length; i += 2) {
            Result outputResult = new StreamResult(new File(args[i + 1]));
            outputMap.put(args[i], outputResult);
        }

        transform(args[0], args[1], outputMap);
    }

    /**
     * Takes a template, an input filename and a <code>Map</code> object,
     * then transform using MagicGate.
     * 
     * @param template
     *            the transform template
     * @param input
     *            the input source
     * @param outputMap
     *            A <code>Map</code> object, which including the a set of
     *            String key => Result pairs. For example, {"1" => ResultObject1,
     *            "2" => ResultObject2 } It's something like {"1",
     *            "foo1.xml", "2", "foo2.xml"}
     */
    public void transform(String template, String input, Map outputMap)
            throws ConfigurationException, TransformException,
            FileNotFoundException, IOException {
        StreamSource templateSource = new StreamSource(new File(template));
        Source inputSource = new StreamSource(new File(input));
        // A new factory and transformer are created on every call; nothing is reused between
        // calls.
        mgFactory = MagicGateTransformFactory.newInstance();
        MagicGateTransformer mgTransformer = mgFactory.
            newTransformer(templateSource);

        // Taken after the template is compiled, so main splits setup time from transform time
        // here.
        templateTime = System.currentTimeMillis();

        mgTransformer.transform(inputSource, outputMap);
    }

    static long begin, templateTime, end;

    /**
     * Main method.
     * 
     * @param args
     *            The command line arguments.
     */
    public static void main(String[] args) {
        // The fewest arguments are template, input and one id/output pair.
        if (args.length < 4) {
            usage();
        } else {
            long begin = System.currentTimeMillis();

            try {
                new MultipleResultsTransform().transform(args);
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
                + "MultipleResultsTransform "
                + "<template> <input> <id1 output1 id2 output2 ...>\n");
        System.out.println("id1, id2, ... :  point to Target ID in template");
    }
}
