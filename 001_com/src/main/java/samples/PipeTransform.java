package samples;

import com.selverix.transform.ConfigurationException;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.TransformException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The PipeTransform shows you how to use MagicGate with pipes.
 * 
 * @exclude
 */
public class PipeTransform {

  private MagicGateTransformFactory mgFactory;

  /**
   * Creates a new PipeTransform.
   */
  public PipeTransform() {
    mgFactory = MagicGateTransformFactory.newInstance();
  }

  /**
   * This method constructs the StreamSource/StreamResults from parsing the
   * given arguments, and then calls
   * {@link #transform(String, String, String, String, String)
   * transform} that takes two xsl templates, an input file and an output file
   * name.
   */
  public void transform(String[] args) throws ConfigurationException,
      TransformException, FileNotFoundException, IOException {
    transform(args[0], args[1], args[2], args[3], args[4]);
  }

  /**
   * Takes two xsl template files, an input xml, an output xml and an
   * indicator of the pipesource object. Then transforms the given xml file
   * using MagicGate.
   * 
   * @param template1
   *          the first xsl template
   * @param template2
   *          the second xsl template
   * @param input
   *          the input xml file
   * @param output
   *          the output xml file
   * @param type
   *          indicator of the pipesource object - DOM, SAX or Stream
   */
  public void transform(String template1, String template2, String input,
      String output, String type) throws ConfigurationException,
      TransformException, FileNotFoundException, IOException {
    // The type is compared ignoring case; a value other than DOM, SAX or STREAM produces no
    // output.
    if ("DOM".equalsIgnoreCase(type)) {
      StreamSource templateSource1 = new StreamSource(new File(template1));
      StreamSource templateSource2 = new StreamSource(new File(template2));
      Source inputSource = new StreamSource(new File(input));
      Result outputResult = new StreamResult(new File(output));

      // The first result is held in memory as a DOM node and fed to the second template.
      DOMResult middleResult = new DOMResult();

      MagicGateTransformer mgTransformer1 = mgFactory
          .newTransformer(templateSource1);
      MagicGateTransformer mgTransformer2 = mgFactory
          .newTransformer(templateSource2);

      mgTransformer1.transform(inputSource, middleResult);
      Node middleNode = middleResult.getNode();

      // A fragment runs the second template once per top-level child; only fragments and elements
      // are passed on.
      if (middleNode instanceof DocumentFragment) {
        NodeList nodeList = middleNode.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
          Source middleSource = new DOMSource(nodeList.item(i));
          // From the second child on, the output file is reopened for appending, so each result
          // follows the previous one instead of replacing it.
          if (i > 0) {
            FileOutputStream appendStream = new FileOutputStream(output, true);
            try {
              mgTransformer2.transform(middleSource, new StreamResult(appendStream));
            } finally {
              appendStream.close();
            }
          } else
            mgTransformer2.transform(middleSource, outputResult);
        }
      } else if (middleNode instanceof Element) {
        Source middleSource = new DOMSource(middleNode);
        mgTransformer2.transform(middleSource, outputResult);
      }
    } else if ("SAX".equalsIgnoreCase(type)) {
      StreamSource templateSource1 = new StreamSource(new File(template1));
      StreamSource templateSource2 = new StreamSource(new File(template2));
      Source inputSource = new StreamSource(new File(input));
      Result outputResult = new StreamResult(new File(output));

      MagicGateTransformer mgTransformer1 = mgFactory
          .newTransformer(templateSource1);
      MagicGateTransformer mgTransformer2 = mgFactory
          .newTransformer(templateSource2);
      // The second transformer's handler receives the first transformer's SAX events directly, so
      // no intermediate document is built.
      mgTransformer2.setResult(outputResult);

      SAXResult middleResult = new SAXResult(mgTransformer2.getHandler());

      mgTransformer1.transform(inputSource, middleResult);
    } else if ("STREAM".equalsIgnoreCase(type)) {
      StreamSource templateSource1 = new StreamSource(new File(template1));
      StreamSource templateSource2 = new StreamSource(new File(template2));
      Source inputSource1 = new StreamSource(new File(input));
      // The intermediate result goes to a file named temp in the working directory, replacing any
      // file of that name, and stays there after the run.
      Result tempResult = new StreamResult(new File("temp"));
      Result outputResult = new StreamResult(new File(output));

      MagicGateTransformer mgTransformer1 = mgFactory
          .newTransformer(templateSource1);
      MagicGateTransformer mgTransformer2 = mgFactory
          .newTransformer(templateSource2);

      mgTransformer1.transform(inputSource1, tempResult);
      // Read back only after the first transform has finished writing it.
      Source inputSource2 = new StreamSource(new File("temp"));
      mgTransformer2.transform(inputSource2, outputResult);
    }
  }

  /**
   * Main method.
   * 
   * @param args
   *          The command line arguments.
   */
  public static void main(String[] args) {
    //parse the command line arguments
    if ( args.length != 5 ) usage();
    else {

      // The timing covers template setup and both transforms.
      long begin = System.currentTimeMillis();

      try {
        new PipeTransform().transform(args);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        System.err.println(ex.getMessage());
      }

      long end = System.currentTimeMillis();
      System.out.println("Total time: " + (end-begin)/(float)1000 + " seconds");
    }
  }

  // print the usage of this example
  private static void usage() {
     System.out.println
         ("Usage: GoXMLTransformSample.bat PipeTransform " +
             "<template1> <template2> <input> <output> <DOM|SAX|STREAM>");
  }
}
