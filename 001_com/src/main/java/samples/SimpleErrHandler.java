/*
 * Implements ErrorHandler by printing each exception's message with a prefix to standard output;
 * it never rethrows.
 */
package samples;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;

/**
 * Simple error handler that prints transform exceptions.
 */
public class SimpleErrHandler implements ErrorHandler{
	
	public void handleException(CascadeException exception) throws CascadeException {
		print("SimpleErrHandler: " + exception.getMessage());
	}
	
	public static void print(Object obj){
		System.out.println(obj);
	}
}
