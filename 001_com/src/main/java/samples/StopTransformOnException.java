package samples;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;

/**
 * This example shows how to stop the whole transform process when a cascade exception occurs.
 */
public class StopTransformOnException implements ErrorHandler {

    /**
     * Re-throws the CascadeException wrapped in a RuntimeException, so as to
     * stop the transform process.
     * @param exception cascade exception
     */
    @Override
    public void handleException(CascadeException exception) throws CascadeException {
        //rethrowing makes the transform process abort with a runtime error.
        throw new RuntimeException(exception);
    }

}
