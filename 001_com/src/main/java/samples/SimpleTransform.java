package samples;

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
 * A simple sample on how to use magicgate to transform
 * the simplest way.
 * for example,a.xml is the template,b.dat is input file,
 * c.xml is output file.
 * standalone mode launch : SimpleTransform a.xml b.dat c.xml
 */

public class SimpleTransform {

    private MagicGateTransformFactory mgFactory = MagicGateTransformFactory.newInstance();


    static long begin;

    static long templateTime;

    static long end;

    /**
     * just handle 3 parameter,indicate template,data file,output file
     *
     * @param template template file location
     * @param input    data file location
     * @param output   output file location
     * @throws ConfigurationException
     * @throws TransformException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void transform(String template,
                          String input, String output)
            throws ConfigurationException,
            TransformException, FileNotFoundException, IOException {
        StreamSource templateSource = new StreamSource(new File(template));
        Source inputSource = new StreamSource(new File(input));
        // The output is passed as a String, so StreamResult takes it as a system id rather than a
        // File.
        Result result = new StreamResult(output);
        //make a mg transformer
        MagicGateTransformer mgTransformer = mgFactory.newTransformer(templateSource);
        // Taken after the template is compiled, so the setup time covers compiling and the
        // transform time covers only the run.
        templateTime = System.currentTimeMillis();
        mgTransformer.transform(inputSource, result);
    }

    public static void main(String[] args) {

        if (args.length != 3) {
            usage();
        } else {
            // This local begin, not the static field, starts all three timings.
            long begin = System.currentTimeMillis();
            try {
                new SimpleTransform().transform(args[0], args[1], args[2]);
            } catch (TransformException te) {
                System.err.println("&&&&&&&&&Transform Exception Occur&&&&&&&&&&&&");
                // A TransformException also carries an error level, printed before its message.
                System.err.println(te.getErrorLevel() + ":" + te.getMessage());
            } catch (Exception ex) {
                System.err.println("&&&&&&&&&Exception Occur&&&&&&&&&&&&");
                System.err.println(ex.getMessage());
            }
            long end = System.currentTimeMillis();
            // Millisecond differences are divided by 1000, so 1500 ms prints as 1.5 seconds. The
            // timings are printed even after an exception.
            System.out.println("Setup Template time: " + (SimpleTransform.templateTime -
                    begin) / (float) 1000 + " seconds");
            System.out.println("Transform time: " + (end -
                    SimpleTransform.templateTime) / (float) 1000 + " seconds");
            System.out.println("Total time cost: " + (end -
                    begin) / (float) 1000 + " seconds");
        }

    }

    private static void usage() {
        System.out.println("Usage: GoXMLTransformSample.bat SimpleTransform <template> <input> <output>");
    }

}
