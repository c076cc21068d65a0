package prime.po.impl.runtime;

import org.xml.sax.SAXException;

/**
 * Receives each new namespace prefix binding that the serializer creates.
 */
public interface PrefixCallback {
    /**
     * This will be called whenever the XML serializer creates
     * a new prefix binding.
     */
    void onPrefixMapping(String nsUri, String prefix) throws SAXException;
}
