/*
 * Parses a SEF text segment made of bracketed semantic rules into an ordered list of SemanticRule
 * objects. It reads from the shared line held by SefFile, starting at the offset given to the
 * SefLineParser base. The three find methods go through the rules in order and return the first
 * value whose type matches and whose condition holds for the given variables, so earlier rules
 * take precedence. Each returns -1 or null when no rule applies.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// set of semantic rules in bracketed form: [condition:type:setting:parameter]...
class SemanticRuleSet extends SefLineParser
{
    List    rules = new ArrayList();
    
    SemanticRuleSet(SefFile sefFile, String text, int offset) throws SefException
    {
        super(sefFile, text, offset);
        
        try
        {
            parseRules();
        }
        catch (SefException sefEx)
        {
            // A SefException from parsing keeps its own line and column, while any other exception
            // is wrapped with the starting offset of the set.
            throw sefEx;
        }
        catch (Exception ex)
        {
            throw new SefException(null, "sef.line.error", new String[]
                {
                    super.sefFile.m_lineNo+"", (offset+1)+"", "Exception was thrown while parsing the semantic rules."
                }, ex);
        }
    }
    
    private void parseRules() throws SefException
    {
        // The loop depends on readUntil moving position past each delimiter, so that the next pass
        // starts at the following '['.
        while(position < lineLength)
        {
            char c = sefFile.m_line.charAt(position);
            // Text between or after rules that does not begin with '[' stops parsing and reports
            // its 1-based column.
            if (c != '[') throw new SefException(null, "sef.line.error", new String[]
                {
                    sefFile.m_lineNo+"", (position+1)+"", "[ is expected."
                });
            // start is the index just after '['; SemanticRule adds the field lengths to it so its
            // errors point at the setting.
            int start = ++position;
            String condition = readUntil(':', false, null);
            String type = readUntil(':', true, "Type");
            String setting = readUntil(':', true, "Setting");
            String parameter = readUntil(']', false, null);
            rules.add(new SemanticRule(condition, type, setting, parameter, sefFile.m_lineNo, start));
        }
    }
    
    public String toString()
    {
        return describe("");
    }
    String describe(String tab)
    {
        StringBuffer sb = new StringBuffer(tab);
        for(Iterator iter=rules.iterator();iter.hasNext();)
        {
            SemanticRule rule = (SemanticRule)iter.next();
            sb.append('[').append(rule.toString()).append(']');
        }
        return sb.toString();
    }
    // USAGE conditions evaluation
    int findUsageIndex(Map variables)
    {
        int ret = -1;
        // Example: for rules [c1:USAGE:2:][c2:USAGE:3:], if c1 holds then the result is 2 without
        // testing c2. If only c2 holds, the result is 3.
        for (Iterator iter = rules.iterator(); iter.hasNext(); )
        {
            SemanticRule rule = (SemanticRule)iter.next();
            int ret1 = rule.getUsageIndex(variables);
            if (ret1 != -1)
            {
                ret = ret1;
                break;
            }
        }
        return ret;
    }
    // LOCALCODE conditions evaluation
    int findLocalCodeOrdinal(Map variables)
    {
        int ret = -1;
        for (Iterator iter = rules.iterator(); iter.hasNext(); )
        {
            SemanticRule rule = (SemanticRule)iter.next();
            int ret1 = rule.getLocalCodeOrdinal(variables);
            if (ret1 != -1)
            {
                ret = ret1;
                break;
            }
        }
        return ret;
    }
    // APPVALUE conditions evaluation
    String findAppValue(Map variables)
    {
        String ret = null;
        for (Iterator iter = rules.iterator(); iter.hasNext(); )
        {
            SemanticRule rule = (SemanticRule)iter.next();
            String ret1 = rule.getAppValue(variables);
            if (ret1 != null)
            {
                ret = ret1;
                break;
            }
        }
        return ret;
    }
}
