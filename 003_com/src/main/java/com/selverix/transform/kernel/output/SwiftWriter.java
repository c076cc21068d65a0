/*
 * Writes SWIFT output. The first call loads a SwiftDictionary from the STRUCTURE parameter,
 * resolved against the config name when relative paths are on, and each node passed in is rendered
 * with renderFromTree and flushed. An outputType other than 2 is rejected with code 300-0004 for
 * -1 and 300-0001 otherwise. CobolOutputException passes through unchanged, SwiftMatchException is
 * converted by its own toOutputException, and any other exception is wrapped in a
 * SwiftOutputException at ERROR level.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.SwiftDictionary;
import com.selverix.transform.dictionary.SwiftMatchException;
import com.selverix.transform.util.resource.UrlResources;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Node;

public class SwiftWriter extends AbstractOutputWriter {

    private SwiftDictionary layout;

    public SwiftWriter(Configure conf) {
        config = conf;
    }

    public void writeNode(Node element) throws CobolOutputException {
        super.begin();
        try {
            if (!initialized) {
                initialized = true;
                // The layout is loaded once, and later calls reuse it.
                loadLayout(parameters);
            }

            if (outputType != 2) {
                if (outputType == -1) {
                    throw new CobolOutputException(null, "300-0004", new String[] { "SWIFT" } );
                }
                throw new CobolOutputException(null, "300-0001", new String[] { "SWIFT" } );
            }

            // With no writer nothing is written, but the outputType checks above still run.
            if (writer != null) {
                try {
                    writer.write(layout.renderFromTree( element));
                    writer.flush();
                } catch (IOException ioe) {
                    throw new CobolOutputException(null, ioe);
                }
            }
        } catch (CobolOutputException oex) {
            throw oex;

        } catch (SwiftMatchException vx) {
            throw vx.toOutputException();

        } catch (Exception ex) {
            throw new SwiftOutputException("ERROR", ex);
        }
    }

    private void loadLayout(Map map) throws Exception {

        // If STRUCTURE is missing, the cast value is null and the call fails; the outer catch
        // wraps that failure as a SwiftOutputException.
        String _dictionary = ( (VariableExpression)map.get( "structure".toUpperCase() ) ).evaluate();

        if (config.isRelativePaths()) {
            String templateSystemId = config.getConfigName();
            if (templateSystemId != null) {
                _dictionary = UrlResources.resolveRelativeUri( templateSystemId, _dictionary );
            }
        }

        // No header dictionary is passed, and 5 is the syntax id given to the factory.
        layout = ( SwiftDictionary ) DictionaryFactory.acquire( null, _dictionary, (byte) 5 );
    }
}
