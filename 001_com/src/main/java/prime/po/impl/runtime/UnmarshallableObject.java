package prime.po.impl.runtime;

/**
 * An interface implemented by generated Java content objects that
 * know how to unmarshall itself.
 */
public interface UnmarshallableObject {
    /**
     * Creates a handler that will unmarshall the contents of this 
     * object.
     */    
    UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context);
}
