/*
 * Resolves XSD type names to type objects, looking first in a fixed table of built-in datatypes
 * and then in a given schema's simple and complex types. The table is built once, when the class
 * initializes, by createBuiltinTypes, which hands each singleton to register; keys are upper-cased
 * type names, so table lookups ignore case. getDatatype and getComplexType ask the schema to
 * create a complex type when nothing matches, so an unknown name yields a new complex type rather
 * than null. lookupBuiltin and getTypeDefinition only read and never create.
 */
package com.selverix.transform.util.d.a.xsd;

import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.schema.types.BuiltinType;
import com.selverix.transform.util.schema.types.XsdComplexType;
import com.selverix.transform.util.schema.types.XsdSchema;
import com.selverix.transform.util.schema.types.XsdSimpleType;
import com.selverix.transform.util.schema.types.XsdType;
import com.selverix.transform.util.d.a.xsd.builtin.AnyUriType;
import com.selverix.transform.util.d.a.xsd.builtin.Base64BinaryType;
import com.selverix.transform.util.d.a.xsd.builtin.BooleanType;
import com.selverix.transform.util.d.a.xsd.builtin.DateTimeType;
import com.selverix.transform.util.d.a.xsd.builtin.DateType;
import com.selverix.transform.util.d.a.xsd.builtin.DecimalType;
import com.selverix.transform.util.d.a.xsd.builtin.DoubleType;
import com.selverix.transform.util.d.a.xsd.builtin.DurationType;
import com.selverix.transform.util.d.a.xsd.builtin.FloatType;
import com.selverix.transform.util.d.a.xsd.builtin.GDayType;
import com.selverix.transform.util.d.a.xsd.builtin.GMonthDayType;
import com.selverix.transform.util.d.a.xsd.builtin.GMonthType;
import com.selverix.transform.util.d.a.xsd.builtin.GYearMonthType;
import com.selverix.transform.util.d.a.xsd.builtin.GYearType;
import com.selverix.transform.util.d.a.xsd.builtin.HexBinaryType;
import com.selverix.transform.util.d.a.xsd.builtin.NotationType;
import com.selverix.transform.util.d.a.xsd.builtin.QNameType;
import com.selverix.transform.util.d.a.xsd.builtin.StringType;
import com.selverix.transform.util.d.a.xsd.builtin.TimeType;
import com.selverix.transform.util.schema.types.xsd.derived.FirstDecimalSubtype;
import com.selverix.transform.util.schema.types.xsd.derived.SecondDecimalSubtype;
import com.selverix.transform.util.schema.types.xsd.derived.ThirdDecimalSubtype;

import java.util.HashMap;
import java.util.Map;

public class DatatypeFactory
{
    /**
     * Not instantiable; every member is static.
     */
    private DatatypeFactory()
    {
    }

    /**
     * Checks built-ins, then simple types, then complex types, then creates. The built-in branch
     * upper-cases what stripPrefix returns, so a name such as "dateTime" reaches key "DATETIME". A
     * name accepted as built-in but absent from the table returns null, since no schema lookup
     * follows that branch.
     */
    public static XsdType getDatatype(String typeName, XsdSchema schema) throws SchemaException
    {
		XsdType type = null;

		// 尝试从当前内置类型集合中获取
		if (XsdType.isBuiltInType(typeName, schema))
		{
            type = (XsdType)BUILTIN_TYPES.get(XsdSchema.stripPrefix(typeName).toUpperCase());
	    }
		// 尝试从 schema 中的 simple 类型集合中获取
		else if ((type = schema.getSimpleType(typeName)) == null)
		{
	    	// 尝试从 schema 中的 complex 类型集合中获取
		    if ((type = schema.getComplexType(typeName)) == null)
		    {
			    // 如若未找到,则先创建之,然后再返回之
				type = (XsdComplexType)schema.createComplexType(typeName);
			}
		}
		
		return type;
	}
    
    /**
     * With a schema, only names that isBuiltInType accepts are looked up, after stripPrefix; with
     * a null schema the name is only upper-cased, so "string" and "STRING" both find the string
     * type. Any miss returns null, and nothing is ever created.
     */
    public static BuiltinType lookupBuiltin(String typeName, XsdSchema schema)
    {
        BuiltinType datatype = null;

        if (schema != null)
        {
            // 尝试从当前内置类型集合中获取
            if (XsdType.isBuiltInType(typeName, schema))
            {
                datatype = (BuiltinType)BUILTIN_TYPES.get(XsdSchema.stripPrefix(typeName).toUpperCase());
            }
        }
        else
        {
            datatype = (BuiltinType)BUILTIN_TYPES.get(typeName.toUpperCase());
        }

        return datatype;
    }

    /**
     * Reads only the schema's simple types, with no built-in check and no fallback, returning
     * whatever getSimpleType gives.
     */
    public static XsdSimpleType getTypeDefinition(String typeName, XsdSchema schema) throws SchemaException
    {
        return schema.getSimpleType(typeName);
    }

    /**
     * Like getDatatype but skips built-in and simple types, so a name shared with a simple type
     * still resolves to a complex type.
     */
    public static XsdComplexType getComplexType(String typeName, XsdSchema schema) throws SchemaException
    {
		XsdComplexType type = null;

		// 尝试从当前类型集合中获取
		if ((type = schema.getComplexType(typeName)) == null)
		{
	    	// 如若未找到,则先创建之,然后再返回之
			type = (XsdComplexType)schema.createComplexType(typeName);
		}
		
		return type;
	}
	
    /**
     * Keys are upper-cased, so two names differing only in case, such as "QName" and "qname",
     * count as duplicates; an unnamed type or a duplicate throws IllegalArgumentException.
     */
    private static void register(Map map, XsdType datatype)
    {
        String name = datatype.getName();

        if (name == null)
        {
            throw new IllegalArgumentException("anonymous type");
        }

        if (map.containsKey(name.toUpperCase()))
        {
            throw new IllegalArgumentException("multiple definition");
        }

        map.put(name.toUpperCase(), datatype);
    }

    /**
     * Called only from the initializer of BUILTIN_TYPES, so an exception from register here fails
     * class initialization and leaves every static method unusable.
     */
    private static Map createBuiltinTypes()
    {
        Map types = new HashMap();

        register(types, StringType.STRING);
        register(types, BooleanType.BOOLEAN);
        register(types, DecimalType.DECIMAL);
        register(types, FloatType.FLOAT);
        register(types, DoubleType.DOUBLE);
        register(types, DurationType.DURATION);
        register(types, DateTimeType.DATE_TIME);
        register(types, TimeType.TIME);
        register(types, DateType.DATE);
        register(types, GYearMonthType.G_YEAR_MONTH);
        register(types, GYearType.G_YEAR);
        register(types, GMonthDayType.G_MONTH_DAY);
        register(types, GDayType.G_DAY);
        register(types, GMonthType.G_MONTH);
        register(types, HexBinaryType.HEX_BINARY);
        register(types, Base64BinaryType.BASE64_BINARY);
        register(types, AnyUriType.ANY_URI);
        register(types, QNameType.QNAME);
        register(types, NotationType.NOTATION);
        // The three derived decimal singletons go through the same name and duplicate checks as
        // the primitive types.
        register(types, FirstDecimalSubtype.DECIMAL);
        register(types, SecondDecimalSubtype.DECIMAL);
        register(types, ThirdDecimalSubtype.DECIMAL);

        return types;
    }

    // ------------------------------------------
    // data members
    // ------------------------------------------
    private static final Map BUILTIN_TYPES = createBuiltinTypes();
}
