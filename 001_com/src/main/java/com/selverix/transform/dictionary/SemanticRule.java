/*
 * Holds one parsed semantic rule: a Condition together with a USAGE, LOCALCODE or APPVALUE
 * setting, or an unknown type kept as raw text. The constructor checks the setting against the
 * type and reports bad values with the line and column. Each getter returns the rule's value only
 * when the rule has that type and the condition is true for the given variables. Otherwise it
 * returns -1 or null, which SemanticRuleSet reads as "not matched".
 */
package com.selverix.transform.dictionary;

import java.util.Arrays;
import java.util.Map;

//        if applicable:  any     text            conditionSR     SemanticRuleSet
// semantic rule:         USAGE | LOCALCODE id | APPVALUE

    class SemanticRule
    {
        /**
         * The index in this array is the type code, so the order must match USAGE_TYPE,
         * LOCALCODE_TYPE and APPVALUE_TYPE. indexOf gives -1 (NO_TYPE) for any other name.
         */
        private static final String[] TYPE_NAMES = new String[]{"USAGE", "LOCALCODE", "APPVALUE"};
        private static final int USAGE_TYPE = 0;
        private static final int LOCALCODE_TYPE = 1;
        private static final int APPVALUE_TYPE = 2;
        private static final int NO_TYPE = -1;
        
        int type;
        
        static final int USAGE_LEVEL_0 = 0;
        static final int USAGE_LEVEL_1 = 1;
        static final int USAGE_LEVEL_2 = 2;
        static final int USAGE_LEVEL_3 = 3;
        static final int USAGE_LEVEL_4 = 4;
        
        int usage;
        int localCodeOrdinal;
        String appValue;
        String typeName; // used for an unrecognized type
        String setting; // used for an unrecognized type
        String parameter; // used for an unrecognized type
        
        Condition condition;
        
        SemanticRule(String arg_condition, String arg_type, String arg_setting, String arg_parameter, int lineNo, int offset) throws SefException
        {
            condition = new Condition(arg_condition, lineNo, offset);
            
            type = Arrays.asList(TYPE_NAMES).indexOf(arg_type);
            // This moves the offset past the condition, the type and their two ':' separators so
            // that errors point at the setting. For condition "A" and type "USAGE" at offset 10,
            // the offset becomes 18 and the reported column 19.
            offset += arg_condition.length()+1 + arg_type.length()+1;
            switch(type)
            {
                case NO_TYPE: // undefined
                    typeName = arg_type;
                    setting = arg_setting;
                    parameter = arg_parameter;
                    break;
                     
                case USAGE_TYPE:
                    // Text that is not a number becomes -1, so it fails the same 0–4 range check
                    // that matches USAGE_LEVEL_0..4.
                    try{usage = Integer.parseInt(arg_setting);}
                    catch(NumberFormatException ex) { usage = -1; }
                    if (usage < 0 || usage > 4) throw new SefException(null, "sef.line.error", new String[]
                        {
                           lineNo+"", (offset+1)+"", "0-4 is expected."
                        });
                    break;
                    
                case LOCALCODE_TYPE:
                    try{localCodeOrdinal = Integer.parseInt(arg_setting);}
                    catch(NumberFormatException ex) { localCodeOrdinal = -1; }
                    // The ordinal only has to be non-negative; it is not checked against the
                    // .CODES section here.
                    if (localCodeOrdinal < 0) throw new SefException(null, "sef.line.error", new String[]
                        {
                           lineNo+"", (offset+1)+"", "Code set ordinal in the .CODES section is expected."
                        });
                    break;
                    
                case APPVALUE_TYPE:
                    // The parameter is kept only for unknown types; it is dropped for the three
                    // known types.
                    appValue = arg_setting; // any
                    break;
            }
        }
        
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append(condition.toString()).append(":");
            switch(type)
            {
                 // Unknown types print back as condition:type:setting:parameter. Known types end
                 // with an empty parameter after the last ':'.
                 case NO_TYPE:
                     sb.append(typeName).append(":").append(setting).append(":").append(parameter);
                     break;
                     
                 case USAGE_TYPE:
                     sb.append(TYPE_NAMES[0]).append(":").append(usage).append(":");
                     break;
                     
                 case LOCALCODE_TYPE:
                     sb.append(TYPE_NAMES[1]).append(":").append(localCodeOrdinal).append(":");
                     break;
                     
                 case APPVALUE_TYPE:
                     sb.append(TYPE_NAMES[2]).append(":").append(appValue).append(":");
                     break;
            }
            return sb.toString();
        }
        int getUsageIndex(Map variables)
        {
            int ret = -1;
            // A valid USAGE rule holds 0–4 and never -1, so -1 here always means the rule did not
            // apply.
            if (type == USAGE_TYPE && condition.evaluate(variables)) ret = usage;
            return ret;
        }
        int getLocalCodeOrdinal(Map variables)
        {
            int ret = -1;
            if (type == LOCALCODE_TYPE && condition.evaluate(variables)) ret = localCodeOrdinal;
            return ret;
        }
        String getAppValue(Map variables)
        {
            String ret = null;
            if (type == APPVALUE_TYPE && condition.evaluate(variables)) ret = appValue;
            return ret;
        }
    }
