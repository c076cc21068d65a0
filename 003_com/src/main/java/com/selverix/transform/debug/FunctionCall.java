/*
 * Holds a function's name, a detail string and a parameter count, and renders them as a call
 * signature. toString builds text such as @name(Param1,Param2) from the punctuation constants in
 * TransformConstants. The parameter names come from the count alone, so no real argument names are
 * stored. writeState and readState handle name and detail in matching order.
 */
package com.selverix.transform.debug;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jdom.Element;
import org.jdom.Namespace;

public class FunctionCall
    implements Serializable
{
    private String name = null;
    private String detail = null;
    private int paramCount = 0;

    public FunctionCall(String name, String detail, int paramCount)
    {
        this.name = name;
        this.detail = detail;
        this.paramCount = paramCount;
    }

    public String getName()
    {
        return name;
    }

    public String getDetail()
    {
        return detail;
    }

    public int getParamCount()
    {
        return paramCount;
    }

    public static void log(String message)
    {
        System.out.println(message);
    }

    public static void main(String[] args) { }

    //- Persistent XML
    public org.jdom.Element toElement()
    {
        Namespace ns = Template.getActiveNamespace();
        Element retMap = new Element(TransformConstants.mapTag, ns);

        return retMap;
    }

    //- Helper methods
    private void writeState(ObjectOutputStream out)
    throws IOException
    {
        // name is written before detail, and readState reads them back in that same order;
        // paramCount is not part of this state.
        out.writeObject(name);
        out.writeObject(detail);
    }

    private void readState(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        name = (String)in.readObject();
        detail = (String)in.readObject();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // With name sum and paramCount 3 the result is @sum(Param1,Param2,Param3); a count of zero
        // or less skips the loop and gives @sum().
        sb.append(TransformConstants.atChar).append(name).append(TransformConstants.openParenChar);
        for (int i = 0; i < this.paramCount; i++)
        {
            sb.append("Param").append(i+1);
            // The comma follows every parameter except the last, so no trailing separator appears
            // before the closing parenthesis.
            if (i < this.paramCount-1)
            {
                sb.append(TransformConstants.commaChar);
            }
        }
        sb.append(TransformConstants.closeParenChar);

        return sb.toString();
    }
}
