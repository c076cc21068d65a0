/*
 * Binds the purchaseOrder root element to the content handled by PurchaseOrderTypeImpl, adding the
 * element wrapper around that type's attributes and body. Serialization opens the element, lets
 * the superclass write namespace declarations, attributes and body in that order, then closes it.
 * Unmarshalling runs through the inner Unmarshaller, a state machine driven by SAX-style events:
 * state 0 waits for the start tag, state 1 hands orderDate and shipTo to a spawned
 * PurchaseOrderTypeImpl handler, state 2 waits for the end tag, and state 3 returns every event to
 * the parent handler. Validation builds its grammar lazily and caches it in a static field shared
 * by all instances.
 */
package prime.po.impl;

public class PurchaseOrderImpl
    extends PurchaseOrderTypeImpl
    implements prime.po.PurchaseOrder, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, prime.po.impl.runtime.UnmarshallableObject, prime.po.impl.runtime.XMLSerializable, prime.po.impl.runtime.ValidatableObject
{

    public final static java.lang.Class version = (prime.po.impl.JAXBVersion.class);
    /**
     * Shared by every instance; filled on the first createRawValidator call and reused afterwards.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "purchaseOrder";
    }

    public prime.po.impl.runtime.UnmarshallingEventHandler createUnmarshaller(prime.po.impl.runtime.UnmarshallingContext context) {
        return new PurchaseOrderImpl.Unmarshaller(context);
    }

    /**
     * The calls must follow the serializer's order: namespace URIs before endNamespaceDecls,
     * attributes before endAttributes, then content, so the superclass parts are called directly
     * between them.
     */
    public void serializeBody(prime.po.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "purchaseOrder");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty on purpose so that this element adds nothing of its own when asked only for
     * attributes; the inherited attributes are written from serializeBody through super.
     */
    public void serializeAttributes(prime.po.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(prime.po.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (prime.po.PurchaseOrder.class);
    }

    /**
     * Each call returns a new declaration, but they all wrap the one cached grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends prime.po.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(prime.po.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler resume at a given state; the public constructor runs first, so its
         * initial state is overwritten here.
         */
        protected Unmarshaller(prime.po.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object being filled is the enclosing PurchaseOrderImpl instance.
         */
        public java.lang.Object owner() {
            return PurchaseOrderImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int __attIdx;
            java.lang.String uri = ___uri;
            java.lang.String local = ___local;
            java.lang.String qname = ___qname;
            switch (state) {
                case  3 :
                    revertToParentFromEnterElement(uri, local, qname, __atts);
                    return ;
                // Inside the element: if an orderDate attribute is still pending, consuming it
                // changes the current handler, so the same event is passed on to that handler
                // instead of being handled here.
                case  1 :
                    __attIdx = context.getAttribute("", "orderDate");
                    do {
                        if (__attIdx >= 0) {
                            context.consumeAttribute(__attIdx);
                            context.getCurrentHandler().enterElement(uri, local, qname, __atts);
                            return ;
                        }
                        if (("shipTo" == local)&&("" == uri)) {
                            // The spawned handler fills the inherited fields of this same object
                            // and control comes back in state 2 when it finishes.
                            spawnHandlerFromEnterElement(((PurchaseOrderTypeImpl) PurchaseOrderImpl.this).new Unmarshaller(context), 2, uri, local, qname, __atts);
                            return ;
                        }
                        break;
                    } while(true);
                    break;
                case  0 :
                    do {
                        do {
                            // Attributes are pushed so that state 1 can look up orderDate; they
                            // stay pushed until the matching end tag pops them.
                            if (("purchaseOrder" == local)&&("" == uri)) {
                                context.pushAttributes(__atts, false);
                                state = 1;
                                return ;
                            }
                            break;
                        } while(true);
                    } while(false);
                    break;
            }
            // Events that match no state fall through to the superclass.
            super.enterElement(uri, local, qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int __attIdx;
            java.lang.String uri = ___uri;
            java.lang.String local = ___local;
            java.lang.String qname = ___qname;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(uri, local, qname);
                    return ;
                // Only the purchaseOrder end tag ends the element here; popping balances the push
                // made on entry.
                case  2 :
                    do {
                        if (("purchaseOrder" == local)&&("" == uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    } while(true);
                    break;
                // As with start tags, a pending orderDate is consumed first and the end tag goes
                // to whatever handler is then current.
                case  1 :
                    __attIdx = context.getAttribute("", "orderDate");
                    do {
                        if (__attIdx >= 0) {
                            context.consumeAttribute(__attIdx);
                            context.getCurrentHandler().leaveElement(uri, local, qname);
                            return ;
                        }
                        break;
                    } while(true);
            }
            super.leaveElement(uri, local, qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            java.lang.String uri = ___uri;
            java.lang.String local = ___local;
            java.lang.String qname = ___qname;
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(uri, local, qname);
                    return ;
                case  1 :
                    // An orderDate attribute is delegated like shipTo, and control returns in
                    // state 2.
                    if (("orderDate" == local)&&("" == uri)) {
                        spawnHandlerFromEnterAttribute(((PurchaseOrderTypeImpl) PurchaseOrderImpl.this).new Unmarshaller(context), 2, uri, local, qname);
                        return ;
                    }
                    break;
            }
            super.enterAttribute(uri, local, qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int __attIdx;
            java.lang.String uri = ___uri;
            java.lang.String local = ___local;
            java.lang.String qname = ___qname;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(uri, local, qname);
                    return ;
                case  1 :
                    __attIdx = context.getAttribute("", "orderDate");
                    do {
                        if (__attIdx >= 0) {
                            context.consumeAttribute(__attIdx);
                            context.getCurrentHandler().leaveAttribute(uri, local, qname);
                            return ;
                        }
                        break;
                    } while(true);
            }
            super.leaveAttribute(uri, local, qname);
        }

        /**
         * Unlike the other events, there is no superclass fallback, so text in states 0 and 2, or
         * in state 1 with no pending orderDate, is ignored.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int __attIdx;
            java.lang.String v = value;
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(v);
                        return ;
                    case  1 :
                        __attIdx = context.getAttribute("", "orderDate");
                        do {
                            if (__attIdx >= 0) {
                                context.consumeAttribute(__attIdx);
                                context.getCurrentHandler().text(v);
                                return ;
                            }
                            break;
                        } while(true);
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(v, e);
            }
        }

    }

}
