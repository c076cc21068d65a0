/*
 * Builds an IDoc dictionary from a text file through one builder shared across the VM. getInstance
 * lazily creates that builder. The public buildDictionary ignores the header location, rejects
 * non-IDoc types, and hands a reader over the body file to a parser created once and reused. It
 * then wraps the parsed root node in a DictionaryImpl.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.io.FileUtil;

import java.io.BufferedReader;

/**
 * This class is for building IDoc dictionaries.
 *
 * It is singlton so that only one IDoc dictionary builder is available in a VM
 */
public class IDocDictionaryBuilder extends DictionaryBuilder
{
    private IDocDictionaryParser m_dicParser = null;

    private static IDocDictionaryBuilder m_builder = null;

    private IDocDictionaryBuilder()
    {

    }

    /**
     * Synchronized, so concurrent first calls cannot create two builders.
     */
    public static synchronized IDocDictionaryBuilder getInstance()
    {
        if(m_builder == null)
        {
                 m_builder = new IDocDictionaryBuilder();
        }
        return m_builder;
    }

    /**
     * The type check happens before any file access. Reader creation and init failures are
     * rethrown as DictionaryException carrying the location and the cause message.
     */
    private synchronized Dictionary buildDictionary(byte docType, String bodyLocation,String dicName) throws DictionaryException
    {
        //// if document type is not IDoc, then there is a problem.
        if(docType != DocumentType.IDOC_TYPE)
        {
            throw new DictionaryException("ERROR","transform.msg.DictionaryWrongStandard", new String[]
                {" IDOC ", DocumentType.getDocNameByType(docType), DocumentType.getDocNameByType(docType)});
        }


        // The parser is created on first use and kept, so later builds reuse its fields.
        if(null == m_dicParser)
        {
            m_dicParser = new IDocDictionaryParser();

        }
        try
        {
            BufferedReader bf = new BufferedReader(FileUtil.getReader(bodyLocation));
            m_dicParser.init(bf);
        }
        catch(Exception exc)
        {
            throw new DictionaryException("ERROR","transform.msg.fileLoadProblem",
                                            new String[]{"IDoc dictoinary",bodyLocation,
                                            exc.getMessage()});
        }

        IDocNode rootNode = m_dicParser.parse();

        // The literal 4 equals IDocConstants.IDOC_TYPE.
        return new DictionaryImpl(rootNode,(byte) 4, dicName);
    }


    public synchronized Dictionary buildDictionary(byte docType,String headerLocation,String bodyLocation,String dicName) throws DictionaryException
    {
         return buildDictionary(docType,bodyLocation,dicName);
    }
}
