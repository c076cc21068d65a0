/*
 * Caches loaded dictionaries in one static Hashtable shared by every method, keyed by strings
 * built from the dictionary location and, for some types, header, batch and data type names. The
 * type byte chooses how a missing entry is loaded. Hl7Dictionary, SwiftDictionary and
 * EdiDictionary instances are constructed directly, copybook and flat-data dictionaries are parsed
 * from a reader, and type 4 hands out instances from a per-location list that release refills.
 * Every public method that touches the pool is synchronized on the class. In the type 4, 10 and 12
 * to 15 paths any loading exception is wrapped in DictionaryException2.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.DocumentFormat;
import com.selverix.transform.util.copybook.CopybookParser;
import com.selverix.transform.util.reader.ReaderFactory;
import com.selverix.transform.util.flatdata.FlatDataDictionaryParser;
import com.selverix.transform.util.resource.UrlResources;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class DictionaryFactory {

	/**
	 * Values are a Dictionary for most keys but a List of Dictionary for keys used by type 4 and
	 * release; each path casts to the kind it expects.
	 */
	private static Map pool = new Hashtable(10);

	/**
	 * Only type 9 is handled; any other type returns null. The key is built before defaults are
	 * filled in, so null and empty names share a key. Example: dictionary "A", null batch and data
	 * type, useBatch true give key "Atrue" and an Hl7Dictionary loaded with "HL7DataTypes.dic" and
	 * "HL7Batch.dic".
	 */
	public static synchronized Dictionary getDictionary(
		String dictionary,
		String dataType,
		String batch,
		boolean useBatch,
		byte type)
		throws DictionaryException2, IOException {

		Dictionary retDic = null;
		switch (type) {
			case 9 :
				{
					if (dataType == null) {
						dataType = "";
					}
					if (batch == null) {
						batch = "";
					}
					String key =
						new StringBuffer()
							.append(dictionary)
							.append(batch)
							.append(dataType)
							.append(useBatch)
							.toString();
					if (dataType.length() == 0) {
						dataType = "HL7DataTypes.dic";
					}
					// With batching off the batch name is dropped for loading, though it stays
					// part of the key.
					if (useBatch == false) {
						batch = "";
					} else if (batch.length() == 0) {
						batch = "HL7Batch.dic";
					}
					retDic = (Dictionary) pool.get(key);
					if (retDic == null) {
						retDic = new Hl7Dictionary(dictionary, dataType, batch);
						pool.put(key, retDic);
					}
				}
		}
		return retDic;
	}

	/**
	 * header affects only the default case; the copybook loader receives it but does not read it.
	 */
	public static synchronized Dictionary acquire(
		String header,
		String dictionary,
		byte type)
		throws DictionaryException2, IOException {
		Dictionary retDic = null;
		switch (type) {
			case 4 :
				{

					// pool of reusable dictionaries for this location
					List list = (List) pool.get(dictionary);
					if (list == null) {
						list = new ArrayList(10);
						pool.put(dictionary, list);
					}

					// Hands out the most recently released instance, which leaves the list until
					// release adds it back.
					if (!list.isEmpty()) {
						retDic = (Dictionary) list.remove(list.size() - 1);
						if (LogConfigurator.getLog().isDebugEnabled())
							LogConfigurator.getLog().debug(
								new StringBuffer().append("Get reusable dictionary[").append(dictionary).append(
									"] from pool").toString());
					} else {
						try {
							// When the list is empty a new instance comes from DictionaryCache and
							// is not added to the list here.
							retDic = DictionaryCache.getInstance().getDictionary(type, dictionary);
							if (LogConfigurator.getLog().isDebugEnabled())
								LogConfigurator.getLog().debug(
									new StringBuffer().append("Create and add reusable dictionary[")
										.append(dictionary)
										.append("] from pool")
										.toString());

						} catch (Exception ex) {
							throw new DictionaryException2("ERROR", ex);
						}
					}
					break;
				}
			// Types 12, 13 and 14 all fall through to the copybook loader, which receives the type
			// as its format.
			case 12 :

			case 13 :
			case 14 : {
				retDic = loadSharedDictionary(header, dictionary, type);
				break;
			}
			case 15 : {
				// Cached under the location alone; the first request builds an XsiTypeRestorer
				// from a reader on that location.
				retDic = (Dictionary) pool.get(dictionary);
				if (retDic == null) {
					try {
						retDic =
							new XsiTypeRestorer(ReaderFactory.openReader(dictionary));
						pool.put(dictionary, retDic);
						if (LogConfigurator.getLog().isDebugEnabled())
							LogConfigurator.getLog().debug(
								new StringBuffer()
									.append("Create and add shared dictionary[")
									.append(dictionary)
									.append("] into pool")
									.toString());
					} catch (Exception ex) {
						throw new DictionaryException2("ERROR", ex);
					}
				} else {
					if (LogConfigurator.getLog().isDebugEnabled())
						LogConfigurator.getLog().debug(
							new StringBuffer()
								.append("Get shared dictionary[")
								.append(dictionary)
								.append("] from pool")
								.toString());
				}
				break;
			}
			// The reader is closed in finally even when parsing fails, and the entry is pooled
			// only after a successful parse.
			case 10 : {
				retDic = (Dictionary) pool.get(dictionary);
				if (retDic == null) {
					try {
						Reader reader = UrlResources.openReader(dictionary);
						try {
							retDic = FlatDataDictionaryParser.parse(reader);
						} finally {
							reader.close();
						}
						pool.put(dictionary, retDic);
						if (LogConfigurator.getLog().isDebugEnabled())
							LogConfigurator.getLog().debug(
								new StringBuffer()
									.append("Create and add shared dictionary[")
									.append(dictionary)
									.append("] into pool")
									.toString());
					} catch (Exception ex) {
						throw new DictionaryException2("ERROR", ex);
					}
				} else {
					if (LogConfigurator.getLog().isDebugEnabled())
						LogConfigurator.getLog().debug(
							new StringBuffer()
								.append("Get shared dictionary[")
								.append(dictionary)
								.append("] from pool")
								.toString());
				}
				break;
			}

			case 5 : {
				// Cached under the location alone; constructor failures are not wrapped here.
				retDic = (Dictionary) pool.get(dictionary);
				if (retDic == null) {
					retDic = new SwiftDictionary(dictionary);
					pool.put(dictionary, retDic);
				}
				break;
			}

			default :
				{

					if (header == null)
						header = "";
					// Unlike getDictionary, the default header name is substituted before the key
					// is built, e.g. dictionary "D.dic", null header and a type named "T" give key
					// "D.dicTHeader.dic".
					if (header.length() == 0)
						header = DocumentFormat.nameOfType(type) + "Header.dic";
					String key = new StringBuffer().append(dictionary).append(header).toString();
					retDic = (Dictionary) pool.get(key);
					if (retDic == null) {
						retDic = new EdiDictionary(dictionary, header);
						pool.put(key, retDic);

					}

				}
		}

		return retDic;
	}

	/**
	 * The list key is dictionary alone when header is null, otherwise header followed by
	 * dictionary; a missing list is created, so release works before any acquire.
	 */
	public static synchronized void release(
		String header,
		String dictionary,
		Dictionary dict) {
		String name = header == null ? dictionary : new StringBuffer().append(header).append(dictionary).toString();
		List list = (List) pool.get(name);
		if (list == null) {
			list = new ArrayList(10);
			pool.put(name, list);
		}
		if (LogConfigurator.getLog().isDebugEnabled())
			LogConfigurator.getLog().debug(new StringBuffer().append("Release dictionary[").append(name).append("]").toString());
		list.add(dict);
	}

	/**
	 * Key is dictionary then header, with null counted as empty, so a null header removes the
	 * entry cached under the location alone.
	 */
	public static synchronized void remove(String header, String dictionary) {
		if (header == null)
			header = "";
		String key = new StringBuffer().append(dictionary).append(header).toString();
		pool.remove(key);
	}

	/**
	 * Builds the same key as getDictionary from the raw arguments, so it must get the same null or
	 * empty values used when loading, not the defaulted names.
	 */
	public static synchronized void removeBatch(
		String dictionary,
		String dataType,
		String batch,
		boolean useBatch) {
		if (dataType == null)
			dataType = "";
		if (batch == null)
			batch = "";
		String key = new StringBuffer().append(dictionary).append(batch).append(dataType).append(useBatch).toString();
		pool.remove(key);
	}

	/**
	 * acquire calls this while holding the class lock; it does not synchronize on its own.
	 */
	protected static Dictionary loadSharedDictionary(
		String header,
		String dictionary,
		byte type)
		throws DictionaryException2, IOException {

		Dictionary retDic = (Dictionary) pool.get(dictionary);
		if (retDic == null) {
			try {
				Reader reader = UrlResources.openReader(dictionary);
				CopybookParser test = new CopybookParser();
				test.setFormat(type);
				try {
					retDic = test.parseReader(reader);
				} finally {
					reader.close();
				}
				pool.put(dictionary, retDic);
				if (LogConfigurator.getLog().isDebugEnabled())
					LogConfigurator.getLog().debug(
						new StringBuffer()
							.append("Create and add shared dictionary[")
							.append(dictionary)
							.append("] into pool")
							.toString());
			} catch (Exception ex) {
				throw new DictionaryException2("ERROR", ex);
			}
		} else {
			if (LogConfigurator.getLog().isDebugEnabled())
				LogConfigurator.getLog().debug(
					new StringBuffer().append("Get shared dictionary[").append(dictionary).append("] from pool").toString());

		}
		return retDic;
	}

	/**
	 * Overwrites any entry under the same key, including a reusable list.
	 */
	public static synchronized void put(String dictionary, Dictionary dic) {
		pool.put(dictionary, dic);
	}

	public static synchronized boolean contains(String dictionary) {
		return pool.containsKey(dictionary);
	}

	/**
	 * Also discards reusable lists, so released instances are dropped.
	 */
	public static synchronized void clear() {
		pool.clear();
	}

	/**
	 * Prints to standard output rather than through the configured log.
	 */
	public static void log(Object obj) {
		System.out.println(new StringBuffer().append("<D>DictionaryFactory: ").append(obj).toString());
	}

	/**
	 * Acquires one type 15 dictionary from a fixed local path.
	 */
	public static void main(String[] args) throws Exception {
		DictionaryFactory.acquire(
			null,
			"/home/devuser/work/ClientCo/demo/JavaBean/receipt.xml",
			(byte) 15);
	}

}
