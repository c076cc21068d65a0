/*
 * Command-line sample that takes a template, an input and an output path. It compiles the template
 * and transforms the input into a MultiResults built on the output File. It then prints setup,
 * transform and total times. The static templateTime is set inside transform, while begin and end
 * are locals in main.
 */
package samples;

import com.selverix.transform.ConfigurationException;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.MultiResults;
import com.selverix.transform.TransformException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/**
 * Transforms a single target into multiple output files using MultiResults.
 */
public class SingleTargetMultiResults {

    private MagicGateTransformFactory mgFactory = MagicGateTransformFactory.newInstance();


    static long begin;

    /**
     * Set after compilation and read by main to split setup from transform time; stays 0 if
     * compilation fails.
     */
    static long templateTime;

    static long end;

    /**
     * just handle 3 parameter,indicate template,data file,output file
     *
     * @param template template file location
     * @param input    data file location
     * @param output   output file location
     * @throws com.selverix.transform.ConfigurationException
     *
     * @throws com.selverix.transform.TransformException
     *
     * @throws java.io.FileNotFoundException
     *
     * @throws java.io.IOException
     */
    public void transform(String template,
                          String input, String output)
            throws ConfigurationException,
            TransformException, FileNotFoundException, IOException {
        StreamSource templateSource = new StreamSource(new File(template));
        Source inputSource = new StreamSource(new File(input));
        // The output path is wrapped in MultiResults as a File instead of a stream result.
        Result result = new MultiResults(new File(output));
        //make a mg transformer
        MagicGateTransformer mgTransformer = mgFactory.newTransformer(templateSource);
        // Taken after newTransformer returns, so compilation counts as setup time.
        templateTime = System.currentTimeMillis();
        mgTransformer.transform(inputSource, result);
    }

    public static void main(String[] args) {

        // Any argument count other than three only prints usage.
        if (args.length != 3) {
            usage();
        } else {
            long begin = System.currentTimeMillis();
            try {
                new SingleTargetMultiResults().transform(args[0], args[1], args[2]);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.err.println("&&&&&&&&&Exception Occur&&&&&&&&&&&&");
                System.err.println(ex.getMessage());

            }
            long end = System.currentTimeMillis();
            // Milliseconds over 1000 as float: 1500 ms prints 1.5 seconds.
            System.out.println("Setup Template time: " + (SingleTargetMultiResults.templateTime -
                    begin) / (float) 1000 + " seconds");
            System.out.println("Transform time: " + (end -
                    SingleTargetMultiResults.templateTime) / (float) 1000 + " seconds");
            System.out.println("Total time cost: " + (end -
                    begin) / (float) 1000 + " seconds");
        }

    }

    private static void usage() {
        System.out.println("Usage: GoXMLTransformSample.bat SingleTargetMultiResults <template> <input> <output>");
    }

}
