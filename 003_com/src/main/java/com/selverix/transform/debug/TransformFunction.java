/*
 * Represents a parsed function call inside a transform expression, such as CONCAT(/test/name,
 * 'jordan'), whose arguments are path fields, values or nested function calls. The expression
 * constructor splits the text into a name and argument groups and builds each argument. It then
 * looks the name up in FunctionFactory to check the argument count, the argument types and the
 * return type, and runs extra checks for IF, REPLACE, SIMPLEREPLACE, ORASEQUENCE and ORASTOREDFUNC
 * against the builder's environment. At run time, getValue or resolveValue fetches the Function,
 * turns each argument into an Argument (evaluating nested calls recursively) and runs it, and IF
 * evaluates only the branch its condition selects. The describe, getIndentedName and reportReplace
 * methods render the call as report text, and clone copies the argument list so that the copy can
 * be edited on its own.
 */
package com.selverix.transform.debug;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.gui.model.JdbcLookupTable;
import com.selverix.transform.gui.model.JdbcReplaceItem;
import com.selverix.transform.gui.model.SqlFormatItem;
import com.selverix.transform.gui.util.report.MapReporter;
import com.selverix.transform.gui.util.report.ReportItem;
import com.selverix.transform.kernel.function.Argument;
import com.selverix.transform.kernel.function.FuncInfo;
import com.selverix.transform.kernel.function.FunctionContext;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.ResourceManager;
import com.selverix.transform.util.expression.ExpressionUtil;
import com.selverix.transform.util.expression.NamePath;
import com.selverix.transform.util.expression.Token;
import com.pelrivan.magicgate.kernel.function.Function;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends PathField so that a function call can stand wherever a field can appear, including as
 * another call's argument; name, context, id, environment and cachedValue are used here without
 * being declared, so they come from the superclass chain.
 */
public class TransformFunction extends PathField implements Cloneable {

    protected String label = null;

    /**
     * Builder that supplies the namespace, kernel functions, variable map and trace setting. It
     * may be null, as in main, and then every builder-dependent lookup and check in the
     * constructor is skipped.
     */
    protected OutputTargetBuilder context2 = null;

    /**
     * Argument expressions in call order; the entry at position i reaches the function as an
     * Argument named "arg" + i.
     */
    protected List arguments = null;

    protected boolean dirty = false;

    /**
     * Set true only for IF; it switches fillArguments and fillArgumentsWith to convert just the
     * branch that the condition selects.
     */
    protected boolean conditional = false;

    /**
     * Return type reported by the Function at construction; when this call is nested and the type
     * is not Argument.STRING, the outer call receives the raw result object instead of a string.
     */
    protected Class returnType = null;

    /**
     * Copied from the kernel settings and set as the logged flag on each LicenseException thrown
     * from getValue and resolveValue.
     */
    protected boolean traceEnabled = false;

    /**
     * Untrimmed source text given to the parsing constructor, returned as is by toPathString.
     */
    protected String expression = null;

    /**
     * Passed to every name-based FunctionFactory lookup together with the variable map; it stays
     * null when there is no builder.
     */
    protected String namespace = null;

    public final static String REPLACE_FUNCTION = "REPLACE";

    public final static String IF_FUNCTION = "IF";

    public final static String SIMPLE_REPLACE_FUNCTION = "SIMPLEREPLACE";

    public TransformFunction() {

    }

    /**
     * Name-only instance: arguments stays null, so the methods that iterate the list need
     * setArguments to be called first.
     */
    public TransformFunction(String name) {
        this.name = name;
    }

    /**
     * Copies only the name, the flags, the return type and the namespace; the argument list,
     * expression and builder are not copied, so arguments is null until setArguments is called.
     */
    public TransformFunction(TransformFunction old) {
        this.name = old.name;
        this.conditional = old.conditional;
        this.returnType = old.returnType;
        this.traceEnabled = old.traceEnabled;
        this.namespace = old.namespace;
    }

