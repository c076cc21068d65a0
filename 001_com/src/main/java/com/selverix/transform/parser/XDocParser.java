package com.selverix.transform.parser;

import com.selverix.transform.util.xdoc.XDocEncoding;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.InputSource;

/**
 * XDoc Parser.  Decodes the input with the configured XDoc encoding and passes
 * the characters to the content handler.
 */

public class XDocParser extends AbstractDocumentParser
{
   /**
    * Name of this parser.
    */
   public static final String PARSER_NAME = "XDocParser";

   /**
    * Key defined for ENCODING ID.
    */
   private static final String ENCODING_KEY = "ENCODING";

   /**
    * Defines buffer size for processing input stream.
    */
   private static final int BUFFER_SIZE = 9216;

   private XDocParser()
   {
   }

   /**
    * Creates an <code>XDocParser</code> instance.
    *
    * @return a <code>XDocParser</code> instance.
    */
   public static XDocParser create()
   {
      return new XDocParser();
   }

   /**
    * Gets this parser name.
    *
    * @return string that is the name of this parser.
    */
   @Override
   public String getParserName()
   {
      return PARSER_NAME;
   }

   /**
    * 	@see AbstractDocumentParser#parseImpl(InputSource)
    */
   @Override
   public void parseImpl(InputSource input) throws IOException, ParserException
   {
      // ENCODING must hold an integer. A missing or non-numeric value throws NumberFormatException
      // here, outside the try, so it is not wrapped in ParserException.
      String encodingValue = (String) properties.get(ENCODING_KEY);
      int encodingMode = Integer.parseInt(encodingValue);

      // Any other handler receives no events at all, not even endDocument.
      if (super.contentHandler instanceof com.selverix.transform.kernel.input.InputHandler) {
         //the XDoc content is only delivered to an input transform handler
         try {
            startElement("XDocRoot");
            startElement("XDocContent");

            //open inputstream and process encoding
            InputStream is = this.openInputStream(input);
            int read = -1;
            byte[] buffer = new byte[BUFFER_SIZE];

            try {
               // Each chunk is decoded on its own, so chunk boundaries fall wherever read returns;
               // the loop ends at end of stream (-1).
               while ((read = is.read(buffer)) > 0) {
                  //将读进来的数据进行 XDoc 编码解析，data 里面就是真实的数据了。
                  byte[] data = XDocEncoding.processEncoding(encodingMode, buffer, 0, read);

                  // Decoded bytes are read as US-ASCII, so bytes above 127 become replacement
                  // characters.
                  String s = new String(data, "US-ASCII");
                  super.contentHandler.characters(s.toCharArray(), 0, s.toCharArray().length);
               }
            }
            finally {
               is.close();
            }

            this.endElement("XDocContent");
            this.endElement("XDocRoot");
            super.contentHandler.endDocument();
         }
         catch (Exception e) {
            // All failures, including I/O and handler errors, surface as ParserException with the
            // cause kept.
            throw new ParserException(e.getMessage(), e);
         }
      }
   }

   /**
    * Opens input stream.
    *
    * @param isrc an <code>InputSource</code> to read from
    * @return an <code>InputStream</code> to read data from
    * @throws IOException if an error occurred
    */
   private InputStream openInputStream(InputSource isrc) throws IOException
   {
      InputStream in = null;

      // The byte stream is preferred, then the system ID; a character stream is rejected because
      // decoding works on raw bytes.
      if (isrc.getByteStream() != null) {
         in = isrc.getByteStream();
      }
      else {
         Reader rd = isrc.getCharacterStream();
         if (rd != null) {
            // won't support character streams
            try {
               rd.close();
            }
            catch (Exception e) {
               System.out.println(e.getMessage());
            }

            throw new IOException("Character stream not supported by the XDoc data format.");

         }
         else {
            if (isrc.getSystemId() == null) {
               throw new IOException("Can't find data in inputSource");
            }
            String systemID = ParserHelper.getSystemID(isrc.getSystemId());
            try {
               // The system ID is tried as a URL first and, if it is malformed, as a file path.
               java.net.URL url = new java.net.URL(systemID);
               in = url.openStream();

            }
            catch (java.net.MalformedURLException me) {
               in = new FileInputStream(systemID);
            }
         }

      }

      return in;

   }

   /**
    * A utility method to cut down on code to start an element.
    *
    * @param name name of the element
    * @throws Exception anything the provided <code>ContentHandler</code> throws
    */
   private void startElement(String name) throws Exception
   {
      // Attributes are passed as null, so the handler must accept a null Attributes argument.
      super.contentHandler.startElement(null, name, name, null);
   }

   /**
    * A utility method to cut down on code to end an element.
    *
    * @param name name of the element
    * @throws Exception anything the provided <code>ContentHandler</code> throws
    */
   private void endElement(String name) throws Exception
   {
      super.contentHandler.endElement(null, name, name);
   }
}
