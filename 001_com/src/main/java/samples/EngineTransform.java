package samples;

/**
 * EngineTransform runs a transform from the command line with a template, an
 * input and an output.
 * 
 * @exclude
 */
public class EngineTransform extends SimpleTransform {

    /**
     * @param args
     *            The command line arguments.
     */
    public static void main(String[] args) {
        // Needs exactly template, input and output; any other count prints usage and returns
        // without transforming.
        if (args.length != 3) {
            usage();
        } else {
            SimpleTransform.main(args);
        }
    }

    // print the usage of this example
    private static void usage() {
       System.out.println
           ("Usage: GoXMLTransformEngine.bat <template> <input> <output>");
    }
}