    public TransformFunction(String expression, OutputTargetBuilder builder) throws TransformException,
            FunctionException, Exception {
        this.context2 = builder;

        // get namespace from the transform context
        if (context2 != null)
            namespace = builder.getConfig().getKernel().getSettings().namespace;

        //update the expression
        this.expression = expression;

        // the builder's kernel functions form the running environment
        if (context2 != null)
            this.environment = context2.getKernelFunctions();

        // Must exist before the token loop because parseArgument appends to it.
        this.arguments = new ArrayList();

        // Only the local copy is trimmed; the expression field keeps the text as it was given.
        expression = expression.trim();
        // the first part is the name
        int tmpOpenLoc = expression.indexOf('(');
        // Text without any '(' cannot be a call and is rejected with code 200-0006.
        if (tmpOpenLoc == -1) {
            TransformException te = new TransformException("ERROR", "200-0006");
            te.addMessage("function - " + expression);
            te.addMessage("wrong function syntax.");
            throw te;
        }

        // update the name
        this.name = expression.substring(1, tmpOpenLoc);
        // The name was taken from index 1, so the first character (the '@' in "@CONCAT(") is
        // dropped and CONCAT remains; from here on only the text after the opening parenthesis is
        // used.
        expression = expression.substring(tmpOpenLoc + 1);

        // Cuts at the last ')', so the parentheses of nested calls stay inside the argument text;
        // for the example this leaves "/test/name, 'jordan'". If no ')' exists, the remainder is
        // kept whole.
        int tmpCloseLoc = expression.lastIndexOf(')');

        if (tmpCloseLoc != -1) {
            expression = expression.substring(0, tmpCloseLoc);
        }

        List tokens = ExpressionUtil.tokenize(expression);

        // should find all the arguments in each function
        List tokList = new ArrayList();

        // Groups the tokens into one list per argument: tokens accumulate in tokList, and each
        // token of type 23 hands the group to parseArgument, which empties the list for the next
        // argument.
        for (Iterator it = tokens.iterator(); it.hasNext();) {
            Token arg = (Token) it.next();
            if (arg.getType() == 23) {
                // comma here
                // parse the tokens list here
                // and get a expression
                parseArgument(tokList);
                continue;
            } else {
                tokList.add(arg);
            }
        }

        // look for the last argument
        if (tokList.size() > 0) {
            // The last argument has no separator after it, so it is flushed here; an empty
            // parameter list produces no arguments.
            parseArgument(tokList);
        }

        // check to see if we have enough arguments


        Function af = FunctionFactory.getFunctionByName(this.name, getVariableMap(), namespace);
        // The lookup happens after parsing so that the parsed count can be checked; an unknown
        // name fails with function.init.classNotFound.
        if (af == null)
            throw new FunctionException("ERROR", "function.init.classNotFound",
                    new String[]{this.name});

        // The count check runs before the checks below that read arguments 0, 1 and 2 by fixed
        // index.
        if (!af.checkArgCount(this.arguments.size())) {
            FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argNumErr",
                    new String[]{this.name, "ARGUMENT_NUMBER_ERROR"});
            throw fe;
        }

        af.verifyArgument(this.arguments);
        // Stored so that isNullable and an enclosing call's toArgument know how to treat this
        // call's result.
        returnType = af.getReturnType();
        // Needs the complete argument list, so it runs only after every argument is parsed.
        updateContext();

