package prime.po.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

/**
 * ValidatableObject represents a Java object that can raw-validate
 * a portion of w3c/infoset/SAX2 event into this object.<br>
 * This will be implemented by generated user-visible implementation classes.
 */
public interface ValidatableObject extends XMLSerializable {
    /**
     * Creates a new validator for this content model.
     * <p/>
     * Note that the signature uses a restricted interface (DocumentDeclaration)
     * instead of the usual Verifier that the normal user needs to access.
     */
    DocumentDeclaration createRawValidator();

    /**
     * Returns the primary implemented interface for this object.
     */
    Class getPrimaryInterface();
}
