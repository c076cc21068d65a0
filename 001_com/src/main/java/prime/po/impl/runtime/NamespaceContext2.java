package prime.po.impl.runtime;

import javax.xml.namespace.NamespaceContext;

/**
 * Enhanced NamespaceContext interface.
 */
public interface NamespaceContext2 extends NamespaceContext {
    /**
     * Declares a new namespace declared in this context.
     *
     * @return The prefix assigned to this namespace.
     *         This method can return different prefix if the URI is
     *         already declared in the current context.
     */
    public String declareNamespace(
        String namespaceUri, String suggestion, boolean requirePrefix);
}
