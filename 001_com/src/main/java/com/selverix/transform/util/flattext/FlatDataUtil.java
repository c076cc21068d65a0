package com.selverix.transform.util.flattext;

import com.selverix.transform.util.EncodeHelper;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.UtilException;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The flat data dicitonary file related utility methods
 *
 *
 */
@SuppressWarnings({"unchecked","deprecation"})
public class FlatDataUtil
{
  /**
   * Build the dictionary object mapping from dictionary file
   * @param reader
   * @throws InvalidDictionaryException
   * @throws IOException
   */
  public static FlatDataDef buildDictionary(Reader reader) throws InvalidDictionaryException, IOException
  {
    FlatDataDef dictionary=null;
    SAXBuilder builder=new SAXBuilder(false);
    // external entities are not resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities",false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
    try
    {
      Element dicEle=builder.build(reader).getRootElement();
      if(!"FlatDataDef".equals(dicEle.getName()))
        throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{MsgHelper.getLogMsg(InvalidDictionaryException.FLATDATADEF_MISSING)});

      String name = dicEle.getAttributeValue("name");
      String escape = dicEle.getAttributeValue("escape");
      String recSep = dicEle.getAttributeValue("recSep");
      String fieldSep = dicEle.getAttributeValue("fieldSep");
      String description = dicEle.getAttributeValue("description");
      String value = dicEle.getAttributeValue("fieldAutoTrim");
      boolean autoTrimField = false;
      if(value!=null)
        autoTrimField = Boolean.parseBoolean(dicEle.getAttributeValue("fieldAutoTrim"));
      dictionary = new FlatDataDef(name);
      dictionary.m_autoTrimField = autoTrimField;
      if(escape!=null)
      {
        if(escape.length()>0)
          dictionary.m_escapeChar=EncodeHelper.getChar(escape);
        else
          dictionary.m_toEscape=false;
      }
      if(recSep!=null && recSep.length()>0)
        dictionary.m_recSeparator=EncodeHelper.parseDelimiter(recSep);
      if(fieldSep!=null && fieldSep.length()>0)
      dictionary.m_fieldSeparator=EncodeHelper.parseDelimiter(fieldSep);
      dictionary.m_description=description;

      Element recordsDefEle = dicEle.getChild("RecordsDef");
      if(recordsDefEle!=null)
    	  dictionary.m_sharedRecords=buildSharedRecords(recordsDefEle);
      int seq=0;
      for(Iterator it=dicEle.getChildren("RecordSet").iterator();it.hasNext();)
      {
        Element recordsetEle=(Element)it.next();
        seq=buildRecordSet(dictionary,recordsetEle,"/"+dictionary.getName(),seq,dictionary);
      }
      return dictionary;
    }
    catch (JDOMException je)
    {
      throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{je.getMessage()});
    }
    catch(UtilException ue)
    {
      throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{ue.getMessage()});
    }
  }

  /**
   * build shared records set
   * @param element
   * @throws InvalidDictionaryException
   */
  private static Map buildSharedRecords(Element element) throws InvalidDictionaryException
  {
	  Map retMap=new HashMap();
	  for(Iterator iterator=element.getChildren("Record").iterator();iterator.hasNext();)
	  {
		  Element recordEle=(Element)iterator.next();
		  String name=recordEle.getAttributeValue("name");
		  Record record = new Record(name,0,null);
		  record.m_sharedRecordfieldElements=new LinkedList();
		  for(Iterator it=recordEle.getChildren("Field").iterator();it.hasNext();)
		  {
			  Element child=(Element)it.next();
			  record.m_sharedRecordfieldElements.add(child);
		  }
		  retMap.put(name, record);
	  }
	  return retMap;
  }
  private static int buildRecordSet(FlatDataDef dict,Element recordsetEle,String xpath,int seq,DataModel model) throws InvalidDictionaryException
  {
    RecordSet recordset;
    seq++;
    String name=recordsetEle.getAttributeValue("name");
    String sequence=recordsetEle.getAttributeValue("sequence");
    String description=recordsetEle.getAttributeValue("description");
    String req=recordsetEle.getAttributeValue("req");
    String maxLoop=recordsetEle.getAttributeValue("maxUse");
    xpath=xpath+"/"+name;
    recordset = new RecordSet(name);
    recordset.m_description=description;
    recordset.m_isMandatory="M".equalsIgnoreCase(req);
    try
    {
      recordset.m_maxLoop=Integer.parseInt(maxLoop);
    }
    catch(NumberFormatException nfe)
    {
      recordset.m_maxLoop=0;
    }

    recordset.m_xpath=xpath;
    recordset.m_isSequenced=!"false".equalsIgnoreCase(sequence);
    dict.m_allRecordSets.add(recordset);
    if(model instanceof FlatDataDef)
      ((FlatDataDef)model).m_recordSets.add(recordset);
    else if(model instanceof RecordSet)
      ((RecordSet)model).m_recordSets.add(recordset);
    for(Iterator it=recordsetEle.getChildren().iterator();it.hasNext();)
    {
      Element child=(Element)it.next();
      String childName=child.getName();
      if("Record".equals(childName))
        seq=buildRecord(dict,recordset,child,xpath,seq);
      else if("RecordSet".equals(childName))
        seq=buildRecordSet(dict,child,xpath,seq,recordset);
    }

    return seq;
  }

  private static int buildRecord(FlatDataDef dict,RecordSet parent,Element recordEle,String xpath,int seq)  throws InvalidDictionaryException
  {
    Record record;
    seq++;
    String ref;
    String name=recordEle.getAttributeValue("name");
    ref = recordEle.getAttributeValue("ref");
    String ignore=recordEle.getAttributeValue("ignore");
    String index=recordEle.getAttributeValue("index");
    String req=recordEle.getAttributeValue("req");
    String maxLoop=recordEle.getAttributeValue("maxUse");
    if(ref!=null && name==null)
    {
    	Record sharedRecord=(Record)dict.m_sharedRecords.get(ref);
    	if(sharedRecord==null)
      		throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{MsgHelper.getLogMsg(InvalidDictionaryException.RECORD_MISSING_KEY,new String[] {ref})});
    	xpath=xpath+"/"+sharedRecord.getName();
        record = new Record(sharedRecord.getName(),seq,parent);
        for(Iterator it=sharedRecord.m_sharedRecordfieldElements.iterator();it.hasNext();)
        {
          Element child=(Element)it.next();
          buildField(record,child,xpath);
        }
    }
    else
    {
        xpath=xpath+"/"+name;
        record = new Record(name,seq,parent);
        for(Iterator it=recordEle.getChildren("Field").iterator();it.hasNext();)
        {
          Element child=(Element)it.next();
          buildField(record,child,xpath);
        }
    }
    record.m_xpath=xpath;
    record.m_toIgnore="true".equalsIgnoreCase(ignore);
    record.m_isIndex="true".equalsIgnoreCase(index);
    record.m_isMandatory="M".equalsIgnoreCase(req);
    try
    {
      record.m_maxLoop=Integer.parseInt(maxLoop);
    }
    catch(NumberFormatException nfe)
    {
      record.m_maxLoop=0;
    }
    parent.m_records.add(record);
    return seq;
  }

  private static void buildField(Record record,Element fieldEle,String xpath) throws InvalidDictionaryException
  {
    String name = fieldEle.getAttributeValue("name");
    String matchedValue = fieldEle.getAttributeValue("matchedValue");
    String length = fieldEle.getAttributeValue("length");
    String fillerChar = fieldEle.getAttributeValue("fillerChar");
    String align = fieldEle.getAttributeValue("align");
    String datatype = fieldEle.getAttributeValue("dataType");
    String ignore = fieldEle.getAttributeValue("ignore");
    String delimiter = fieldEle.getAttributeValue("delimiter");
    String required = fieldEle.getAttributeValue("req");
    String range = fieldEle.getAttributeValue("range");
    xpath=xpath+"/"+name;
    Field field = new Field(name);
    field.m_xpath=xpath;
    if(matchedValue!=null)
    {
      matchedValue=EncodeHelper.getMatchedValue(matchedValue);
      field.m_matchedValue=matchedValue;
      record.m_toMatchValue=true;
    }
    if(length!=null && length.length()>0)
    {
      try
      {
        field.m_length=Integer.parseInt(length);
      }
      catch(NumberFormatException e)
      {
        throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{e.getMessage()});
      }
    }

    if(fillerChar!=null && fillerChar.length()>0)
    {
      try
      {
        field.m_fillerChar=EncodeHelper.getChar(fillerChar);
      }
      catch (UtilException ue)
      {
        throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{ue.getMessage()});
      }
    }
    field.m_isMandatory=("M".equalsIgnoreCase(required));
    if("MIDDLE".equalsIgnoreCase(align))
      field.m_align=1;
    else if("RIGHT".equalsIgnoreCase(align))
      field.m_align=2;
    else if("LEFT".equalsIgnoreCase(align))
      field.m_align=0;
    if(datatype!=null && datatype.length()>0)
      field.m_dataType=datatype;
    field.m_toIgnore="true".equalsIgnoreCase(ignore);

    if(delimiter!=null && delimiter.length()>0)
    {
      try
      {
        field.m_delimiter=EncodeHelper.parseDelimiter(delimiter);
      }
      catch (UtilException ue)
      {
        throw new InvalidDictionaryException(ue.getErrorLevel(),InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{ue.getMessage()});
      }
    }
    field.m_range=range;
    for(Iterator it=fieldEle.getChildren("NestedField").iterator();it.hasNext();)
    {
      Element child=(Element)it.next();
      buildNestedField(field,child);
    }
    record.m_fields.add(field);
  }

  private static void buildNestedField(Field field,Element nestedFieldEle) throws InvalidDictionaryException
  {
    String name = nestedFieldEle.getAttributeValue("name");
    String length = nestedFieldEle.getAttributeValue("length");
    String fillerChar = nestedFieldEle.getAttributeValue("fillerChar");
    String align = nestedFieldEle.getAttributeValue("align");
    String datatype = nestedFieldEle.getAttributeValue("dataType");
    String ignore = nestedFieldEle.getAttributeValue("ignore");

    Field nestedField = new Field(name);
    if(length!=null && length.length()>0)
    {
      try
      {
        nestedField.m_length=Integer.parseInt(length);
      }
      catch(NumberFormatException e)
      {
        throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{e.getMessage()});
      }
    }

    if(fillerChar!=null && fillerChar.length()>0)
    {
      try
      {
        nestedField.m_fillerChar=EncodeHelper.getChar(fillerChar);
      }
      catch (UtilException ue)
      {
        throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{ue.getMessage()});
      }
    }

    if("MIDDLE".equalsIgnoreCase(align))
      nestedField.m_align=1;
    else if("RIGHT".equalsIgnoreCase(align))
      nestedField.m_align=2;
    else if("LEFT".equalsIgnoreCase(align))
      nestedField.m_align=0;

    if(datatype!=null && datatype.length()>0)
      nestedField.m_dataType=datatype;

    if("true".equalsIgnoreCase(ignore))
      nestedField.m_toIgnore=true;
    field.addNestedField(nestedField);
  }

  public static Element loadStructure(String uri,boolean output) throws InvalidDictionaryException, IOException
  {
    SAXBuilder builder=new SAXBuilder(false);
    // external entities are not resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities",false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
    Element dictionary=null;
    Map sharedRecords=new HashMap();
    try
    {
      Element dicEle=builder.build(ParserHelper.getSystemID(uri)).getRootElement();
      if(!"FlatDataDef".equals(dicEle.getName()))
        throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{MsgHelper.getLogMsg(InvalidDictionaryException.FLATDATADEF_MISSING)});

      String name = dicEle.getAttributeValue("name");
      Element recordsDefEle = dicEle.getChild("RecordsDef");
      if(recordsDefEle!=null)
    	  sharedRecords=buildSharedRecords(recordsDefEle);
      dictionary=new Element(name);
      for(Iterator it=dicEle.getChildren("RecordSet").iterator();it.hasNext();)
      {
        Element recordsetEle=(Element)it.next();
        Element recordset=loadStructure(sharedRecords,recordsetEle,output);
        dictionary.addContent(recordset);
      }
      return dictionary;
    }
    catch (JDOMException je)
    {
      throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{je.getMessage()});
    }
  }

  private static Element loadStructure(Map sharedRecords,Element recordsetEle,boolean output) throws InvalidDictionaryException
  {
    Element recordset=null,record,field;
    String name=recordsetEle.getAttributeValue("name");
    recordset=new Element(name);
    String ignore;
    for(Iterator it=recordsetEle.getChildren().iterator();it.hasNext();)
    {
      Element child=(Element)it.next();
      if("Record".equals(child.getName()))
      {
        name=child.getAttributeValue("name");
        String ref = child.getAttributeValue("ref");
        ignore = child.getAttributeValue("ignore");
        if(output==false && "true".equalsIgnoreCase(ignore)) //ignore the record should not be output
          continue;
        Iterator fields = null;
        if(ref!=null && name==null)
        {
        	Record globalRec=(Record)sharedRecords.get(ref);
        	if(globalRec==null)
        		throw new InvalidDictionaryException("ERROR",InvalidDictionaryException.INVALIDICTIONARY_KEY,new String[]{MsgHelper.getLogMsg(InvalidDictionaryException.RECORD_MISSING_KEY,new String[] {ref})});
        	record=new Element(globalRec.getName());
        	fields=globalRec.m_sharedRecordfieldElements.iterator();
        }
        else
        {
            record=new Element(name);
            fields=child.getChildren().iterator();
        }
    	while(fields.hasNext())
        {
          Element fieldEle=(Element)fields.next();
          name=fieldEle.getAttributeValue("name");
          ignore=fieldEle.getAttributeValue("ignore");
          if("true".equalsIgnoreCase(ignore) && output==false) //ignore the field which should not be output
              continue;
          field=new Element(name);
          String matchedValue=fieldEle.getAttributeValue("matchedValue");
          if(output && matchedValue!=null && matchedValue.length()>0)
            field.setText(matchedValue);
          Attribute nestedField;
          for(Iterator nestedIte=fieldEle.getChildren("NestedField").iterator();nestedIte.hasNext();)
          {
            Element nestedFieldEle=(Element)nestedIte.next();
            name=nestedFieldEle.getAttributeValue("name");
            nestedField=new Attribute(name,"");
            field.setAttribute(nestedField);
          }
          record.addContent(field);
        }
        recordset.addContent(record);
      }
      else if("RecordSet".equals(child.getName()))
      {
        recordset.addContent(loadStructure(sharedRecords,child,output));
      }
    }

    return recordset;
  }

  public static String getUnicodeDelimiter(String unicode)
  {
    StringBuffer sb=new StringBuffer();
    char lastCh = '\u0000';
    boolean startUnicode=false;
    if(unicode!=null&&unicode.length()!=0)
    {
      if(unicode.length()==1)
        sb.append(unicode);
      else
      {
        for(int i=0;i<unicode.length();i++)
        {
          char ch=unicode.charAt(i);
          switch(ch)
          {
          case 'u':
            if(lastCh=='\\')
              startUnicode=true;
            else {
              sb.append(ch);
            }
            break;
          case '\\':
            break;
          default:

            if(startUnicode)
            {
              String unicodeNumber;
              if(i+4<=unicode.length())
                unicodeNumber=unicode.substring(i,i+4);
              else
                unicodeNumber=unicode.substring(i);
              int num=0;
              num=Integer.parseInt(unicodeNumber,16);
              sb.append((char)num);
              i+=3;
              startUnicode=false;
            }
            else {
              if(lastCh=='\\')
                sb.append(lastCh);
              sb.append(ch);
            }
          }
          lastCh=ch;
        }
      }
    }
    else {
      sb.append("");
    }
    return sb.toString();
  }

  public static String getHexDelimiter(String unicode)
  {
    StringBuffer sb=new StringBuffer();
    int startPos = 0;
    boolean startUnicode=false;
    if(unicode!=null&&unicode.length()!=0)
    {
      if(unicode.length()==1)
        sb.append(unicode);
      else
      {
        for(int i=0;i<unicode.length();i++)
        {
          char ch=unicode.charAt(i);
          switch(ch)
          {
          case '#':
            startPos=i;
            startUnicode=true;
            break;

          case ';':
            if(startUnicode)
            {
              String unicodeNumber;
              int num;
              unicodeNumber=unicode.substring(startPos+1,i);
              num=Integer.parseInt(unicodeNumber,16);
              sb.append((char)num);
              startUnicode=false;
            }
            break;
          default:
            break;
          }
        }
      }
    }
    else {
      sb.append("");
    }
    return sb.toString();
  }
  
  public static String filterDelimiter(String delim) {
      String delimiter = delim.toLowerCase();
      if (delimiter.startsWith("\' \'") || delimiter.startsWith(" ")) {
          delimiter = "\' \'";
      } else if (delimiter.startsWith("\\t")) {
          delimiter = "\\t";
      } else if (delimiter.startsWith("\\u")) {
          try {
              FlatDataUtil.getUnicodeDelimiter(delimiter);
          } catch (Exception nfe) {
              delimiter = "\\";
          }
      } else if (delimiter.startsWith("#") && delimiter.lastIndexOf(";") > 1) {
          try {
              FlatDataUtil.getHexDelimiter(delimiter);
          } catch (Exception nfe) {
              delimiter = "#";
          }
      }else if (delimiter.length() > 0) {
    	  delimiter = delim.substring(0);
      } 
      return delimiter;     
  }
  
  public static String convertDelimiter(String delimiter) {
      if (delimiter.startsWith("\' \'")) {
          delimiter = " ";
      } else if (delimiter.startsWith("\\r") && delimiter.endsWith("\\n")) {
          delimiter = "\r\n";
      } else if (delimiter.startsWith("\\n")) {
          delimiter = "\n";
      }  else if (delimiter.startsWith("\\t")) {
          delimiter = "\t";
      } else if (delimiter.startsWith("\\u")) {
          delimiter = FlatDataUtil.getUnicodeDelimiter(delimiter);
          if (delimiter.startsWith("\\r") && delimiter.endsWith("\\n")) {
              delimiter = "\r\n";
          } else if (delimiter.startsWith("\\n")) {
              delimiter = "\n";
          } 
      } else if (delimiter.startsWith("#")&&delimiter.lastIndexOf(";")>1) {
          delimiter = FlatDataUtil.getHexDelimiter(delimiter);
          if (delimiter.startsWith("\\r") && delimiter.endsWith("\\n")) {
              delimiter = "\r\n";
          } else if (delimiter.startsWith("\\n")) {
              delimiter = "\n";
          } 
      } else if (delimiter.length() > 0) {
          delimiter = delimiter.substring(0);
      }

      return delimiter;
}

  @SuppressWarnings("unused")
private static void debug(Object ob)
  {
    System.out.println(ob);
  }
}
