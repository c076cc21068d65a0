/*
 * Carries what a function sees when it runs: the argument array, an opaque user object and the
 * running TransformRegistry, each set separately before use.
 */
package com.pelrivan.magicgate.kernel.function;

import com.selverix.transform.ErrorHandler;
import com.selverix.transform.kernel.TransformRegistry;

public class FunctionContext {
  protected Argument[] argv;
  protected Object userObject;
  protected TransformRegistry env = null;
	
  /**
   * An out-of-range idx throws ArrayIndexOutOfBoundsException, which
   * AbstractFunction.internalExecute reports as function.run.argNumErr.
   */
  public Argument getArgument (int idx) throws ArrayIndexOutOfBoundsException {
    return argv[idx];
  }
	
  public Argument[] getArguments () {return argv;}
	
  /**
   * Throws NullPointerException until setArguments is called; getErrorHandler likewise needs
   * setRunningEnv first.
   */
  public int getNumberOfArguments () { return argv.length;}
	
  public void setArguments (Argument[] argv) { this.argv = argv;}
	
  public void setUserObject(Object userObject) {this.userObject = userObject;}

  public Object getUserObject() { return userObject; }

  public void setRunningEnv(TransformRegistry env){ this.env = env;} 

  public TransformRegistry getRunningEnv(){ return env; }

  public ErrorHandler getErrorHandler(){return env.getErrorHandler();}
}
