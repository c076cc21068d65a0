/*
 * Defines the X12 EDI format on top of the EDI base. It identifies itself by the X12 format type
 * and limits equality, structure and instance comparisons to other X12 definitions before the base
 * checks run.
 */
package com.selverix.transform.gui.model;

/**
 * Concrete X12 format definition.
 */
public class X12SourceDef extends EdiFormatSource
{
    public X12SourceDef(ProjectModel project, DataFormat context)
    {
        this(project, context, null);
    }

    public X12SourceDef(ProjectModel project, DataFormat context,
            FormatNode anotherOne)
    {
        super(project, context, anotherOne);
    }

    /**
     * {@inheritDoc}
     */
    protected boolean equalsContent(Object another)
    {
        if (!(another instanceof X12SourceDef))
            return false;

        return super.equalsContent(another);
    }

    public int getType()
    {
        return DataFormat.FORMAT_EDIX12;
    }

    public String getFilePath(int index)
    {
        // The index is ignored; every index maps to the same header dictionary name.
        return "X12Header.dic";
    }

    public boolean isSameStructure(FormatNode another)
    {
        return (another instanceof X12SourceDef && super.isSameStructure(another));
    }

    public boolean isSameInstance(FormatNode another)
    {
        return (another instanceof X12SourceDef && super.isSameInstance(another));
    }

}
