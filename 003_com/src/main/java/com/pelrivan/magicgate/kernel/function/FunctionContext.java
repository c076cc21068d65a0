package com.pelrivan.magicgate.kernel.function;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.kernel.FunctionRegistry;

/**
 *  function context , hold function arguments
 *
 */
public class FunctionContext {

    /**
     *  function arguments
     *
     */
    protected Argument[] argv;

    /**
     *  the source object which invoke the function
     */
    protected Object userObject;
    /**
     * Null until setRunningEnv is called. getErrorHandler reads through it.
     */
    protected FunctionRegistry env = null;
    

    /**
     *  get argument by index
     *
     *@param  idx
     *@return     argument
     */
    public Argument getArgument(int idx) throws ArrayIndexOutOfBoundsException {
        // Valid indexes are 0 to getNumberOfArguments()-1. Outside that range it throws
        // ArrayIndexOutOfBoundsException, which AbstractFunction.internalExecute reports as an
        // argument-count error.
        return argv[idx];
    }


    /**
     *  get Arguments of function
     */
    public Argument[] getArguments() {
        // Returns the stored array itself, so changes made by the caller show here.
        return argv;
    }


    /**
     *  get the count of argument
     *
     *@return    argument count
     */
    public int getNumberOfArguments() {
        // Requires setArguments to have been called with a non-null array.
        return argv.length;
    }


    /**
     *  set function arguments
     *
     *@param  argv  Arguments
     */
    public void setArguments(Argument[] argv) {
        // Stored by reference, not copied.
        this.argv = argv;
    }


    /**
     *  set user object
     *
     *@param  userObject
     */
    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }


    /**
     *  get user object
     *
     *@return    user object
     */
    public Object getUserObject() {
        return this.userObject;
    }


    /**
     *  set running env
     *
     *@param  env 
     */
    public void setRunningEnv(FunctionRegistry env) {
        this.env = env;
    }


    /**
     *  get running env
     *
     *@return    Running environment
     */
    public FunctionRegistry getRunningEnv() {
        return env;
    }


    /**
     *  get errorHandler 
     *
     *@return    ErrorHandler
     */
    public ErrorHandler2 getErrorHandler() {
    	// Delegates to the running environment set through setRunningEnv.
    	return env.getErrorHandler();
    }
}
