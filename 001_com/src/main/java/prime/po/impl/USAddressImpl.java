/*
 * Holds a US mailing address (name, street, city, state, a decimal zip and an optional country)
 * and converts it to and from XML. Serializing writes country as an attribute and the other five
 * fields as child elements in a fixed order, each through the XMLSerializer passed in.
 * Unmarshalling runs through the inner Unmarshaller, a state machine driven by enter/leave/text
 * callbacks that writes each parsed value straight into the enclosing object's fields.
 * createRawValidator builds a validator from a schema grammar kept in a static field after its
 * first load.
 */
package prime.po.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.math.BigDecimal;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import prime.po.USAddress;
import prime.po.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import prime.po.impl.runtime.UnmarshallableObject;
import prime.po.impl.runtime.UnmarshallingContext;
import prime.po.impl.runtime.UnmarshallingEventHandler;
import prime.po.impl.runtime.Util;
import prime.po.impl.runtime.ValidatableObject;
import prime.po.impl.runtime.XMLSerializable;
import prime.po.impl.runtime.XMLSerializer;

public class USAddressImpl implements USAddress, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    protected String _State;
    /**
     * Filled by parsing the element text as an xsd:decimal after whitespace collapse, and printed
     * back with DatatypeConverter.printDecimal.
     */
    protected BigDecimal _Zip;
    protected String _Country;
    protected String _City;
    protected String _Street;
    protected String _Name;
    public final static Class version = (prime.po.impl.JAXBVersion.class);
    /**
     * Shared by every instance and loaded lazily on the first createRawValidator call, then
     * reused.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (prime.po.USAddress.class);
    }

    public String getState() {
        return _State;
    }

    public void setState(String value) {
        _State = value;
    }

    public BigDecimal getZip() {
        return _Zip;
    }

    public void setZip(BigDecimal value) {
        _Zip = value;
    }

    public String getCountry() {
        return _Country;
    }

    public void setCountry(String value) {
        _Country = value;
    }

    public String getCity() {
        return _City;
    }

    public void setCity(String value) {
        _City = value;
    }

    public String getStreet() {
        return _Street;
    }

    public void setStreet(String value) {
        _Street = value;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    /**
     * Each call returns a fresh handler bound to this object, so parsed values land in this
     * instance's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Every child element follows the same sequence of start, end of namespace declarations,
        // end of attributes, text, then end, because these elements carry no attributes or
        // declarations of their own.
        context.startElement("", "name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure goes to Util along with this object and the context instead of
            // propagating, so writing carries on with the next element.
            context.text(_Name, "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "street");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Street, "Street");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "city");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_City, "City");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "state");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_State, "State");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "zip");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // The BigDecimal is turned into its lexical decimal form before being handed to the
            // serializer as text.
            context.text(DatatypeConverter.printDecimal(_Zip), "Zip");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Called separately from serializeBody so the attribute can be written on the start tag of the
     * element that contains the address.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Country is optional, so a null value writes no attribute at all, whereas the five body
        // elements are written on every call.
        if (_Country!= null) {
            context.startAttribute("", "country");
            try {
                context.text(_Country, "Country");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Nothing to declare, since every element and attribute here uses the empty namespace URI.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (prime.po.USAddress.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only once; later calls reuse the cached fragment and just
        // wrap it in a new declaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // States: 0-2 optional "country" attribute; then elements name (3-5),
    // street (6-8), city (9-11), state (12-14), zip (15-17); 18 is final.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            // Starts in state 0, where the optional country attribute is checked.
            super(context, "-------------------");
        }

        /**
         * Lets a caller begin partway through the sequence by overriding the state that the other
         * constructor set.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing address object whose fields this handler fills.
         */
        public Object owner() {
            return (USAddressImpl.this);
        }

        /**
         * Dispatches on the current state; a matching start tag pushes its attributes, moves to
         * the state that expects that element's text, and returns. Any other state and tag pair
         * leaves the loop and goes to the superclass handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attributes)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // When the first event arrives in state 0, country is looked up among the
                        // attributes already held by the context. If found, it is consumed so it
                        // is not seen again and then stored. Either way the state becomes 3 and
                        // continue dispatches the same event again, so the name start tag is still
                        // matched.
                        attIdx = context.getAttribute("", "country");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        // The == tests compare references, so they match only when the context
                        // supplies names as the same interned String instances as these literals.
                        if (("name" == ___local)&&("" == ___uri)) {
                            // Each push here is paired with the popAttributes in leaveElement for
                            // the same element's end tag.
                            context.pushAttributes(attributes, true);
                            state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        if (("street" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attributes, true);
                            state = 7;
                            return ;
                        }
                        break;
                    case  9 :
                        if (("city" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attributes, true);
                            state = 10;
                            return ;
                        }
                        break;
                    case  12 :
                        if (("state" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attributes, true);
                            state = 13;
                            return ;
                        }
                        break;
                    case  15 :
                        if (("zip" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attributes, true);
                            state = 16;
                            return ;
                        }
                        break;
                    case  18 :
                        // All five elements have been read, so this start tag belongs to whatever
                        // follows the address and is passed back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attributes);
                        return ;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, attributes);
        }

        /**
         * Collapses runs of whitespace and trims the ends before storing, e.g. "  US   West "
         * becomes "US West".
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Country = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * End tags move from the state after an element's text to the state that waits for the
         * next element; for example, the name end tag in state 5 leads to state 6, which waits for
         * street.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // The same country lookup as in enterElement, so the optional attribute is
                        // handled whichever event comes first.
                        attIdx = context.getAttribute("", "country");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  5 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  8 :
                        if (("street" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  11 :
                        if (("city" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  14 :
                        if (("state" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    case  17 :
                        if (("zip" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 18;
                            return ;
                        }
                        break;
                    case  18 :
                        // After the zip end tag the state is 18, so a further end tag closes the
                        // parent element and is passed back to the parent handler.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        // A country attribute event moves to state 1, so the next text callback
                        // fills _Country and the matching leaveAttribute closes it from state 2.
                        if (("country" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        // Any other attribute means country is absent; the state becomes 3 and the
                        // retry matches no case, so the superclass receives the event.
                        state = 3;
                        continue;
                    case  18 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "country");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2 :
                        // Closing country in state 2 returns to state 3, ready for the name
                        // element.
                        if (("country" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  18 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in each state that follows a start tag is stored by one eatText method and moves
         * the state to the one that expects the end tag. The mapping is state 1 to country, 4 to
         * name, 7 to street, 10 to city, 13 to state and 16 to zip.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "country");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText1(v);
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  4 :
                            eatText6(value);
                            state = 5;
                            return ;
                        case  7 :
                            eatText3(value);
                            state = 8;
                            return ;
                        case  10 :
                            eatText2(value);
                            state = 11;
                            return ;
                        case  13 :
                            eatText4(value);
                            state = 14;
                            return ;
                        case  16 :
                            eatText5(value);
                            state = 17;
                            return ;
                        case  18 :
                            // Text after the address is complete is passed back to the parent
                            // handler.
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException ___e) {
                // A RuntimeException thrown while handling text is passed, with the text, to
                // handleUnexpectedTextException instead of leaving this method.
                handleUnexpectedTextException(value, ___e);
            }
        }

        private void eatText2(String value)
            throws SAXException
        {
            try {
                // City text is stored exactly as received, with no whitespace collapse, unlike
                // country and zip.
                _City = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(String value)
            throws SAXException
        {
            try {
                _Street = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText4(String value)
            throws SAXException
        {
            try {
                // Stored as received, so surrounding whitespace in the state element stays in the
                // field.
                _State = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText5(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, e.g. " 02134 " becomes "02134" and
                // parses to a BigDecimal of 2134, so a leading zero is not kept in the value. Text
                // that is not a decimal raises an exception that goes to
                // handleParseConversionException, and _Zip keeps its previous value.
                _Zip = DatatypeConverter.parseDecimal(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText6(String value)
            throws SAXException
        {
            try {
                // Name text is stored unchanged, like street, city and state.
                _Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
