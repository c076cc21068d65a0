package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * DSTR
 * _____________________________________________________________________
 *
 * Return the given date String formatted according to the format String argument
 * _____________________________________________________________________
 * Parameters
 * - The date String
 * - The format of the date String
 * - The desired format of the return date String
 * 
 * Syntax:
 * DSTR(dateString, "MMddyyyy", "MM/dd/yyyy")
 *
 *
 */

public class DSTR extends AbstractFunction {

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.DSTR.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "Return the given date String formatted according to the format String argument";

    /** Class constructor. */
    public DSTR() {
        super();
        this.setName("DSTR");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 3;
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception {
        
        Argument[] args = (Argument[])getFunctionContext().getArguments();

        // The argument count is checked again at run time. Anything other than three arguments is
        // rejected before any parsing.
        if (args.length != 3) {
            throw new Exception("Need three parameters.");
        }

        String dateString = (String)args[0].getValueInstance();
        String formatString = (String)args[1].getValueInstance();
        String formatter = (String)args[2].getValueInstance();
        // One formatter is reused: it parses with the input pattern and then switches to the
        // output pattern, so both steps share one time zone. "12252023", "MMddyyyy", "MM/dd/yyyy"
        // gives "12/25/2023".
        SimpleDateFormat sdf = new SimpleDateFormat();
        
        // An invalid pattern throws IllegalArgumentException. Text that does not match the pattern
        // throws ParseException.
        sdf.applyPattern(formatString);
        Date date = sdf.parse(dateString);
        
        sdf.applyPattern( formatter);
        return sdf.format(date);
    }

    /**
     * Verifies the function argument for datatype. 
     * This methods makes only a superficial verification, making sure that
     * the argument values are really from the same datatype.
     * @param argList The list of the arguments fields that we're going verify.
     * @exception FunctionException If the someone of the arguments is from incorrect datatype.
     */
    public void verifyArgument(List argList) throws FunctionException {
    	
    	// The checks below share this formatter, so their order matters. A constant input pattern
    	// from argument 1 is applied first, and argument 0 is then parsed against it. When
    	// argument 1 is not constant, argument 0 is not parsed here because its pattern is
    	// only known at run time.
    	SimpleDateFormat sdf = new SimpleDateFormat();
    
    	
         //CAREFUL: here we must refer to the field in the arguments list.
        Field f = (Field) argList.get(1);
        //If the field is not constant we haven't nothing to do in the validate phase.
        if (f.isConstant()) {
           
            
            String value = null;
            FunctionException fe = null;

            try {
                value = f.getValue();
            } catch (TransformException e) {
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "fail to get value"});
                throw fe;
            }
            //We haven't got a null value and not an empty value.
            if (value == null || value.trim().length() == 0) {
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "empty value"});
                throw fe;
            }
             try { 
                sdf.applyPattern( value );
             } catch (Exception pe) { 
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, pe.getMessage()}); 
                throw fe;
             }
        
        }
        
        
        f = (Field) argList.get(0);
        //If the field is not constant we haven't nothing to do in the validate phase.
        if (f.isConstant() && ((Field) argList.get(1)).isConstant()) {
            String value = null;
            FunctionException fe = null;

            try {
                value = f.getValue();
            } catch (TransformException e) {
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "fail to get value"});
                throw fe;
            }
            //We haven't got a null value and not an empty value.
            if (value == null || value.trim().length() == 0) {
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "empty value"});
                throw fe;
            }
             try { 
                sdf.parse( value );
             } catch (Exception pe) { 
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, pe.getMessage()}); 
                throw fe;
             }        
        }

        
        // The output pattern is checked last, so applying it cannot affect the argument 0 check
        // above.
        f = (Field) argList.get(2);
        if (f.isConstant()) {
            String value = null;
            FunctionException fe = null;

            try {
                value = f.getValue();
            } catch (TransformException e) {
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "fail to get value"});
                throw fe;
            }
            //We haven't got a null value and not an empty value.
            if (value == null || value.trim().length() == 0) {
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "empty value"});
                throw fe;
            }
             try { 
                sdf.applyPattern( value ); 
             } catch (Exception pe) { 
                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, pe.getMessage()}); 
                throw fe;
             }  
        }
        
    }

    /**
     * Gets the datatype of the function result.
     * @return The datatype of the method result.
     */
    public Class getReturnType() {
        return String.class;
    }
}
