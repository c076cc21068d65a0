package com.selverix.transform.dictionary;

import com.selverix.transform.util.io.FileUtil;

import java.io.BufferedReader;

/**
 * Creates IDoc dictionary entries for the dictionary pool: the IDoc definition file is read by
 * IDocDictionaryParser into a tree of IDocNode objects, which the entry holds as its root node.
 */
public class IdocDictionary extends DictionaryEntryFactory
{
    private static IdocDictionary m_instance = null;

    private IdocDictionary()
    {
    }

    public static synchronized IdocDictionary getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new IdocDictionary();
        }
        return m_instance;
    }

    @Override
    public synchronized DictionaryEntry create(byte docType, String defaultFilePath,
        String distDefaultFilePath, String name) throws DictionaryEntryException
    {
        IDocDictionaryParser parser = new IDocDictionaryParser();
        IDocNode rootNode;
        try
        {
            parser.init(new BufferedReader(FileUtil.getReader(distDefaultFilePath)));
            rootNode = parser.parse();
        }
        catch (Exception exc)
        {
            throw new DictionaryEntryException("ERROR", DictionaryEntryException.FILE_LOAD_PROBLEM,
                new String[] {"IDoc dictionary", distDefaultFilePath, exc.getMessage()}, exc);
        }
        return new NodeDictionaryEntry(rootNode, docType, name);
    }
}
