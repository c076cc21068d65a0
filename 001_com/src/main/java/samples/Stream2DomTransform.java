package samples;

import com.selverix.transform.ConfigurationException;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.TransformException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Demonstrates how to transform a document into a DOMResult
 * using MagicGateTransformer and write the resulting nodes to a file.
 *
 */
public class Stream2DomTransform {

    private MagicGateTransformFactory mgFactory = MagicGateTransformFactory.newInstance();

    /**
     * Three arguments must be provided:
     * <1> the template;
     * <2> the input file;
     * <3> the output file;
     *
     * @param args arguments for transform.
     * @throws com.selverix.transform.ConfigurationException
     * @throws com.selverix.transform.TransformException
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public void transform(String[] args)
            throws ConfigurationException,
            TransformException, FileNotFoundException, IOException {
        // args must hold at least three entries. Any after the third are ignored.
        transform(args[0], args[1], args[2]);
    }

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
        //load template,input and make out stream
        StreamSource templateSource = new StreamSource(new File(template));
        Source inputSource = new StreamSource(new File(input));
        //use DOMResult to accept transform output.
        DOMResult outputResult = new DOMResult();
        FileWriter outfileWriter = null;
        try {
            // Opened before the template is compiled, so the output file is created or truncated
            // even when compiling or the transform fails. finally closes it.
            outfileWriter = new FileWriter(output);
            //make and compile a mg transformer
            MagicGateTransformer mgTransformer = mgFactory.newTransformer(templateSource);
            //run the transform process
            mgTransformer.transform(inputSource, outputResult);
            //get the result,here we simulate the snapshot
            Node node = outputResult.getNode();
            // A fragment is written child by child and an Element alone. Any other node, such as a
            // Document, writes nothing.
            if (node instanceof DocumentFragment) {
                NodeList nodeList = node.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // Non-element children, such as text between elements, are skipped by
                    // nodeSnapshot.
                    nodeSnapshot(nodeList.item(i), outfileWriter);
                }
            } else if (node instanceof Element) {
                nodeSnapshot(node, outfileWriter);
            }
            outfileWriter.flush();
        } finally {
            if (outfileWriter != null) {
                outfileWriter.close();
            }
        }
    }

    //use xerces2 to output
    public void nodeSnapshot(Node node, Writer writer) {
        try {
            // A new serializer is made per node. The XML declaration is omitted so that snapshots
            // written one after another carry none. Indent is 4 spaces and lines end with "\n".
            OutputFormat format = new OutputFormat(node.getOwnerDocument());
            format.setOmitXMLDeclaration(true);
            format.setIndenting(true);
            format.setIndent(4);
            format.setLineSeparator("\n");
            XMLSerializer serial = new XMLSerializer(writer, format);
            if (node instanceof Element) {
                serial.serialize((Element) node);
            }
        } catch (Exception ex) {
            // Errors are printed and swallowed, so the remaining nodes are still written.
            ex.printStackTrace();
        }
    }

    public static void main(String[] args) {

        if (args.length != 3) {
            usage();
        } else {
            long begin = System.currentTimeMillis();
            try {
                new Stream2DomTransform().transform(args);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.err.println(ex.getMessage());

            }
            long end = System.currentTimeMillis();
            // Covers the whole run, compile included, in seconds.
            System.out.println("Total time: " + (end -
                    begin) / (float) 1000 + " seconds");
        }

    }

    private static void usage() {
        System.out.println("Usage: GoXMLTransformSample.bat Stream2DomTransform <template> <input> <output>");
    }

}
