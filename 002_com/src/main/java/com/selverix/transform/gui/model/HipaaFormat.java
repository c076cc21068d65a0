/*
 * EDI source node that reports type FORMAT_EDIHIPAA and gives HIPAAHeader.dic as its default
 * format for every index. Its equality, structure and instance checks first require the other
 * object to be a HipaaFormat, then defer to EdiFormatSource.
 */
package com.selverix.transform.gui.model;

public class HipaaFormat extends EdiFormatSource
{
    public HipaaFormat(ProjectModel project, DataFormat dataFormat)
    {
        this(project, dataFormat, null);
    }

    public HipaaFormat(ProjectModel project, DataFormat dataFormat, FormatNode anotherOne)
    {
        super(project, dataFormat, anotherOne);
    }

    protected boolean equalsContent(Object another)
    {
        if (!(another instanceof HipaaFormat))
        {
            return false;
        }
        return super.equalsContent(another);
    }

    public int getType()
    {
        return DataFormat.FORMAT_EDIHIPAA;
    }

    /**
     * The index is ignored; every index gets the same name.
     */
    public String getDefaultFormat(int index)
    {
        return "HIPAAHeader.dic";
    }

    public boolean isSameStructure(FormatNode another)
    {
        return (another instanceof HipaaFormat) && super.isSameStructure(another);
    }

    public boolean isSameInstance(FormatNode another)
    {
        return (another instanceof HipaaFormat) && super.isSameInstance(another);
    }
}
