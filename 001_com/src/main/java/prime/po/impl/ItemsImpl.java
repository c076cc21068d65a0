/*
 * Maps a list of purchase-order items to and from XML through the prime.po.impl.runtime serializer
 * and a SAX-style unmarshalling context. ItemsImpl owns the list of ItemTypeImpl records. On
 * output, serializeBody wraps each record in an "item" element and lets the record write its own
 * partNum attribute and child elements. On input, the outer Unmarshaller state machine adds a new
 * ItemTypeImpl to the list when an item's partNum attribute arrives, and passes events to that
 * record's own state machine. The record's machine then reads partNum, productName, quantity,
 * USPrice and the optional comment and shipDate, in that fixed order, before control returns to
 * the outer machine.
 */
package prime.po.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.List;

public class ItemsImpl
    implements prime.po.Items, com.sun.xml.bind.JAXBObject, prime.po.impl.runtime.UnmarshallableObject, prime.po.impl.runtime.XMLSerializable, prime.po.impl.runtime.ValidatableObject
{

    /**
     * Backing store for getItem. It wraps an ArrayList, and serializeBody casts every element to
     * JAXBObject, so anything added here must be a JAXB object (in practice an ItemTypeImpl) or
     * serialization throws ClassCastException.
     */
    protected com.sun.xml.bind.util.ListImpl _Item;
    public final static Class version = (prime.po.impl.JAXBVersion.class);

    /**
     * Grammar shared by every ItemsImpl instance. It is built on the first createRawValidator call
     * and then reused.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return prime.po.Items.class;
    }

    public ItemsImpl() {
        _Item = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    }

    /**
     * Returns the live list rather than a copy, so items a caller adds or removes here are exactly
     * what serializeBody writes next time.
     */
    public List getItem() {
        return _Item;
    }

    public prime.po.impl.runtime.UnmarshallingEventHandler createUnmarshaller(prime.po.impl.runtime.UnmarshallingContext context) {
        return new ItemsImpl.Unmarshaller(context);
    }

    /**
     * Writes one "item" element per list entry, in list order. An empty list writes nothing, and
     * the loop ends when idx reaches the size read once at the start.
     */
    public void serializeBody(prime.po.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        {
            int idx = 0;
            final int len = _Item.size();
            do {
                if (idx == len) {
                    break;
                }
                // The child's namespace URIs, then its attributes, then its body must be emitted
                // in this order, because the serializer needs namespace declarations and
                // attributes closed before element content starts.
                context.startElement("", "item");
                // idx_1 and idx_2 are throwaway copies, so their increments do not move idx. With
                // two items, the URI, attribute and body calls for the first all read index 0, and
                // only the get(idx++) in the body call moves idx to 1.
                int idx_1 = idx;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Item.get(idx_1++)), "Item");
                context.endNamespaceDecls();
                int idx_2 = idx;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Item.get(idx_2++)), "Item");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Item.get(idx++)), "Item");
                context.endElement();
            } while (true);
        }
    }

    /**
     * The Items element itself has no attributes, because each item's partNum goes on its own item
     * element inside serializeBody. This loop only steps through the list and emits nothing.
     */
    public void serializeAttributes(prime.po.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        {
            int idx = 0;
            final int len = _Item.size();
            do {
                if (idx == len) {
                    break;
                }
                idx += 1;
            } while (true);
        }
    }

    /**
     * Contributes no namespace URIs for the same reason; the loop walks the list without writing
     * anything.
     */
    public void serializeURIs(prime.po.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        {
            int idx = 0;
            final int len = _Item.size();
            do {
                if (idx == len) {
                    break;
                }
                idx += 1;
            } while (true);
        }
    }

    public Class getPrimaryInterface() {
        return prime.po.Items.class;
    }

    /**
     * Builds a validator over the cached grammar. Only the first call deserializes the schema;
     * later calls wrap the same Grammar in a new REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine for the Items content. State 0 expects the first item element. State 1 is
     * inside an item start tag, waiting for its partNum. State 2 waits for the closing item tag
     * after the child record finished. State 3 follows a complete item and accepts either another
     * item or hands control back to the parent.
     */
    public class Unmarshaller
        extends prime.po.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(prime.po.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing at a given state instead of 0.
         */
        protected Unmarshaller(prime.po.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return prime.po.impl.ItemsImpl.this;
        }

        /**
         * Names are compared with == rather than equals, so this relies on the context passing
         * interned strings; an equal but distinct String would not match.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    if (("item" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    {
                        // Inside an item start tag, the partNum attribute is consumed from the
                        // pushed attribute set, and the same event is then re-sent to whichever
                        // handler the context now reports as current, so the new item record sees
                        // it.
                        int idx = context.getAttribute("", "partNum");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                    }
                    break;
                // After a finished item, another item start tag loops back to state 1. Any other
                // element ends the list and is replayed to the parent handler.
                case  3 :
                    if (("item" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Events that no state accepts fall to the base class. This includes anything but an
            // item element in state 0, so at least one item must be seen before this handler
            // returns control on its own.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Closing tags are handled per state: in state 1 they go to the item record's handler, in
         * state 2 they close the item, and in state 3 they belong to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  1 :
                    {
                        int idx = context.getAttribute("", "partNum");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                    }
                    break;
                // Reached once the child record has handed control back. Matching the item end tag
                // pops the attribute set pushed in state 0 or 3.
                case  2 :
                    if (("item" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                // A closing tag after a complete item is the parent's, such as the end of the
                // Items element, so it is replayed upward.
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  1 :
                    if (("partNum" == ___local)&&("" == ___uri)) {
                        // Creates a new ItemTypeImpl, appends it to _Item before its contents are
                        // parsed, and makes its unmarshaller current. The 2 is the state in which
                        // this handler later waits for the closing item tag.
                        _Item.add(((prime.po.impl.ItemsImpl.ItemTypeImpl) spawnChildFromEnterAttribute(prime.po.impl.ItemsImpl.ItemTypeImpl.class, 2, ___uri, ___local, ___qname)));
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors leaveElement: in state 1 the event is forwarded to the item's handler after
         * consuming partNum, and in state 3 it is replayed to the parent.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  1 :
                    {
                        int idx = context.getAttribute("", "partNum");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is only passed along in state 1, and only if partNum is still pending. In states 0
         * and 2, text such as whitespace between tags is dropped without error.
         */
        public void handleText(final String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        {
                            int idx = context.getAttribute("", "partNum");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text(value);
                            }
                        }
                        // This return is reached whether or not partNum was found, so state 1
                        // never falls through to other text handling.
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from any branch is reported through the runtime rather than
                // propagated unchecked.
                handleUnexpectedTextException(value, e);
            }
        }

    }

    /**
     * One order line. Its partNum is written as an attribute and its other values as child
     * elements. comment and shipDate may be null, which omits them on output; the other fields are
     * always written.
     */
    public static class ItemTypeImpl
        implements prime.po.Items.ItemType, com.sun.xml.bind.JAXBObject, prime.po.impl.runtime.UnmarshallableObject, prime.po.impl.runtime.XMLSerializable, prime.po.impl.runtime.ValidatableObject
    {

        /**
         * Optional value: when null, serializeBody writes no comment element.
         */
        protected String _Comment;
        protected BigDecimal _USPrice;
        protected String _ProductName;
        protected String _PartNum;
        /**
         * Optional value: when null, serializeBody writes no shipDate element.
         */
        protected Calendar _ShipDate;
        protected BigInteger _Quantity;
        public final static Class version = (prime.po.impl.JAXBVersion.class);

        private static com.sun.msv.grammar.Grammar schemaFragment;

        private final static Class PRIMARY_INTERFACE_CLASS() {
            return prime.po.Items.ItemType.class;
        }

        public ItemTypeImpl() {
        }

        public String getComment() {
            return _Comment;
        }

        public void setComment(String value) {
            _Comment = value;
        }

        public BigDecimal getUSPrice() {
            return _USPrice;
        }

        public void setUSPrice(BigDecimal value) {
            _USPrice = value;
        }

        public String getProductName() {
            return _ProductName;
        }

        public void setProductName(String value) {
            _ProductName = value;
        }

        public String getPartNum() {
            return _PartNum;
        }

        public void setPartNum(String value) {
            _PartNum = value;
        }

        public Calendar getShipDate() {
            return _ShipDate;
        }

        public void setShipDate(Calendar value) {
            _ShipDate = value;
        }

        public BigInteger getQuantity() {
            return _Quantity;
        }

        public void setQuantity(BigInteger value) {
            _Quantity = value;
        }

        public prime.po.impl.runtime.UnmarshallingEventHandler createUnmarshaller(prime.po.impl.runtime.UnmarshallingContext context) {
            return new prime.po.impl.ItemsImpl.ItemTypeImpl.Unmarshaller(context);
        }

        /**
         * Writes the child elements in the fixed order productName, quantity, USPrice, comment,
         * shipDate, which is the order the Unmarshaller accepts. Each value is converted to
         * lexical form, for example BigInteger 5 becomes "5" and BigDecimal 148.95 becomes
         * "148.95". Any conversion exception goes to Util.handlePrintConversionException instead
         * of aborting the write.
         */
        public void serializeBody(prime.po.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException
        {
            context.startElement("", "productName");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_ProductName, "ProductName");
            } catch (Exception e) {
                prime.po.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
            context.startElement("", "quantity");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(javax.xml.bind.DatatypeConverter.printInteger(_Quantity), "Quantity");
            } catch (Exception e) {
                prime.po.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
            context.startElement("", "USPrice");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(javax.xml.bind.DatatypeConverter.printDecimal(_USPrice), "USPrice");
            } catch (Exception e) {
                prime.po.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
            // comment and shipDate are skipped entirely when null, so a round trip keeps them
            // absent.
            if (_Comment!= null) {
                context.startElement("", "comment");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                    context.text(_Comment, "Comment");
                } catch (Exception e) {
                    prime.po.impl.runtime.Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            }
            if (_ShipDate!= null) {
                context.startElement("", "shipDate");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                    context.text(javax.xml.bind.DatatypeConverter.printDate(_ShipDate), "ShipDate");
                } catch (Exception e) {
                    prime.po.impl.runtime.Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            }
        }

        /**
         * partNum is the only attribute this record writes. It is emitted on the enclosing item
         * element that ItemsImpl.serializeBody opened.
         */
        public void serializeAttributes(prime.po.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException
        {
            context.startAttribute("", "partNum");
            try {
                context.text(_PartNum, "PartNum");
            } catch (Exception e) {
                prime.po.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }

        /**
         * The record declares no namespace URIs.
         */
        public void serializeURIs(prime.po.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException
        {
        }

        public Class getPrimaryInterface() {
            return prime.po.Items.ItemType.class;
        }

        /**
         * Same lazy caching as the outer class, but with its own static grammar field.
         */
        public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
            if (schemaFragment == null) {
                schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
            }
            return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
        }

        /**
         * State machine for one item. States 0 to 2 read partNum, 3 to 5 productName, 6 to 8
         * quantity, 9 to 11 USPrice, and 12 to 14 the optional comment. States 15 to 17 read the
         * optional shipDate, and 18 returns control to the parent. The do/while loops let a state
         * step ahead and re-dispatch the same event without consuming it.
         */
        public class Unmarshaller
            extends prime.po.impl.runtime.AbstractUnmarshallingEventHandlerImpl
        {


            public Unmarshaller(prime.po.impl.runtime.UnmarshallingContext context) {
                super(context, "-------------------");
            }

            protected Unmarshaller(prime.po.impl.runtime.UnmarshallingContext context, int startState) {
                this(context);
                state = startState;
            }

            public Object owner() {
                return prime.po.impl.ItemsImpl.ItemTypeImpl.this;
            }

            /**
             * Example for an item with shipDate but no comment: after USPrice closes, the state is
             * 12. A shipDate start tag fails the comment test, so the state becomes 15 and the
             * loop retries; state 15 then matches and moves to 16.
             */
            public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
                throws org.xml.sax.SAXException
            {
                do {
                    switch (state) {
                        // If parsing starts in state 0 and the event is not the attribute itself,
                        // partNum is taken straight from the pushed attributes and stored. The
                        // loop then re-runs the same event in state 3.
                        case  0 :
                            {
                                int idx = context.getAttribute("", "partNum");
                                if (idx >= 0) {
                                    final String v = context.eatAttribute(idx);
                                    eatText1(v);
                                    state = 3;
                                    continue;
                                }
                            }
                            break;
                        case  3 :
                            if (("productName" == ___local)&&("" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 4;
                                return ;
                            }
                            break;
                        case  6 :
                            if (("quantity" == ___local)&&("" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 7;
                                return ;
                            }
                            break;
                        case  9 :
                            if (("USPrice" == ___local)&&("" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 10;
                                return ;
                            }
                            break;
                        // comment is optional, so any other element skips ahead to the shipDate
                        // check instead of failing.
                        case  12 :
                            if (("comment" == ___local)&&("" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 13;
                                return ;
                            }
                            state = 15;
                            continue;
                        // shipDate is optional too, so a non-matching element moves to state 18
                        // and is passed to the parent.
                        case  15 :
                            if (("shipDate" == ___local)&&("" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 16;
                                return ;
                            }
                            state = 18;
                            continue;
                        // The record is complete, and the event belongs to whatever follows it.
                        // revertToParentFromEnterElement hands it back to the enclosing handler.
                        case  18 :
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return ;
                    }
                    // Reaching here means the element was not valid for the current state, for
                    // example quantity arriving while productName is expected in state 3.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                } while (true);
            }

            /**
             * Stores partNum exactly as given, with no whitespace collapsing, unlike the numeric
             * and date fields.
             */
            private void eatText1(final String value)
                throws org.xml.sax.SAXException
            {
                try {
                    prime.po.impl.ItemsImpl.ItemTypeImpl.this._PartNum = (value);
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

            /**
             * Each end tag pops the attribute set pushed by its start tag and moves to the next
             * field's start state.
             */
            public void leaveElement(String ___uri, String ___local, String ___qname)
                throws org.xml.sax.SAXException
            {
                do {
                    switch (state) {
                        case  0 :
                            {
                                int idx = context.getAttribute("", "partNum");
                                if (idx >= 0) {
                                    final String v = context.eatAttribute(idx);
                                    eatText1(v);
                                    state = 3;
                                    continue;
                                }
                            }
                            break;
                        case  5 :
                            if (("productName" == ___local)&&("" == ___uri)) {
                                context.popAttributes();
                                state = 6;
                                return ;
                            }
                            break;
                        case  8 :
                            if (("quantity" == ___local)&&("" == ___uri)) {
                                context.popAttributes();
                                state = 9;
                                return ;
                            }
                            break;
                        case  11 :
                            if (("USPrice" == ___local)&&("" == ___uri)) {
                                context.popAttributes();
                                state = 12;
                                return ;
                            }
                            break;
                        // States 12 and 15 have no end tag of their own, so skipping the optional
                        // element and retrying lets the closing item tag reach state 18 and go to
                        // the parent.
                        case  12 :
                            state = 15;
                            continue;
                        case  14 :
                            if (("comment" == ___local)&&("" == ___uri)) {
                                context.popAttributes();
                                state = 15;
                                return ;
                            }
                            break;
                        case  15 :
                            state = 18;
                            continue;
                        case  17 :
                            if (("shipDate" == ___local)&&("" == ___uri)) {
                                context.popAttributes();
                                state = 18;
                                return ;
                            }
                            break;
                        case  18 :
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return ;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                    return ;
                } while (true);
            }

            /**
             * Only partNum is expected as an attribute. In states 12 and 15 the optional elements
             * are skipped, so a following attribute event also reaches the parent.
             */
            public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws org.xml.sax.SAXException
            {
                do {
                    switch (state) {
                        case  0 :
                            if (("partNum" == ___local)&&("" == ___uri)) {
                                state = 1;
                                return ;
                            }
                            break;
                        case  12 :
                            state = 15;
                            continue;
                        case  15 :
                            state = 18;
                            continue;
                        case  18 :
                            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                            return ;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
                } while (true);
            }

            /**
             * The same pattern as enterElement: in state 0 partNum can be read from the pushed
             * set, and in state 2 the end of partNum completes it and moves to productName.
             */
            public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws org.xml.sax.SAXException
            {
                do {
                    switch (state) {
                        case  0 :
                            {
                                int idx = context.getAttribute("", "partNum");
                                if (idx >= 0) {
                                    final String v = context.eatAttribute(idx);
                                    eatText1(v);
                                    state = 3;
                                    continue;
                                }
                            }
                            break;
                        case  2 :
                            if (("partNum" == ___local)&&("" == ___uri)) {
                                state = 3;
                                return ;
                            }
                            break;
                        case  12 :
                            state = 15;
                            continue;
                        case  15 :
                            state = 18;
                            continue;
                        case  18 :
                            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                            return ;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
                } while (true);
            }

            /**
             * Each text-bearing state (1, 4, 7, 10, 13 and 16) hands the value to its converter
             * and moves one state forward, to the matching end state.
             */
            public void handleText(final String value)
                throws org.xml.sax.SAXException
            {
                try {
                    do {
                        switch (state) {
                            case  0 :
                                {
                                    int idx = context.getAttribute("", "partNum");
                                    if (idx >= 0) {
                                        final String v = context.eatAttribute(idx);
                                        eatText1(v);
                                        state = 3;
                                        continue;
                                    }
                                }
                                return ;
                            // partNum's value arrives as attribute text between enterAttribute
                            // (state 0 to 1) and leaveAttribute (state 2 to 3).
                            case  1:
                                eatText1(value);
                                state = 2;
                                return ;
                            case  4:
                                eatText5(value);
                                state = 5;
                                return ;
                            case  7:
                                eatText3(value);
                                state = 8;
                                return ;
                            case  10:
                                eatText6(value);
                                state = 11;
                                return ;
                            case  12:
                                state = 15;
                                continue;
                            case  13:
                                eatText2(value);
                                state = 14;
                                return ;
                            case  15:
                                state = 18;
                                continue;
                            case  16:
                                eatText4(value);
                                state = 17;
                                return ;
                            case  18:
                                revertToParentFromText(value);
                                return ;
                            // Text in any other state, such as whitespace between child elements,
                            // is ignored.
                            default:
                                return ;
                        }
                    } while (true);
                } catch (RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
            }

            private void eatText2(final String value)
                throws org.xml.sax.SAXException
            {
                try {
                    prime.po.impl.ItemsImpl.ItemTypeImpl.this._Comment = (value);
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

            /**
             * Collapses whitespace before parsing, so "  12 " becomes "12" and BigInteger 12. A
             * value that does not parse goes to handleParseConversionException, and _Quantity
             * keeps its earlier value.
             */
            private void eatText3(final String value)
                throws org.xml.sax.SAXException
            {
                try {
                    prime.po.impl.ItemsImpl.ItemTypeImpl.this._Quantity = (javax.xml.bind.DatatypeConverter.parseInteger(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value)));
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

            private void eatText4(final String value)
                throws org.xml.sax.SAXException
            {
                try {
                    // Parsed as an XML Schema date after collapsing whitespace, so surrounding
                    // spaces and newlines in the element text are allowed.
                    prime.po.impl.ItemsImpl.ItemTypeImpl.this._ShipDate = (javax.xml.bind.DatatypeConverter.parseDate(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value)));
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

            private void eatText5(final String value)
                throws org.xml.sax.SAXException
            {
                try {
                    // productName is stored verbatim, including any surrounding whitespace.
                    prime.po.impl.ItemsImpl.ItemTypeImpl.this._ProductName = (value);
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

            private void eatText6(final String value)
                throws org.xml.sax.SAXException
            {
                try {
                    // Collapses whitespace and parses as an XML Schema decimal, so " 148.95 "
                    // becomes BigDecimal 148.95 with scale 2.
                    prime.po.impl.ItemsImpl.ItemTypeImpl.this._USPrice = (javax.xml.bind.DatatypeConverter.parseDecimal(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value)));
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

        }

    }

}
