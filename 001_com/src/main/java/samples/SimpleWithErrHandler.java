/*
 * Command-line sample that reads -t, -i, -o, -l and -wo with args4j. It compiles the template
 * once, attaches a SimpleErrHandler, and then runs the transform loop times. Each run writes to a
 * file or to a StringWriter. transform records begin, templateTime and end in fields, and main
 * reads them afterwards to print setup, transform and total times.
 */
package samples;

import com.selverix.transform.ConfigurationException;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.TransformException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.opts.BooleanOption;
import org.kohsuke.args4j.opts.IntOption;
import org.kohsuke.args4j.opts.StringOption;

/**
 * this sample demonstrate how to use ErrorHandler
 * to handle exception raised in template with magicgate.
 *
 */
public class SimpleWithErrHandler {

    private MagicGateTransformFactory mgFactory = MagicGateTransformFactory.newInstance();

    /**
     * main reads these even when transform threw, and any not yet set are still 0.
     */
    private long begin;

    private long templateTime;

    private long end;

    private String template = null;
    private String input = null;
    private String output = null;
    private int loop = 1;
    /**
     * main always overwrites this from -wo, so output goes to files only when -wo is given.
     */
    private boolean writeOut = true;

    private void transform() throws ConfigurationException,
            TransformException, FileNotFoundException, IOException {
        // begin precedes template compilation, so setup time is compile time.
        begin = System.currentTimeMillis();
        StreamSource templateSource = new StreamSource(new File(template));
        Source inputSource = new StreamSource(new File(input));

        //make a mg transformer,compile
        MagicGateTransformer mgTransformer = mgFactory.newTransformer(templateSource);

        templateTime = System.currentTimeMillis();

        //set up the error handler
        SimpleErrHandler seh = new SimpleErrHandler();
        // Set once before the loop, so the same handler serves every run.
        mgTransformer.setErrorHandler(seh);
        //transform
        for (int i = 0; i < loop; i++) {
            //just a simple result ,saving output
            Result result = null;

            if (writeOut) {//write in file
                String outputFile = output;
                // Several runs get one file each, named output plus index: "-o out.xml -l 3"
                // writes out.xml0, out.xml1, out.xml2. A single run uses the name as given.
                if (loop > 1) {
                    outputFile = output + i;
                }
                result = new StreamResult(new File(outputFile));
            } else {//write to memory.
                // In-memory output is dropped after each run, so only transform time is measured.
                result = new StreamResult(new StringWriter());
            }
            mgTransformer.transform(inputSource, result);
        }
        // end follows the last run, so transform time covers all runs together.
        end = System.currentTimeMillis();
    }

    public static void main(String[] args) {
        SimpleWithErrHandler simple = new SimpleWithErrHandler();
        StringOption templateOp = new StringOption("-t");
        StringOption inputOp = new StringOption("-i");
        StringOption outputOp = new StringOption("-o");
        // A loop value of 0 or less runs no transform.
        IntOption loopOp = new IntOption("-l", 1);
        // This option sets writeOut, and its default is false.
        BooleanOption includeTemplateOp = new BooleanOption("-wo", false);
        CmdLineParser parser = new CmdLineParser();
        parser.addOption(templateOp);
        parser.addOption(inputOp);
        parser.addOption(outputOp);
        parser.addOption(loopOp);
        parser.addOption(includeTemplateOp);
        try {
            // A parse error prints the message and usage, then returns before any transform.
            parser.parse(args);
        } catch (CmdLineException e) {
            System.err.println(e.getMessage());
            usage();//print usage
            return;
        }
        simple.template = templateOp.value;
        simple.input = inputOp.value;
        simple.output = outputOp.value;
        simple.loop = loopOp.value;
        simple.writeOut = includeTemplateOp.value;
        // All three paths are required, -o even when -wo is absent.
        if (simple.template == null || simple.input == null || simple.output == null) {
            usage();
            return;
        }
        try {

            simple.transform();
        } catch (Exception ex) {
            // Errors are printed, not rethrown, and timing is still reported.
            ex.printStackTrace();
            System.err.println("&&&&&&&&&Exception Occur&&&&&&&&&&&&");
            System.err.println(ex.getMessage());

        }
        float templateCost = (simple.templateTime -
                simple.begin) / (float) 1000;
        float transCost = (simple.end -
                simple.templateTime) / (float) 1000;
        float totalCost = (simple.end -
                simple.begin) / (float) 1000;
        System.out.println("Setup Template time: " + templateCost + " seconds");
        // transCost is the total over all runs, not a per-run figure.
        System.out.println("Transform time(" + simple.loop + " times): " + transCost + " seconds");
        System.out.println("Total time cost: " + totalCost + " seconds");
    }

    private static void usage() {
        System.out.println("Usage: GoXMLTransformSample.bat SimpleWithErrHandler -t <template> -i <input> -o <output> -l <loop> -wo");
    }
}