        // check for IF function
        if (IF_FUNCTION.equals(this.name)) {
            // need to check the first argument to see it is a value field
            this.conditional = true;
            // fillArguments later casts argument 0 to ValueField and reads its string value as the
            // condition, so any other type is rejected here at build time.
            Object arg = this.arguments.get(0);
            if (!(arg instanceof ValueField)) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr",
                        new String[]{this.name,
                        "we expect the first argument to be an field."});
                throw fe;
            }
        } else if ((REPLACE_FUNCTION.equals(this.name) || SIMPLE_REPLACE_FUNCTION.equals(this.name))
                && context2 != null) {
            // need to check the second argument to see if it is replace function
            PathField rfn = (PathField) this.arguments.get(1);
            // Argument 1 of REPLACE and SIMPLEREPLACE holds the id of a replace function, which
            // must be defined in the running environment.
            String rfnName = rfn.getValue();
            ReplaceFunction rfd = environment.getReplaceFunction(rfnName);
            if (rfd == null) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.def.missingReplaceFuncDefErr",
                        new String[]{rfnName, this.name});
                throw fe;
            }
        } else if ("ORASEQUENCE".equals(this.name) && context2 != null) {
            // need to verify the parameters
            // /arg1 is the 'SEQUENCE' in Oracle
            PathField tmpField = (PathField) this.arguments.get(1);
            // For ORASEQUENCE, argument 1 names a variable that must exist in the builder's
            // variable map, and argument 2 names a database connection that must exist in the
            // environment.
            String varName = tmpField.getValue();
            Object tmpObj = getVariableMap().get(varName);
            if (tmpObj == null) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.def.missingVarDefErr",
                        new String[]{varName, this.name});
                throw fe;
            }

            // /arg2 is the Oracle reference
            tmpField = (PathField) this.arguments.get(2);
            String connID = tmpField.getValue();
            DbConnection dbConn = environment.getDbConnection(connID);
            if (dbConn == null) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.def.missingDBConnectorDefErr",
                        new String[]{connID, this.name});
                throw fe;
            }
        } else if ("ORASTOREDFUNC".equals(this.name) && context2 != null) {
            // need to verify the parameters
            // /arg0 should be the connector
            PathField tmpField = (PathField) this.arguments.get(0);
            // For ORASTOREDFUNC, argument 0 names the database connection that must exist in the
            // environment.
            String connID = tmpField.getValue();
            DbConnection dbConn = environment.getDbConnection(connID);
            if (dbConn == null) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.def.missingDBConnectorDefErr",
                        new String[]{connID, this.name});
                throw fe;
            }
        }

        // set the trace value
        if (context2 != null)
            this.traceEnabled = context2.getConfig().getKernel().getSettings().isTraceEnabled();
    }

    /**
     * Sets the inherited context to the common prefix of every argument context that is not null,
     * narrowing it one argument at a time with NamePath.commonPrefixList, and derives id from the
     * hash code of that context. Each argument must be a PathField here. If every argument context
     * is null, context and id keep their earlier values.
     */
    private void updateContext() {
        // need to iterate over all the args and find the unique context to be used here
        PathField field = null;
        List fieldContext = null;

        for (Iterator it = this.arguments.iterator(); it.hasNext();) {
            field = (PathField) it.next();

            fieldContext = field.getContext();
            if (fieldContext != null) {
                // The first context that is not null seeds the result; each later one can only
                // narrow it.
                if (this.context == null)
                    this.context = fieldContext;
                else
                    this.context = NamePath.commonPrefixList(this.context, fieldContext);
            }
        }

        // finally, assign the id
        if (this.context != null)
            this.id = new Integer(this.context.hashCode());
    }

    /**
     * A function call never reports itself as a null field.
     */
    public boolean isNullField() {
        return false;
    }

    /**
     * Returns true only when every rule passes: the name is neither SEQUENCE nor ORASEQUENCE, it
     * is not a group function, the return type is STRING, it is a system function, there is at
     * least one argument, and every argument is nullable. For example, a system function returning
     * STRING whose only argument is a PathField with isNullField() true is nullable; the same call
     * on a field that is not a null field is not.
     */
    public boolean isNullable() {
        if ("SEQUENCE".equals(this.name) || "ORASEQUENCE".equals(this.name))
            return false;

        // strictly speaking, we may not need this
        if (FunctionFactory.isGroupFunction(this.name))
            return false;

        if (this.returnType != Argument.STRING)
            return false;

        // limited to system functions
        if (!FunctionFactory.isSystemFunction(this.name))
            return false;

        // well, let's look at the argument list
        // need to return false if one of the arguments is not nullable
        if (this.arguments == null || this.arguments.size() == 0)
            return false;

        // Expression and nested TransformFunction arguments are asked recursively, and a plain
        // PathField counts only when it is a null field; an argument of any other type does not
        // change the result.
        for (Iterator arg_it = this.arguments.iterator(); arg_it.hasNext();) {
            Object obj = arg_it.next();
            // A missing argument is logged to standard output and makes the call non-nullable.
            if (obj == null) {
                logWarning("there is an argument is null.");
                return false;
            }

            if (obj instanceof Expression) {
                Expression ex = (Expression) obj;
                if (!ex.isNullable())
                    return false;
            } else if (obj instanceof TransformFunction) {
                TransformFunction fun = (TransformFunction) obj;
                if (!fun.isNullable())
                    return false;
            } else if (obj instanceof PathField) {
                PathField field = (PathField) obj;
                if (!field.isNullField()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Looks the Function up on each call, fills its context from the current argument values and
     * runs it; nested arguments are evaluated during this setup.
     */
    public Object execute() throws FunctionException {
        Object ret = null;

        Function af = FunctionFactory.getFunctionByName(this.name, getVariableMap(), namespace);

        setupContext(af);
        ret = af.internalExecute();

        return ret;
    }

    /**
     * A NullPointerException raised while building the context, including one from evaluating a
     * nested argument, is reported as NULL_VALUE_ERROR under this function's name.
     */
    private void setupContext(Function af) throws FunctionException {
        try {
        FunctionContext fc = new FunctionContext();
        fc.setRunningEnv(environment);
        
        // The array is sized to the argument list, and the IF path writes slots 0 to 2, so an IF
        // needs at least three arguments or it ends as ARGUMENT_NUMBER_ERROR.
        int argSize = this.arguments.size();
        Argument[] args = new Argument[argSize];
        
        fillArguments(args);

        fc.setArguments(args);
        af.setFunctionContext(fc);
        }
        catch(NullPointerException npe) {
            FunctionException fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, "NULL_VALUE_ERROR"});
            throw fe;
        }
    }

    /**
     * Fills args by position. An index error becomes ARGUMENT_NUMBER_ERROR, and a LicenseException
     * from a nested call becomes function.run.runtimeErr; either one is thrown after the try
     * block.
     */
    private void fillArguments(Argument[] args) throws FunctionException {
        FunctionException fe = null;

        try {
            if (!conditional) {
                int argSize = args.length;
                for (int i = 0; i < argSize; i++) {
                    Object arg = this.arguments.get(i);
                    Argument argument = new Argument();

                    toArgument(arg, argument, i);
                    args[i] = argument;
                }
            } else {
                // a special process for IF function
                // we are sure that we have 3 argument if that's the case
                Object arg = this.arguments.get(0);
                Argument argument = new Argument();
                boolean cond = false;

                ValueField field = (ValueField) arg;
                argument.Type = Argument.STRING;
                argument.Value = field.getValue();
                argument.Name = new String("arg0");

                // new Boolean(String) is true only for "true" in any letter case: "TRUE" selects
                // the then-branch, while "yes", "1" or a null value select the otherwise-branch.
                cond = (new Boolean((String) argument.Value)).booleanValue();
                args[0] = argument;

                // fill another arguments based on the truth of arg0
                if (cond) {
                    // Only the selected branch is converted, so a nested function in the other
                    // branch never runs. The unused slot gets an empty string so that the function
                    // still receives three arguments.
                    arg = this.arguments.get(1);
                    argument = new Argument();
                    argument.Type = Argument.STRING;
                    argument.Name = new String("arg1");

                    // The STRING type set above is only a default: toArgument sets Type in every
                    // case, for example to a nested call's non-string return type.
                    toArgument(arg, argument, 1);
                    args[1] = argument;

                    // clean up the 'else' place
                    argument = new Argument();
                    argument.Type = Argument.STRING;
                    argument.Name = new String("arg2");
                    argument.Value = "";
                    args[2] = argument;
                } else {
                    arg = this.arguments.get(2);
                    argument = new Argument();
                    argument.Type = Argument.STRING;
                    argument.Name = new String("arg2");

                    toArgument(arg, argument, 2);
                    args[2] = argument;

                    // clean up the 'then' place
                    argument = new Argument();
                    argument.Type = Argument.STRING;
                    argument.Name = new String("arg1");
                    argument.Value = "";
                    args[1] = argument;
                }
            }
        } catch (IndexOutOfBoundsException iobe) {
            fe = new FunctionException("ERROR", "function.run.runtimeErr",
                    new String[] {this.name, "ARGUMENT_NUMBER_ERROR"});
        } catch (LicenseException te) {
            String errMsg = null;

            // Only an underlying FunctionException supplies a message, after this function's name
            // is added to it; otherwise the reported message is null.
            Throwable zthrow = te.getUnderlying();
            if (zthrow != null && zthrow instanceof FunctionException) {
                FunctionException nfe = (FunctionException) zthrow;
                nfe.addErrMsg(this.name);
                errMsg = nfe.getDisplayMessage();
            }

            fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, errMsg});
        }

        // Thrown outside the catch blocks so that both kinds of failure leave through a single
        // throw.
        if (fe != null)
            throw fe;
    }

    /**
     * Converts one parsed argument into an Argument named "arg" + ind. A nested call with a
     * non-STRING return type is executed and passed as its raw object with that type, while one
     * returning STRING goes through getValue so its cached string is reused. Other ValueFields
     * pass their string value, any other object passes itself typed by its runtime class, and null
     * becomes an OBJECT argument with a null value.
     */
    private void toArgument(Object arg, Argument argument, int ind) throws FunctionException, LicenseException {

        if (arg instanceof ValueField) {
            if (arg instanceof TransformFunction) {
                // convert the type and value into argument
                TransformFunction argFunction = (TransformFunction) arg;

                if (argFunction.getReturnType() != Argument.STRING) {
                    argument.Type = argFunction.getReturnType();
                    argument.Value = argFunction.execute();
                } else {
                    argument.Type = Argument.STRING;
                    argument.Value = argFunction.getValue();
                }

                argument.Name = "arg" + ind;
            } else {
                ValueField field = (ValueField) arg;
                argument.Type = Argument.STRING;
                argument.Value = field.getValue();
                argument.Name = "arg" + ind;
            }
        } else if (arg != null) {
            argument.Type = arg.getClass();
            argument.Value = arg;
            argument.Name = "arg" + ind;
        } else {
            argument.Type = Argument.OBJECT;
            argument.Value = null;
            argument.Name = "arg" + ind;
        }
    }

    // Need to execute the function here
    // And, change the cachedValue to the result
    public String getValue() throws LicenseException {
        // The result is computed once and kept in cachedValue, so later calls skip execution; a
        // null result is not cached, so such a call runs again every time.
        if (this.cachedValue == null) {
            Object ret = null;

            try {
                ret = execute();
            } catch (FunctionException fe) {
                // Wraps the FunctionException as a LicenseException that keeps its severity, error
                // code and cause; the logged flag follows traceEnabled.
                LicenseException te = new LicenseException(fe.getSeverity(), fe.getErrorCode(), fe, false);
                te.setLogged(this.traceEnabled);
                throw te;
            }

            if (ret != null)
                this.cachedValue = ret.toString();
        }

        // PathField.getValue is called only after the cache has been filled above.
        return super.getValue();
    }

    public List getArguments() {
        return this.arguments;
    }

    /**
     * Replaces the list without recomputing context, id or returnType, which the parsing
     * constructor derived from the previous arguments.
     */
    public void setArguments(List args) {
        this.arguments = args;
    }

    public boolean getDirty() {
        return this.dirty;
    }

    public void setDirty(boolean value) {
        this.dirty = value;
    }

    public OutputTargetBuilder getContext2() {
        return this.context2;
    }

    /**
     * Sets the builder, not the inherited path context; namespace, environment and traceEnabled
     * are not refreshed from the new builder.
     */
    public void setContext(OutputTargetBuilder builder) {
        this.context2 = builder;
    }

    public String getLabel() {
        return label;
    }

    public Class getReturnType() {
        return this.returnType;
    }

    /**
     * Null when there is no builder, and FunctionFactory then receives a null variable map.
     */
    public Map getVariableMap() {
        if (this.getContext2() != null)
            return this.getContext2().getVariableMap();
        else
            return null;
    }

    /**
     * Same flow as execute, but the argument values come from valueMap instead of each field's own
     * value, so one parsed call can run against different input data.
     */
    public Object executeWithValues(Map valueMap) throws FunctionException {
        Object ret = null;

        Function af = FunctionFactory.getFunctionByName(this.name, getVariableMap(), namespace);

        setupContextWith(af, valueMap);
        ret = af.internalExecute();

        return ret;
    }

    /**
     * Mirrors setupContext, turning a NullPointerException into NULL_VALUE_ERROR.
     */
    private void setupContextWith(Function af, Map valueMap) throws FunctionException {
        try {
        FunctionContext fc = new FunctionContext();
        fc.setRunningEnv(environment);
        
        int argSize = this.arguments.size();
        Argument[] args = new Argument[argSize];
        
        fillArgumentsWith(args, valueMap);

        fc.setArguments(args);
        af.setFunctionContext(fc);
        }
        catch(NullPointerException npe) {
            FunctionException fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, "NULL_VALUE_ERROR"});
            throw fe;
        }
    }

    /**
     * Same branch logic as fillArguments, except that the condition is read through
     * PathField.resolveValue(valueMap) and every other argument goes through toArgumentWith.
     */
    private void fillArgumentsWith(Argument[] args, Map valueMap) throws FunctionException {
        FunctionException fe = null;

        try {
            if (!conditional) {
                int argSize = args.length;
                for (int i = 0; i < argSize; i++) {
                    Object arg = this.arguments.get(i);
                    Argument argument = new Argument();

                    toArgumentWith(arg, argument, i, valueMap);
                    args[i] = argument;
                }
            } else {
                // a special process for IF function
                // we are sure that we have 3 argument if that's the case
                Object arg = this.arguments.get(0);
                Argument argument = new Argument();
                boolean cond = false;

                // Only a PathField cast is needed here; the constructor has already checked that
                // the IF condition is a ValueField.
                PathField field = (PathField) arg;
                argument.Type = Argument.STRING;
                argument.Value = field.resolveValue(valueMap);
                argument.Name = new String("arg0");

                // Same rule as in fillArguments: only a case-insensitive "true" picks argument 1.
                cond = (new Boolean((String) argument.Value)).booleanValue();
                args[0] = argument;

                // fill another arguments based on the truth of arg0
                if (cond) {
                    arg = this.arguments.get(1);
                    argument = new Argument();
                    argument.Type = Argument.STRING;
                    argument.Name = new String("arg1");

                    toArgumentWith(arg, argument, 1, valueMap);
                    args[1] = argument;

                    // clean up the 'else' place
                    argument = new Argument();
                    argument.Type = Argument.STRING;
                    argument.Name = new String("arg2");
                    argument.Value = "";
                    args[2] = argument;
                } else {
                    arg = this.arguments.get(2);
                    argument = new Argument();
                    argument.Type = Argument.STRING;
                    argument.Name = new String("arg2");

                    toArgumentWith(arg, argument, 2, valueMap);
                    args[2] = argument;

                    // clean up the 'then' place
                    argument = new Argument();
                    argument.Type = Argument.STRING;
                    argument.Name = new String("arg1");
                    argument.Value = "";
                    args[1] = argument;
                }
            }
        } catch (IndexOutOfBoundsException iobe) {
            fe = new FunctionException("ERROR", "function.run.runtimeErr",
                    new String[] {this.name, "ARGUMENT_NUMBER_ERROR"});
        } catch (LicenseException te) {
            String errMsg = null;

            Throwable zthrow = te.getUnderlying();
            if (zthrow != null && zthrow instanceof FunctionException) {
                FunctionException nfe = (FunctionException) zthrow;
                nfe.addErrMsg(this.name);
                errMsg = nfe.getDisplayMessage();
            }

            fe = new FunctionException("ERROR", "function.run.runtimeErr", new String[] {this.name, errMsg});
        }

        if (fe != null)
            throw fe;
    }

    /**
     * Unlike getValue, this always executes against valueMap and overwrites cachedValue when the
     * result is not null; a null result leaves any earlier cachedValue in place for super.getValue
     * to return.
     */
    public String resolveValue(Map valueMap) throws LicenseException {
        Object ret = null;

        try {
            ret = executeWithValues(valueMap);
        } catch (FunctionException fe) {
            // Need to propagate the FunctionException here

            // convert to LicenseException here
            LicenseException te = new LicenseException(fe.getSeverity(), fe.getErrorCode(), fe, false);
            te.setLogged(this.traceEnabled);
            throw te;
        }

        if (ret != null)
            this.cachedValue = ret.toString();

        return super.getValue();
    }

    /**
     * Like toArgument, but it branches on PathField and resolves values from valueMap. A nested
     * call with a non-STRING type runs through executeWithValues and otherwise through
     * resolveValue, so every nested call sees the same map.
     */
    private void toArgumentWith(Object arg, Argument argument, int ind, Map valueMap) throws LicenseException, FunctionException {
        if (arg instanceof PathField) {

            if (arg instanceof TransformFunction) {
                // convert the type and value into argument
                TransformFunction argFunction = (TransformFunction) arg;

                if (argFunction.getReturnType() != Argument.STRING) {
                    argument.Type = argFunction.getReturnType();
                    argument.Value = argFunction.executeWithValues(valueMap);
                } else {
                    argument.Type = Argument.STRING;
                    argument.Value = argFunction.resolveValue(valueMap);
                }

                argument.Name = "arg" + ind;
            } else {
                PathField field = (PathField) arg;
                argument.Type = Argument.STRING;
                argument.Value = field.resolveValue(valueMap);
                argument.Name = "arg" + ind;
            }
        } else if (arg != null) {
            argument.Type = arg.getClass();
            argument.Value = arg;
            argument.Name = "arg" + ind;
        } else {
            argument.Type = Argument.OBJECT;
            argument.Value = null;
            argument.Name = "arg" + ind;
        }
    }

    /**
     * Hands valueMap to each argument's registerValue, and each argument must be a PathField;
     * nested calls forward it again, so the whole argument tree is visited.
     */
    public void registerValue(Map valueMap) {
        PathField tmpField = null;

        for (Iterator it = this.arguments.iterator(); it.hasNext();) {
            tmpField = (PathField) it.next();
            tmpField.registerValue(valueMap);
        }
    }

    /**
     * A call with any nested function argument is rendered as an indented tree starting at indent
     * 0 with width 8. Otherwise the report resource entry is used as a MessageFormat pattern whose
     * {0}, {1} and so on take the arguments' own descriptions; a pattern "{0} and {1}" with
     * arguments described as a and b gives "a and b". REPLACE uses reportReplace, and a missing
     * pattern falls back to getValueText.
     */
    public String describe(ReportItem item) throws LicenseException {
        StringBuffer sb = new StringBuffer();

        if (isDynamic()) {
            sb.append(getIndentedName(0, 8, item));
        } else {
            String s1 = this.getName();
            List args = this.getArguments();
            // The key is built from the stored name, giving for example function.CONCAT.report.
            String msgCode = "function." + s1 + ".report";
            String pattern = ResourceManager.getStringOrNull(MapReporter.reportResource, msgCode);

            // check if it is REPLACE function
            if (!"REPLACE".equals(s1)) {
                PathField field = null;
                String[] argsArray = new String[args.size()];

                for (int i = 0; i < argsArray.length; i++) {

                    field = (PathField) args.get(i);

                    if (field instanceof TransformFunction)
                        argsArray[i] = field.describe(item);
                    else
                        argsArray[i] = field.describe(item);
                }

                // check for the function description rules
                if (pattern != null) {
                    if (argsArray != null) {
                        sb.append(MessageFormat.format(pattern, argsArray));
                    } else {
                        sb.append(pattern);
                    }
                } else {
                    // the default one
                    // it returns the value which should be used in the mapping, instead
                    sb.append(getValueText());
                }
            } else {
                sb.append(reportReplace(pattern, item));
            }
        }

        return sb.toString();
    }

    /**
     * Renders a dynamic call as a block: the name on one line, "(" on the next, then each argument
     * indented by indentWidth more than curIndent, and a closing ")". Nested calls recurse with
     * the larger indent, so with curIndent 0 and width 8 an inner call starts 8 spaces in and its
     * own arguments start 16 in. A call without nested functions is written on one line through
     * describe, which therefore never calls back here.
     */
    public String getIndentedName(int curIndent, int indentWidth, ReportItem item) throws LicenseException {
        StringBuffer sb = new StringBuffer();
        String filler = CommonUtil.repeatString(" ", curIndent);
        String argFiller = CommonUtil.repeatString(" ", curIndent + indentWidth);

        if (isDynamic()) {
            if (!"IF".equals(this.name)) {
                sb.append(filler + this.name + "\n");
                sb.append(filler + "(\n");

                List args = this.getArguments();
                PathField field = null;

                for (Iterator it = args.iterator(); it.hasNext();) {
                    field = (PathField) it.next();
                    if (field instanceof TransformFunction) {
                        sb.append(field.getIndentedName(curIndent + indentWidth, indentWidth, item));
                        sb.append(",\n");
                    } else {
                        sb.append(argFiller);
                        sb.append(field.describe(item));
                        sb.append(",");
                    }
                }

                // Every argument, the last one included, is followed by a comma before the closing
                // parenthesis.
                sb.append("\n" + filler + ")");
            } else {
                // special process for 'IF'
                sb.append(reportIfExpression(curIndent, indentWidth, item));
            }
        } else {
            sb.append(filler);
            sb.append(describe(item));
        }

        return sb.toString();
    }

    /**
     * True as soon as any argument is a TransformFunction; the result chooses between the tree
     * layout and the single-line pattern layout in describe and getIndentedName.
     */
    public boolean isDynamic() {
        List args = this.getArguments();
        Object obj = null;

        for (Iterator it = args.iterator(); it.hasNext();) {
            obj = it.next();

            if (obj instanceof TransformFunction)
                return true;
        }

        return false;
    }

    /**
     * Builds the REPLACE report for the target. Format type 2 takes the SQL format's table name or
     * falls back to the format id, type 1 asks MapReporter for the table name, and any other type
     * reports only getValueText. Argument 1's value names the replace definition that is looked up
     * in the project: if it is found, its match and replace columns and its lookup table fill the
     * pattern; otherwise getValueText is used.
     */
    private String reportReplace(String pattern, ReportItem item) throws LicenseException {
        StringBuffer sb = new StringBuffer();
        String targetColumnName = item.target.getColumnName();

        String targetID = item.targetFormat.getFormatId();
        List args = this.getArguments();

        // for sql
        SqlFormatItem formatSQL = null;
        String targetTableName;
        switch (item.targetFormat.getFormatType()) {
            case 2:
                formatSQL = item.targetFormat.getSqlFormat();
                if (formatSQL.hasTableName()) {
                    targetTableName = formatSQL.getTableName();
                } else {
                    targetTableName = targetID;
                }

                break;
            case 1:
                targetTableName = MapReporter.getTableName(item.targetFormat);
                break;
            default:
                sb.append(getValueText());
                return sb.toString();
        }

        // A nested source call gets no format prefix and is shown by its description, while a
        // plain field is shown as the source format id, a dot and its name.
        PathField arg0 = (PathField) args.get(0);
        PathField arg1 = (PathField) args.get(1);
        String replaceFunctionID = arg1.getValue();

        // for arg0
        String sourceId;
        String sourceNodeName;

        if (arg0 instanceof TransformFunction) {
            sourceId = "";
            StringBuffer buffer = new StringBuffer();

            buffer.append(((TransformFunction) arg0).describe(item));
            sourceNodeName = buffer.toString();
        } else {
            sourceId = item.getSourceFormat().getFormatId() + ".";
            sourceNodeName = arg0.getName();
        }

        // for replace function
        JdbcReplaceItem replaceItem = MapReporter.findJDBCReplace(item.getProject(), replaceFunctionID);
        if (replaceItem != null) {
            // for matching
            String matchColumnName = replaceItem.getMatchColumn();

            // A lookup table without a table name puts an empty string into every match-table
            // slot.
            JdbcLookupTable jdbcLookup = MapReporter.findJDBCLookupTable(item.getProject(), replaceItem.getLookupTableId());

            // need to find out the jdbc lookup table
            String matchTable = (jdbcLookup.hasTableName() ? jdbcLookup.getTableName() : "");

            // for replace
            String replaceColumnName = replaceItem.getReplaceColumn();
            // The fifteen values fill pattern slots {0} to {14} by position, so the REPLACE report
            // pattern depends on this exact order, including the repeated table and column names.
            sb.append(MessageFormat.format(pattern,
                            new String[]{sourceId, sourceNodeName, matchColumnName, matchTable, matchTable, matchColumnName, matchTable, replaceColumnName, matchTable, replaceColumnName, replaceColumnName, targetColumnName, targetTableName, targetTableName, targetColumnName}));
        } else
            sb.append(getValueText());

        return sb.toString();
    }

    /**
     * Reads three arguments: the first gives the condition row, and arguments 1 and 2 give the
     * "then" and "otherwise" rows.
     */
    private String reportIfExpression(int curIndent, int indentWidth, ReportItem item) throws LicenseException {
        StringBuffer sb = new StringBuffer();
        String filler = CommonUtil.repeatString(" ", curIndent);
        String argFiller = CommonUtil.repeatString(" ", curIndent + indentWidth);

        List args = this.getArguments();

        // first row
        sb.append(filler + this.name);
        // For curIndent 0 and width 8 the layout is "IF (cond)", then "then", the then-branch at 8
        // spaces, "otherwise", the otherwise-branch at 8 spaces, and a closing ")"; the then and
        // otherwise keywords are not indented.
        sb.append(" (" + ((PathField) args.get(0)).describe(item) + ")\n");

        // second row
        PathField field = (PathField) args.get(1);
        sb.append("then\n");
        if (field instanceof TransformFunction) {
            sb.append(field.getIndentedName(curIndent + indentWidth, indentWidth, item));
            sb.append(",\n");
        } else {
            sb.append(argFiller);
            sb.append(field.describe(item));
            sb.append(",");
        }

        // third row
        field = (PathField) args.get(2);
        sb.append("otherwise\n");
        if (field instanceof TransformFunction) {
            sb.append(field.getIndentedName(curIndent + indentWidth, indentWidth, item));
            sb.append(",\n");
        } else {
            sb.append(argFiller);
            sb.append(field.describe(item));
            sb.append(",");
        }

        sb.append("\n" + filler + ")");

        return sb.toString();
    }

    /**
     * Joins the arguments' getValueText with ", " and adds no separator after the last one; for
     * CONCAT with arguments a and b it yields "CONCAT(a, b)". describe and reportReplace use it as
     * their fallback.
     */
    public String getValueText() {
        StringBuffer sb = new StringBuffer();

        sb.append(this.name + "(");

        List args = this.getArguments();
        PathField field = null;
        for (int i = 0, size = args.size(); i < size; i++) {
            field = (PathField) args.get(i);

            sb.append(field.getValueText());
            if (i != size - 1)
                sb.append(", ");
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * super.clone copies the fields shallowly, which would leave the argument list shared, so a
     * new list is built from a clone of each argument; the builder is still shared. main renames
     * the copy's first argument and prints both instances to show the effect.
     */
    public Object clone() throws CloneNotSupportedException {
        TransformFunction clonedFunc = (TransformFunction) super.clone();
        if (this.arguments != null) {
            clonedFunc.arguments = new ArrayList();

            Iterator it;
            PathField tmpField;
            PathField tmpField2;

            for (it = this.arguments.iterator(); it.hasNext();) {
                tmpField = (PathField) it.next();
                tmpField2 = (PathField) (tmpField.clone());
                clonedFunc.arguments.add(tmpField2);
            }
            return clonedFunc;
        } else
            return clonedFunc;
    }

    /**
     * Uses the lookup without a variable map or namespace; any exception, including one caused by
     * a null lookup result, yields null.
     */
    public FuncInfo getFuncInfo() {
        try {
            Function af = FunctionFactory.getFunctionByName(this.name);
            return af.getFuncInfo();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the constructor's text exactly as given, leading character and spacing included, or
     * a name-only form for instances built without an expression.
     */
    public String toPathString() {
        if (this.expression != null)
            return this.expression;
        else
            return "Function: " + this.name;
    }

    /**
     * Builds one argument from the collected tokens, rejects a group function nested inside this
     * call with code 800-0003, and appends the argument. The group check inspects the result from
     * ExpressionUtil; when a builder exists, the argument that is stored is rebuilt from the same
     * tokens by the builder.
     */
    private void parseArgument(List tokList) throws TransformException, FunctionException, Exception {

        PathField nextArg = null;

        // Build the expression from the collected tokens
        nextArg = ExpressionUtil.buildExpression(tokList);

        // if it is a group function, we have a problem and need to throw an exception
        if (nextArg instanceof TransformFunction) {
            TransformFunction tmpFunc = (TransformFunction) nextArg;
            if (FunctionFactory.isGroupFunction(tmpFunc.getName())) {
                // this is a group function in another function
                FunctionException fe = new FunctionException("FATAL_ERROR", "800-0003", new String[]{this.name,
                            tmpFunc.getName()});
                throw fe;
            }
        }

        if (context2 != null)
            nextArg = context2.buildExpression(tokList);

        // add to the arguments
        this.arguments.add(nextArg);

        // empty the list immediately and prepare to set a new one
        tokList.clear();
    }

    /**
     * Debug text that lists the name, the context and each argument's display value. A null
     * argument turns the whole result into an empty string, and an argument that is not a
     * PathField adds only its class.
     */
    public String getDisplayValue() {
        StringBuffer sb = new StringBuffer();
        sb.append("[Function name=" + this.name + " context=" + this.context);
        if (this.arguments != null) {
            Iterator it = this.arguments.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj == null) {
                    return "";
                }
                if (obj instanceof PathField) {
                    PathField field = (PathField) obj;
                    sb.append(" arg=" + field.getDisplayValue());
                } else {
                    sb.append(obj.getClass());
                }
            }
        }

        sb.append("]\n");

        return sb.toString();
    }

    public String toNameString() {
        return "Function: " + this.name;
    }

    /**
     * Writes to standard output with a prefix marking the message as a warning.
     */
    private static void logWarning(Object message) {
        System.out.println("<P>Function: " + message);
    }

    /**
     * Debug counterpart of logWarning with its own prefix; being private, it is called only from
     * main.
     */
    private static void logDebug(Object message) {
        System.out.println("<D>Function: " + message);
    }

    /**
     * Builds a call without a builder, so the namespace, the environment and the builder checks
     * are skipped. It then clones the call, renames the copy's first argument and prints both
     * instances before and after, showing whether the clone shares its arguments.
     */
    public static void main(String[] args) {
        try {
            TransformFunction func = new TransformFunction("@CONCAT(/test/name, 'jordan')", null);
            TransformFunction copyFunc = (TransformFunction) func.clone();

            logDebug(func.getDisplayValue());
            logDebug(copyFunc.getDisplayValue());

            PathField tmpField = null;
            logDebug("----------- after modify ----------");

            tmpField = (PathField) copyFunc.getArguments().get(0);
            tmpField.setName("ZZZ");

            logDebug(func.getDisplayValue());
            logDebug(copyFunc.getDisplayValue());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
