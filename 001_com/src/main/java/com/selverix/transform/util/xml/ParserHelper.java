/*
 * Static helpers for SAX parsing: getting a reader, opening the data behind an InputSource,
 * resolving system IDs and running schema validation. getXMLReader asks XmlReaderUtil for a reader
 * and only logs when it is not the Xerces parser. The two open methods look at the InputSource in
 * a fixed order and fall back from URL to file path. Both validateXML overloads turn on validation
 * features, send errors through a SAX adapter around the caller's ErrorHandler and parse only to
 * validate.
 */
package com.selverix.transform.util.xml;

import com.selverix.framework.util.xml.XmlReaderUtil;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.parser.SaxErrorHandlerAdapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * @preserve
 * <p>Title: ParserHelper</p>
 */
public class ParserHelper {
    
    /**
     * Class name compared with the loaded reader's class to find out whether Xerces was loaded.
     */
    private static final String DEFAULT_SAX_DRIVER = "org.apache.xerces.parsers.SAXParser";
    
    /**
     * 取得XMLReader
     * @return XMLReader
     * @throws SAXException
     */
    public static XMLReader getXMLReader() throws SAXException {
        XMLReader parser = XmlReaderUtil.newXMLReader();
        
        // determine if we have actually loaded the Xerces XML parser.
        if (!parser.getClass().getName().equals(DEFAULT_SAX_DRIVER)) {
            // The other reader is still returned; if it does not know the Apache schema feature,
            // setFeature in validateXML may throw SAXNotRecognizedException.
            LoggerFactory.getLogger().warn("Could not load Xerces XML parser.");
            LoggerFactory.getLogger().info("Loaded JAXP default XML parser instead.");
        }
        
        return parser;
    }
    
    public static BufferedReader getReaderFromInputSource(InputSource inputSource) throws IOException {
        BufferedReader reader = null;
        // Order: character stream first, then byte stream, then system ID; the character stream is
        // wrapped and returned at once.
        if (inputSource.getCharacterStream() != null) {
            return new BufferedReader(inputSource.getCharacterStream());
        } else if (inputSource.getByteStream() != null) {
            // No charset is passed, so the platform default is used and the InputSource's encoding
            // is not consulted.
            reader = new BufferedReader(new InputStreamReader(inputSource.getByteStream()));
        } else if (inputSource.getSystemId() != null) {
            String systemID = getSystemID(inputSource.getSystemId());
            try{
                URL url = new URL(systemID);
                reader = new BufferedReader(new InputStreamReader(url.openStream()));
            }catch(MalformedURLException mue){
                reader = new BufferedReader(new FileReader(systemID));
            }
        } else {
            throw new IOException ("Can't find data in inputSource");
        }
        
        return reader;
    }
    
    public static InputStream getInputStreamFromInputSource(InputSource inputSource) throws IOException {
        InputStream is = null;
        // Unlike the reader variant, a character stream is not used here; only a byte stream or a
        // system ID can supply the data.
        if (inputSource.getByteStream() != null) {
            is = inputSource.getByteStream();
        } else if (inputSource.getSystemId() != null) {
            String systemID = getSystemID(inputSource.getSystemId());
            try{
                URL url = new URL(systemID);
                is = url.openStream();
            }catch(MalformedURLException mue){
                is =new FileInputStream(systemID);
            }
        } else {
            throw new IOException ("Can't find data in inputSource");
        }
        return is;
    }
    
    public static String getSystemID(String path) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        // Null or blank paths give null before resolution is handed to XmlReaderUtil with
        // FunctionFactory's class loader.
        return XmlReaderUtil.getSystemID(path, FunctionFactory.class.getClassLoader());
    }
    
    /**
     * 檢查指定的InputSource是否已超過能力設定所定義的處理上限
     * @param inputSource 檔案內容,一般為Document物件或表單欄位值
     * @return 目前一律傳回false
     */
    public static boolean checkExceedInputSize(InputSource inputSource){
    	return false;
    }
    
    /**
     * 檢查指定的檔案內容是否符合指定的Schema規範
     * @param systemId 挑起Schema驗證的檔案位置
     * @param errorHandler 錯誤訊息處理物件
     * @throws SAXException Parse XML錯誤
     * @throws IOException 開啟XML錯誤,通常是XML中的URL無法訪問
     */
    public static void validateXML(String systemId, ErrorHandler errorHandler) throws SAXException, IOException {
        XMLReader xmlReader = getXMLReader();
        // Parse errors go through the adapter to the caller's handler; with validation on, SAX
        // reports validity errors through error().
        xmlReader.setErrorHandler(new SaxErrorHandlerAdapter(errorHandler));
        
        // Features have to be set before parse; namespace support with prefixes reported is turned
        // on along with validation.
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
        xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        xmlReader.setFeature("http://xml.org/sax/features/validation", true);
        // Adds XML Schema validation on top of the general validation feature.
        xmlReader.setFeature("http://apache.org/xml/features/validation/schema", true);

        // No content handler is set, so parsing only checks the document and builds nothing.
        xmlReader.parse(systemId);
    }
    
    /**
     * 檢查指定的檔案內容是否符合指定的Schema規範
     * @param input 檔案內容,一般為Document物件或表單欄位值
     * @param errorHandler 錯誤訊息處理物件
     * @throws SAXException Parse XML錯誤
     * @throws IOException 開啟XML錯誤
     */
    public static void validateXML(InputSource input, ErrorHandler errorHandler) throws SAXException, IOException {
        // Same setup as the system ID overload, but the data comes straight from the InputSource.
        XMLReader xmlReader = getXMLReader();
        xmlReader.setErrorHandler(new SaxErrorHandlerAdapter(errorHandler));
        
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
        xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        xmlReader.setFeature("http://xml.org/sax/features/validation", true);
        xmlReader.setFeature("http://apache.org/xml/features/validation/schema", true);

        // As in the other overload, the parse is run only for its validation result.
        xmlReader.parse(input);
    }

}
