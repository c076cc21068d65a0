/*
 * Runs a SQL query over a JDBC connection from ConnectionManager and turns the rows into XML. It
 * either pushes SAX events to the content handler through parseImpl, or, when parsing is set,
 * hands out one JDOM Element at a time through hasNext and next. In single-table mode each row
 * becomes one element with a child per column. In multipleTables mode an input structure tree
 * splits the columns into nested blocks, and consecutive rows are merged while a block's key
 * values stay equal; blocks are kept as int slots plus a text buffer until the root block's values
 * change. openQuery must run, through parseImpl or setInputSource, before any rows are read.
 */
package com.selverix.transform.parser;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.Template;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.database.ConnectionManager;
import com.selverix.transform.util.database.KeysPool;
import com.selverix.transform.util.xml.ChunkedIntArray;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.xml.utils.FastStringBuffer;
import org.jdom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JdbcResultParser extends AbstractDocumentParser {
	public static final String ERROR_CODE = "402-0003";

	/**
	 * Message code used when the query text is logged after a parse.
	 */
	public static final String INFO_CODE = "402-0004";

	private static final String PARSER_NAME = "JDBCParser";

	public static final String JDBC_TYPE = "JDBC";

	/**
	 * Set once buildBlockHierarchy has run, so later openQuery calls keep the block layout, column
	 * names and value arrays instead of rebuilding them.
	 */
	public boolean hierarchyBuilt = false;

	// whether to handle multiple tables
	public boolean multipleTables = false;
	
	/**
	 * Name of the per-row element in single-table mode; openQuery may replace it with the table
	 * property.
	 */
	public String elementName = JDBC_TYPE;
	
	public static final int NONE = -1;

	public static final String EMPTY = "";

	/**
	 * Slot node types are kept in the low 16 bits of a slot's first word, and the high bits hold a
	 * block or column index.
	 */
	public static final int NODE_TYPE_BLOCK = 0;

	public static final int NODE_TYPE_LEAF = 1;

	public static final int NODE_TYPE_TEXT = 2;

	public static final int STATE_CLEAN = 0;

	public static final int STATE_DIRTY = 1;

	/**
	 * Scratch buffers that readSlot fills with the four words of a node slot and of its text slot,
	 * reused for every node.
	 */
	int[] slotBuffer = new int[4];
	
	int[] textSlotBuffer = new int[4];

	/**
	 * True when a block's values must be loaded fresh from the next row instead of being compared;
	 * resetBlock sets it and readRows clears it after each row.
	 */
	boolean[] blockChanged;

	/**
	 * A block's columns run from this index up to the next block's first column, or up to
	 * columnCount for the last block.
	 */
	int[] blockFirstLeaf;

	int columnCount;

	int blockCount;

	// per block: parent, first child block, next sibling block,
	// first built slot, last built slot, multiple table flag (-1 = single)
	int[][] blockInfo;

	/**
	 * Column indexes that decide when a block instance ends; null for a block that has no
	 * primaryKey leaves and no key pool.
	 */
	int[][] blockKeyColumns;

	String[] blockNames;

	String[] columnNames;

	/**
	 * Values of the block instances that are currently open, indexed by column; emitBlock writes
	 * these out when a key changes.
	 */
	String[] currentValues;
	
	/**
	 * Values from the current row that are compared against currentValues; cleared after every
	 * row.
	 */
	String[] keyValues;
	
	/**
	 * Entries are created only for blocks whose multiple-table flag is not -1, which are the
	 * non-first sibling blocks.
	 */
	KeysPool[] blockKeysPools;

	ResultSet resultSet = null;

	ResultSetMetaData resultSetMetaData = null;

	Element inputStructure = null;

	String query = null;

	Statement statement = null;

	DBConnector connector = null;

	/**
	 * Set to true when a query is opened and to false by readRows for every row read, so it stays
	 * true only when no row was read.
	 */
	boolean emitted;

	/**
	 * Lets hasNext flush the final root block only once.
	 */
	boolean finished;

	/**
	 * The element waiting to be returned by next in iterator mode.
	 */
	Element nextElement = null;

	/**
	 * Per block index, the elements built by buildElementBlock that wait to be attached to their
	 * parent block; index 0 holds finished root elements.
	 */
	ArrayList[] pendingElements = null;

	/**
	 * Four ints per slot: word 0 holds the type and index, word 1 the parent slot, word 2 the
	 * first child slot and word 3 the next sibling slot. A text slot instead holds a start and a
	 * length in textBuffer.
	 */
	ChunkedIntArray slotArray = new ChunkedIntArray(4);

	// holds the text of leaf values; text slots point into it by start and length
	private FastStringBuffer textBuffer = new FastStringBuffer();

	private Connection connection = null;

	private int rowCounter = 0;

	// the default encoding is ISO-8859-1
	private String encoding = "ISO-8859-1";

	// Construction using the static "create" method
	private JdbcResultParser(boolean validate, boolean isIterator) {
		// parsing selects iterator mode, which readRows, emitBlock and emitRow check.
		super.enabled = validate;
		super.parsing = isIterator;
	}

	public static JdbcResultParser create(boolean validate, boolean isIterator) {
		return new JdbcResultParser(validate, isIterator);
	}

	@Override
	public String getParserName() {
		return PARSER_NAME;
	}
	
	@Override
	public void parseImpl(InputSource inputSource) throws IOException, ParserException {
		// Any handler other than an InputHandler makes the call return without opening a query.
		if (!(super.contentHandler instanceof InputHandler)) {
			return;
		}
		try {
			openQuery();
			// Marks that no row has been read yet; readRows clears it on the first row.
			emitted = true;
			readRows();
			super.contentHandler.endDocument();
			//log the query
			if ((emitted)
					&& (!(LoggerFactory.getLogger() == null))
					&& (LoggerFactory.getLogger().isInfoEnabled())
					&& query != null && query.length() > 0) {
				// Reached only while emitted is still true, which after readRows means the query
				// returned no rows.
				LoggerFactory.getLogger().info(
						MsgHelper.getLogMsg(INFO_CODE, new String[] { query }));
			}
		} catch (ClassNotFoundException cnfe) {
			throw new ParserException("ERROR", cnfe);
		} catch (SQLException se) {
			throw new ParserException("ERROR", se);
		} 
		catch (TransformException te) {
			throw new ParserException("ERROR", te);
		} 
		catch (SAXException saxe) {
			throw new ParserException("ERROR", saxe);
		}
		finally {
				// Runs on success and on failure alike, so the statement, result set and
				// connection are released even when an error is wrapped.
				closeResources();
		}
	}

	public void readRows() throws ClassNotFoundException, SQLException,
			TransformException, ParserException, SAXException {

		// Blocks are numbered depth-first, so each parent is checked before its descendants. When
		// a parent emits, resetBlock marks the descendants changed, and they then reload from this
		// same row.
		if (multipleTables) {
			String tempValue = null;
			// The last block owns every column up to columnCount.
			int lastParent = blockCount - 1;
			int lastColumn;
			while (resultSet.next()) {
				emitted = false;
				for (int i = 0; i < blockCount; i++) {
					int firstColumn = blockFirstLeaf[i];
					if (i == lastParent)
						lastColumn = columnCount;
					else
						lastColumn = blockFirstLeaf[i + 1];

					// A freshly reset block has nothing to compare against, so its columns are
					// just loaded.
					if (blockChanged[i]) {
						for (int k = firstColumn; k < lastColumn; k++)
							currentValues[k] = resultSet.getString(k + 1);
					} else {
						// Example: with keys [2], currentValues[2] "A" and the row giving "B", the
						// open instance ends. emitBlock writes out the "A" values, and then the
						// block's columns are refilled.
						int[] keys = blockKeyColumns[i];
						if (keys != null) {
							for (int j = 0, keySize = keys.length; j < keySize; j++) {
								keyValues[keys[j]]=resultSet.getString(keys[j] + 1);
							}
							if (!keysEqual(keyValues, currentValues, keys)) {
								emitBlock(i);
								for (int k = firstColumn; k < lastColumn; k++) {
									// Only key columns were read into keyValues; the other columns
									// are fetched from the row now.
									if (keyValues[k] == null)
										currentValues[k] = resultSet
												.getString(k + 1);
									else
										currentValues[k] = keyValues[k];
								}
							}
						} else {
							// no key is defined, so every column is compared
							for (int j = firstColumn; j < lastColumn; j++) {
								// Without keys every column is compared, and the first difference
								// emits the block. Once that marks the block changed, the
								// remaining columns are only copied.
								keyValues[j]=resultSet.getString(j + 1);
								if (!blockChanged[i]
										&& !valuesEqual(keyValues[j],
												currentValues[j])) {
									emitBlock(i);
								}
								currentValues[j] = keyValues[j];
							}
						}
					}
					// The block is now in step with this row, so the next row is compared against
					// it.
					blockChanged[i] = false;
				}
				// Clearing stops this row's key values from passing the null test for the next
				// row.
				Arrays.fill(keyValues, null);
				// In iterator mode, reading stops as soon as a root element is complete, leaving
				// this row's values open for the next call.
				if (parsing) {
					if (pendingElements[0].size() > 0) {
						nextElement = (Element) pendingElements[0].remove(0);
						break;
					}
				}
			}// end while
			// At the end of data the still-open root instance is flushed, but only if a row was
			// read; iterator mode does this in hasNext instead.
			if (!emitted && (!parsing)) {
				emitBlock(0);
			}
		}else{
			// In single-table mode each row is written on its own; iterator mode reads one row per
			// call.
			while (resultSet.next()) {
				emitted = false;
				emitRow();
				if(parsing)
					break;
			}
		}
	}

	/**
	 * Walks the input structure depth-first without recursion. Blocks are numbered in the order
	 * they are entered, and columns in the order leaf elements are met. readRows reads column k
	 * from result column k + 1, so the query's columns must follow that same order.
	 */
	public void buildBlockHierarchy() {
		Element currentEle = inputStructure;
		Element tempEle;
		// the info of table
		String[] tempParentsNames = new String[columnCount];
		// These temporary tables are sized by columnCount, which therefore bounds how many blocks
		// the structure can have.
		int[] tempParentsPos = new int[columnCount];
		int[][] tempParentsInfo = new int[columnCount][6];
		// try to create multiple primary key structure
		int[][] tempPrimaryKeys = new int[columnCount][];

		int count = 0;
		// The root block has no parent, no children and no flag, so all six of its entries start
		// at -1.
		Arrays.fill(tempParentsInfo[count], -1);

		int pos = 0;
		int parentPos = 0;
		int eleListPos = 0;
		int parent = 0;
		int keyIndex = 0;
		boolean firstBlock = true;

		List children;

		while (currentEle != null) {
			children = currentEle.getChildren();
			int size = children.size();
			// eleListPos is 0 only when a block is first entered, not when the walk returns to it,
			// so a block's name, first column and key array are set once.
			if (eleListPos == 0) {
				tempParentsNames[count] = currentEle.getName();
				tempParentsPos[count] = pos;
				// create KeysPool and its related key
				tempPrimaryKeys[count] = new int[size];
				keyIndex = 0;
				// There is room for one key per child element; unused entries stay -1 so that
				// trimKeys can cut them off.
				Arrays.fill(tempPrimaryKeys[count], -1);
				firstBlock = true;
			} // end if

			while (eleListPos < size) {
				Element child = (Element) children.get(eleListPos);
				List grandChild = child.getChildren();

				// if no sub element means this is the leaf node
				// if child connect with some attribute named
				// primaryKey("TRUE"), then add
				// its position to the "primaryKeys" array[] of the block
				// which the leaf belong to
				
				int grandSize = grandChild.size();
				// An element without children is a leaf and takes the next column position.
				if (grandSize == 0) {
					columnNames[pos] = child.getName();
					String isPrimaryKey = child.getAttributeValue("primaryKey",
							Template.getTemplateNS());

					if ((isPrimaryKey != null)
							&& (isPrimaryKey.equalsIgnoreCase("TRUE"))) {
						tempPrimaryKeys[count][keyIndex] = pos;
						keyIndex++;
					}
					pos++;
					eleListPos++;
				} // end if

				// the child has sub-elements, so set this child is the
				// next parent, and break loop
				else {
					// A child with children of its own opens a new block. The walk descends into
					// it at once and resumes the parent after it on the way back.
					currentEle = child;
					parentPos = eleListPos;
					eleListPos = 0;
					count++;

					// initialize the new element
					Arrays.fill(tempParentsInfo[count], -1);
					tempParentsInfo[count][0] = parent;

					// if firstBlock is true means this sub-element is the
					// first one build at this level,
					// then it will become parent's first child
					if (firstBlock) {
						// firstBlock stays true until the walk returns to this parent from a child
						// block, so only the first child block becomes the parent's first child.
						tempParentsInfo[parent][1] = count;
					} else {
						// find the last sibling block
						// and set its next sibling block to the current block
						int nextChild = tempParentsInfo[parent][1];
						// A later sibling gets flag 0, which gives it a KeysPool in the loop below
						// and makes emitBlock consult that pool before building it.
						int lastChild = nextChild;

						// default this block is a one share block
						tempParentsInfo[count][5] = 0;

						// Follows the sibling chain to its end, so siblings keep the order in
						// which they appear.
						while (nextChild != -1) {
							lastChild = nextChild;
							nextChild = tempParentsInfo[nextChild][2];
						}
						tempParentsInfo[lastChild][2] = count;
					} // end else
					parent = count;
					break;
				} // end else
			} // inner BF-while

			// if reach last child, means need to jump back up one level
			// until reach out the inputStructure's level
			if (eleListPos == size) {

				// Finishing the top element ends the walk. Otherwise the walk climbs to the parent
				// and continues with the element after the one just finished.
				if (currentEle == inputStructure) {
					break;
				}
				tempEle = currentEle;
				currentEle = tempEle.getParentElement();
				parent = tempParentsInfo[parent][0];
				children = currentEle.getChildren();
				parentPos = children.indexOf(tempEle);
				firstBlock = false;
				eleListPos = parentPos + 1;
			} // end if

		} // end of big While over

		// initialize the Element block
		blockCount = count + 1;
		// Example: a root holding one child block, which itself holds a grandchild block, leaves
		// count at 2 and gives three blocks.
		blockNames = new String[blockCount];
		blockFirstLeaf = new int[blockCount];
		blockInfo = new int[blockCount][];
		blockKeyColumns = new int[blockCount][];
		blockChanged = new boolean[blockCount];

		// All blocks start changed, so the first row only loads values.
		Arrays.fill(blockChanged, true);

		for (int i = 0; i < blockCount; i++) {
			blockNames[i] = tempParentsNames[i];
			blockFirstLeaf[i] = tempParentsPos[i];
			blockInfo[i] = tempParentsInfo[i];
			blockKeyColumns[i] = trimKeys(tempPrimaryKeys[i]);
			// A pooled block without primaryKey leaves uses all of its own columns as keys; for
			// example, columns 4 to 6 give the keys [4, 5, 6].
			if(blockInfo[i][5]!=-1){
				if(blockKeysPools==null){
					blockKeysPools = new KeysPool[blockCount];
				}
				if(blockKeyColumns[i]==null){
					int firstColumn=blockFirstLeaf[i];
					int lastColumn;
					if (i == blockCount-1)
						lastColumn = columnCount;
					else
						lastColumn = tempParentsPos[i + 1];
					int[] newPrimaryKeys = new int[lastColumn-firstColumn];
					//create temp primary keys for adding to key pool
					for(int j=firstColumn;j<lastColumn;j++)
						newPrimaryKeys[j-firstColumn]=j;
					blockKeyColumns[i] = newPrimaryKeys;
				}
				blockKeysPools[i] = new KeysPool(blockKeyColumns[i].length);
			}
		}
	}

	/**
	 * Debug output of one block's six info entries.
	 */
	public static void printBlockInfo(int[] parentsInfo) {
		System.out.println(" its parents "
				+ parentsInfo[0]
				+ " its firstChildBlock is :"
				+ parentsInfo[1]
				+ " its next sibling block is :"
				+ parentsInfo[2]
				+ " its first built block is :"
				+ parentsInfo[3]
				+ " its last built block is :"
				+ parentsInfo[4]
				+ " the multiple table flag is :"
		   		+ parentsInfo[5]);

	}

	public void printAllBlocks() {
		for (int i = 0; i < blockCount; i++) {
			printBlockInfo(blockInfo[i]);
		}
	}

	/**
	 * Compares only the listed key columns; an empty key list counts as equal.
	 */
	public static final boolean keysEqual(String[] tempValues,
			String[] values, int[] keys) {
		for (int i = 0, size = keys.length; i < size; i++) {
			int index = keys[i];
			if (!valuesEqual(tempValues[index], values[index])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Two nulls are equal, while a null and a value are not.
	 */
	public final static boolean valuesEqual(String newValue, String oldValue) {
		boolean ret = false;
		if (newValue == null) {
			if (oldValue == null)
				ret = true;
		} else
			ret = newValue.equals(oldValue);
		return ret;
	}

	/**
	 * Ends the open instance of a block. In iterator mode it becomes a JDOM element. Otherwise the
	 * root writes SAX events at once, while any other block is stored as slots until the root is
	 * written.
	 */
	public final void emitBlock(int currentBlock) throws SAXException {

		if (parsing) {
			buildElementBlock(currentBlock);
		} else {
			// The root writes its own columns, then the stored slots of each child block in
			// sibling order.
			if (currentBlock == 0) {
				String rootName = blockNames[0];
				super.contentHandler.startElement(EMPTY, rootName, rootName,
						null);
				// the leaves of the root block end where block 1 begins
				int nextFirstLeaf = blockFirstLeaf[1];
				//build the first block
				for (int i = 0; i < nextFirstLeaf; i++) {
					// blockFirstLeaf[1] requires the structure to have at least one child block.
					super.contentHandler.startElement(EMPTY, columnNames[i],
							columnNames[i], null);
					String value = null;
					int length = 0;
					if ((value = currentValues[i]) != null
							&& (length = value.length()) > 0) {
						super.contentHandler
								.characters(value.toCharArray(), 0, length);
					}
					super.contentHandler.endElement(EMPTY, columnNames[i],
							columnNames[i]);
				}
				int nextBlock = blockInfo[0][1];
				while (nextBlock != -1) {

					// call children blocks to build their own slots
					emitBlock(nextBlock);
					// emitBlock has just built the child's last open instance, so its chain from
					// the first built slot is complete before it is written.
					emitSlots(blockInfo[nextBlock][3]);
					// clean the block,set all to -1
					blockInfo[nextBlock][4] = -1;
					// Clearing the slot pointers and the pool makes the next root instance start
					// new chains for this child.
					blockInfo[nextBlock][3] = -1;
					if (blockInfo[nextBlock][5]!=-1) {
						blockInfo[nextBlock][5] = 0;
						blockKeysPools[nextBlock].removeAllElements();
					}
					// set the next block
					nextBlock = blockInfo[nextBlock][2];
				}
				super.contentHandler.endElement(EMPTY, rootName, rootName);
				// Slots and text live only for one root instance, so both stores are emptied once
				// it is written.
				textBuffer = new FastStringBuffer();
				slotArray.reset();
				// The root reloads its values from the next row instead of comparing them.
				blockChanged[0]=true;
			} else {
				//if this block occurs more than once, needn't build slots
				if (blockInfo[currentBlock][5] == -1) {
					// build slots
					buildSlots(currentBlock);
				}
				else if(blockInfo[currentBlock][5] == 0){
					// A flag 0 block is built only when its pool reports the key values as new.
					// Otherwise it is marked 1, which buildSlots treats as already built. Either
					// way the subtree is then reset.
					if(blockKeysPools[currentBlock].isNewKeys(blockKeyColumns[currentBlock],currentValues)){
						// build slots
						buildSlots(currentBlock);
					}else{
						blockInfo[currentBlock][5]=1;
					}
				}
				// clean the block
				resetBlock(currentBlock);
			}
		}
	} // end of emitBlock method

	/**
	 * Appends slots for the open instance of a block and all its descendant blocks, walking the
	 * block tree depth-first with currentValues. previousNode is the slot that the next block slot
	 * is linked after: the last leaf of the enclosing block, or the last slot of the preceding
	 * sibling block.
	 */
	public void buildSlots(int currentBlock) throws SAXException {

		int top = currentBlock;
		int previousNode = -1;
		int nextNode;

		boolean firstTime = true;
		while (NONE != currentBlock) {
			nextNode = -1;
			int multFlag = blockInfo[currentBlock][5];
			if (firstTime) {
				// A block marked 1 is not built again. Its existing chain is linked after
				// previousNode, and its last slot takes previousNode's parent.
				if (multFlag != -1 && multFlag != 0) {
					slotArray.writeEntry(previousNode, 3,
							blockInfo[currentBlock][3]);
					slotArray.writeEntry(blockInfo[currentBlock][4], 1,
							slotArray.readEntry(previousNode, 1));
				} else {
					// build Block slot
					int w0 = NODE_TYPE_BLOCK; // Node type
					// Example: block 3 gives word 0 = 0 | 3 << 16 = 196608.
					w0 |= currentBlock << 16; // block index
					int w1 = NONE; // parent
					int w2 = NONE; // first child
					int w3 = NONE; // next sibling

					int ourslot = slotArray.appendSlot(w0, w1, w2, w3);
					// For the top block, a repeated instance is chained after that block's last
					// slot, so its instances appear as siblings in row order.
					if (previousNode == NONE) {
						if (blockInfo[currentBlock][3] == NONE) {
							blockInfo[currentBlock][3] = ourslot;
						} else {
							slotArray.writeEntry(blockInfo[currentBlock][4], 3,
									ourslot);
						}
					} else {
						// Inside a parent, the block's chain is linked after previousNode. If the
						// block already has instances, the chain starts at its first slot and the
						// new slot goes after its last. The parent is taken from previousNode,
						// which sits under the same parent slot.
						if (blockInfo[currentBlock][3] == NONE) {
							slotArray.writeEntry(previousNode, 3, ourslot);
							// record the first built slot for the current block
							blockInfo[currentBlock][3] = ourslot;
						} else {
							slotArray.writeEntry(previousNode, 3,
									blockInfo[currentBlock][3]);
							slotArray.writeEntry(blockInfo[currentBlock][4], 3,
									ourslot);
						}
						// ourslot parent is copyed from the previousNode.
						slotArray.writeEntry(ourslot, 1, slotArray.readEntry(
								previousNode, 1));
					}
					// record the last built slot for the current block
					blockInfo[currentBlock][4] = ourslot;
					int nextFirstLeaf;
					// The last block's columns run to columnCount.
					if (currentBlock + 1 < blockCount) {
						nextFirstLeaf = blockFirstLeaf[currentBlock + 1];
					} else
						nextFirstLeaf = columnCount;

					int currentFirstLeaf = blockFirstLeaf[currentBlock];

					for (int i = currentFirstLeaf; i < nextFirstLeaf; i++) {
						int leaf0 = NODE_TYPE_LEAF; // Node type
						leaf0 |= i << 16; // column index
						int leaf1 = ourslot; // parent
						int leaf2 = NONE; // first child (text slot)
						int leaf3 = NONE; // next sibling
						String value = currentValues[i];
						int length = 0;
						// Null or empty values get no text slot, so the leaf keeps NONE as its
						// first child.
						if (value != null && (length = value.length()) > 0) {
							// The text slot records where the value starts in textBuffer and how
							// long it is. It is appended before the leaf so that the leaf can
							// point to it.
							int bufPos = textBuffer.size();
							textBuffer.append(value);
							int text0 = NODE_TYPE_TEXT;/* Node type */
							int text1 = bufPos;/* Start */
							int text2 = length;/* Length */
							int text3 = NONE;
							leaf2 = slotArray.appendSlot(text0, text1, text2,
									text3);
						}
						int leafSlot = slotArray.appendSlot(leaf0, leaf1,
								leaf2, leaf3);
						// The first leaf hangs under the block slot, and later leaves chain as
						// siblings of the previous leaf.
						if (i == currentFirstLeaf) {
							slotArray.writeEntry(ourslot, 2, leafSlot);
						} else {
							slotArray.writeEntry(previousNode, 3, leafSlot);
						}
						previousNode = leafSlot;
					} // end of loop
					nextNode = blockInfo[currentBlock][1];
					if (nextNode!=-1) {
						firstTime = true;
					}
				}
			}

			//if no child, go to the next sibling or back up to the parent
			while (-1 == nextNode && top != currentBlock) {
				// Without a child block, the walk continues with the next sibling block, linked
				// after this block's last slot. Failing that, it climbs to the parent and tries
				// the parent's siblings; reaching top ends the walk.
				nextNode = blockInfo[currentBlock][2];
				if (-1 != nextNode) {
					previousNode = blockInfo[currentBlock][4];
					firstTime = true;
				} else {
					currentBlock = blockInfo[currentBlock][0];
					previousNode = blockInfo[currentBlock][4];
					if (-1 == currentBlock || (-1 != top && top == currentBlock)) {
						nextNode = NONE;
						break;
					}
					firstTime = false;
				}
			}
			currentBlock = nextNode;
		} // end of while

	} // end of buildSlots method

	/**
	 * Marks top changed but keeps its slots, which the parent still has to write. Each descendant
	 * block, after its own descendants, loses its slot pointers, is marked changed and has its
	 * pool emptied.
	 */
	public void resetBlock(int parentBlock) {
		int top = parentBlock;
		int nextChild = 0;
		blockChanged[top] = true;
		while (parentBlock != -1) {
			nextChild = blockInfo[parentBlock][1];

			// Reached a block without children: clear it, then move to its sibling, or climb until
			// a sibling is found or top is reached.
			while (nextChild == -1) {
				if (parentBlock != top) {
					blockInfo[parentBlock][3] = -1;
					blockInfo[parentBlock][4] = -1;
					blockChanged[parentBlock] = true;
					if (blockInfo[parentBlock][5]!=-1) {
						blockInfo[parentBlock][5] = 0;
						blockKeysPools[parentBlock].removeAllElements();
					}
				}

				// if reach the top block , break
				if (top == parentBlock) {
					break;
					
				}

				nextChild = blockInfo[parentBlock][2];
				// if there is a sibling block
				if (nextChild != -1) {
					break;
				}

				parentBlock = blockInfo[parentBlock][0];
				if ((parentBlock == top) || (parentBlock == -1)) {
					nextChild = -1;
					break;
				}
			}

			parentBlock = nextChild;
		} // end of while

	}

	/**
	 * Writes the slot tree as SAX events depth-first, starting from a block's first slot. Entering
	 * a slot starts its element, a leaf's text comes from textBuffer, and leaving it ends the
	 * element, followed by the next sibling or a climb to the parent. firstTime false means the
	 * parent was already started and only needs its end.
	 */
	public void emitSlots(int currentNode) throws SAXException {

		int nextNode, type, textNode;
		int nameIndex;

		boolean firstTime = true;
		String name = null;

		while (currentNode != -1) {

			// set default null and NONE value
			nextNode = -1;
			slotArray.readSlot(currentNode, slotBuffer);

			name = null;
			// The low 16 bits give the type, and the high bits give the block or column index.
			type = slotBuffer[0] & 0xFFFF;
			nameIndex = slotBuffer[0] >> 16;

			if (type == NODE_TYPE_BLOCK) {
				name = blockNames[nameIndex];
			} else if (type == NODE_TYPE_LEAF) {
				name = columnNames[nameIndex];
			}
			if (firstTime) {
				super.contentHandler.startElement(EMPTY, name, name, null);
				// a leaf's first child is its text slot
				textNode = -1;
				if (type == NODE_TYPE_LEAF) {
					if ((textNode = slotBuffer[2]) != -1) {
						slotArray.readSlot(textNode, textSlotBuffer);
						textBuffer.sendSAXcharacters(super.contentHandler,
								textSlotBuffer[1], textSlotBuffer[2]);
					}
				}
				
				// A leaf's word 2 is its text slot, which is already written, so leaves have no
				// children to visit.
				nextNode = (type == NODE_TYPE_LEAF) ? NONE
						: slotBuffer[2];
				if (nextNode != -1) {
					firstTime=true;
				}
			}

			while (nextNode == -1) {

				super.contentHandler.endElement(null, name, name);

				nextNode = slotBuffer[3];
				if (nextNode != -1) {
					firstTime=true;
				} else {
					// The top-level slots of a block have NONE as their parent, so the walk stops
					// after the last of their siblings.
					currentNode = slotBuffer[1];
					if (-1 == currentNode)
						nextNode = -1;
					else {
						firstTime = false;
						nextNode = currentNode;
					}
					break;
				}
			}
			currentNode = nextNode;
		} // end of while

	} // end of emitSlots method

	/**
	 * Debug listing of the slots to System.out.
	 */
	public void dumpSlots() {
		int size = slotArray.slotsUsed();
		int[] slot = new int[4];
		String name = null;
		for (int i = 0; i <= size; i++) {
			slotArray.readSlot(i, slot);
			int type = slot[0] & 0xFFFF;
			int nameIndex = slot[0] >> 16;
			switch (type) {
			case NODE_TYPE_BLOCK:
				name = blockNames[nameIndex];
				break;
			case NODE_TYPE_LEAF:
				name = columnNames[nameIndex];
				break;
			case NODE_TYPE_TEXT:
				break;
			}
			if (type == NODE_TYPE_TEXT) {
				System.out.println(" NO." + i
						+ " node is a text node " + " position :" + slot[1]
						+ " length: " + slot[2]);
			} else if (type == NODE_TYPE_BLOCK) {
				System.out.println(" +++++NO." + i + " node is :"
						+ name + " parent is :" + slot[1] + " first child: "
						+ slot[2] + " next sibling: " + slot[3] + "++++");
			} else {
				System.out.println(" NO." + i + " node is :" + name
						+ " parent is :" + slot[1] + " first child: " + slot[2]
						+ " next sibling: " + slot[3]);
			}
		}
	}

	/**
	 * Returns the entries before the first -1, or null when the array is empty or starts with -1;
	 * for example, [3, 5, -1, -1] gives [3, 5].
	 */
	public final static int[] trimKeys(int[] oldArray) {
		int[] newArray = null;
		int index = 0;
		int size = oldArray.length;
		for (; index < size; index++) {
			if (oldArray[index] == -1) {
				break;
			}
		}
		if (index > 0) {
			newArray = new int[index];
			System.arraycopy(oldArray, 0, newArray, 0, index);
		}
		return newArray;
	}

	// set the input source for the parsing operation
	@Override
	public void setInputSource(InputSource inputSource) throws ParserException {
		// Prepares iterator mode by opening the query and creating one pending list per possible
		// block index; block count is bounded by columnCount.
		try {
			openQuery();
			pendingElements = new ArrayList[columnCount];
			for (int i = 0; i < columnCount; i++)
				pendingElements[i] = new ArrayList();
			// Resetting these lets hasNext flush the last root element once at the end.
			finished = false;
			emitted = true;
		} catch (ClassNotFoundException cnfe) {
			throw new ParserException("ERROR", cnfe);
		} catch (SQLException se) {
			throw new ParserException("ERROR", se);
		} 
		catch (TransformException te) {
			throw new ParserException("ERROR", te);
		}
	}

	@Override
	public boolean hasNext() {
		// Returns true when an element is buffered or reading produces one. At the end of data the
		// last open root is flushed once, and returning false closes the resources.
		boolean ret = false;
		if (null != nextElement)
			return true;

		try {
			readRows();
			if (null != nextElement) // we have one
				ret = true;
			else // we don't have one, try reading the next sequence of
			// rows
			{
				if (!finished) {
					finished = true;
					// !emitted means at least one row was read, so an open root instance exists.
					if(multipleTables && !emitted){
						emitBlock(0);
						if (pendingElements[0].size() > 0) {
							nextElement = (Element) pendingElements[0]
									.remove(0);
							ret = true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure closes the resources and is rethrown unchecked, because hasNext cannot
			// throw checked exceptions.
			e.printStackTrace();
			closeResources();
			throw new RuntimeException(e);
		}
		if (!ret)
			closeResources();
		return ret;
	}


	@Override
	public Object next() {
		// Hands out the buffered element and clears it; this returns null unless hasNext returned
		// true first.
		Element ret = nextElement;
		nextElement = null;
		return ret;
	}

	/**
	 * open the query on the database.
	 */
	private final void openQuery() throws ClassNotFoundException, SQLException,
			TransformException, ParserException {

		// get the properties from the super classes's property map
		connector = (DBConnector) getProperty(TemplateConstant.CONFIGURATION_PROPERTY_NAMES[0].toUpperCase());
		// Property names are looked up upper-cased, and ${name} placeholders in the query are
		// filled from variableMap.
		query = (String) getProperty("query".toUpperCase());
		query = expandParameters(query);
		String hierarchy = (String) getProperty("multipleTables".toUpperCase());
		inputStructure = (Element) getProperty("INPUT_STRUCTURE");
		// multipleTables is only ever switched on here; with "false", the table name becomes the
		// row element name.
		if ("true".equals(hierarchy)) {
			multipleTables = true;
		}
		else if("false".equals(hierarchy)) {
			Object tableName = getProperty("table".toUpperCase());
			if (tableName != null)
				elementName = tableName.toString();
		}
		String table = 
			(String) getProperty("table".toUpperCase());
		String columnNameCase = 
			(String) getProperty("columnNameCase".toUpperCase());
		
		// Without a query, every column of the table is read.
		if (null == query) {

			query = "select * from " + table;
			if (inputStructure != null)
				elementName = table;
		}

		// query parsing
		connection = ConnectionManager.getConnection(connector);
		statement = connection.createStatement();
		if (null != query && query.length() > 0) {
			resultSet = statement.executeQuery(query);
			resultSetMetaData = resultSet.getMetaData();
			columnCount = resultSetMetaData.getColumnCount();
			// In multiple-table mode the column names come from the input structure, so they are
			// allocated and filled only on the first build.
			if (!multipleTables || !hierarchyBuilt)
				columnNames = new String[columnCount];
			if (multipleTables) {
				// The hierarchy needs columnCount, so it can only be built after the query has
				// run.
				if (!hierarchyBuilt) {
					hierarchyBuilt = true;
					buildBlockHierarchy();
					//initialize currentValues array
					currentValues = new String[columnCount];
					keyValues = new String[columnCount];
				}
			}else{
				for (int i = 1; i <= columnCount; i++) {
					// A columnNameCase of "upper" or "lower", in any letter case, changes the
					// reported names; any other value keeps them as reported.
					if("upper".equalsIgnoreCase(columnNameCase))
						columnNames[i - 1] = 
							resultSetMetaData.getColumnName(i).toUpperCase();
					else if("lower".equalsIgnoreCase(columnNameCase))
						columnNames[i - 1] = 
							resultSetMetaData.getColumnName(i).toLowerCase();
					else
						columnNames[i - 1] = 
							resultSetMetaData.getColumnName(i);
				}
			}
		} else {
			throw new ParserException("ERROR", "402-0002",
					new String[] { "Query", table });
		}
	}

	/**
	 * Close all resources.
	 */
	private final void closeResources() {
		// Each close group has its own try, so a failure in closing the statement still lets the
		// connection be released; failures are only logged.
		try {
			if (resultSet != null)
				resultSet.close();
			if (statement != null)
				statement.close();
		} catch (SQLException sqle) {
			if (LoggerFactory.getLogger() != null
					&& LoggerFactory.getLogger().isInfoEnabled())
				LoggerFactory.getLogger().info(sqle.toString());
		}
		try {
			if (connection != null)
				ConnectionManager.releaseConnection(connector, connection);
		} catch (Exception e) {
			if (LoggerFactory.getLogger() != null
					&& LoggerFactory.getLogger().isInfoEnabled())
				LoggerFactory.getLogger().info(e.toString());
		}
		// With the connection nulled, a later call does not release it again.
		connection = null;
	}

	/**
	 * Iterator-mode counterpart of emitBlock. It builds a JDOM element for a block's open
	 * instance, holding the block's columns and the queued elements of its child blocks, and
	 * queues it in pendingElements for its parent.
	 */
	private void buildElementBlock(int currentBlock) {
		boolean toDO = false;
		//if this block occurs more than once, needn't build the element block
		if (blockInfo[currentBlock][5] == -1) {
			toDO = true;
		}
		else if(blockInfo[currentBlock][5] == 0){
				if(blockKeysPools[currentBlock].isNewKeys(blockKeyColumns[currentBlock],currentValues)){
					toDO = true;
				}else{
					blockInfo[currentBlock][5]=1;
				}
			}
		if(toDO){
			Element block = new Element(blockNames[currentBlock]);
			int firstLeaf = blockFirstLeaf[currentBlock];
			int nextFirstLeaf = 0;
			if (currentBlock != blockCount - 1)
				nextFirstLeaf = blockFirstLeaf[currentBlock + 1];
			else
				nextFirstLeaf = columnCount;
			Element child = null;
			for (int i = firstLeaf; i < nextFirstLeaf; i++) {
				child = new Element(columnNames[i]);
				String value = null;
				int length = 0;
				// Null or empty values give an empty column element.
				if ((value = currentValues[i]) != null
						&& (length = value.length()) > 0) {
					child.addContent(value);
				}
				block.addContent(child);
			}

			int nextBlock = blockInfo[currentBlock][1];

			while (nextBlock != NONE) {
				// The child's open instance is queued first, so the child's list holds every
				// instance met while this block was open, in row order.
				buildElementBlock(nextBlock);
				ArrayList children = pendingElements[nextBlock];
				for (int i = 0, size = children.size(); i < size; i++) {
					block.addContent((Element) children.get(i));
				}
				// Emptying the list keeps these instances from being attached to the next instance
				// of this block.
				children.clear();
				if (blockInfo[nextBlock][5]!=-1) {
					blockInfo[nextBlock][5] = 0;
					blockKeysPools[nextBlock].removeAllElements();
				}
				nextBlock = blockInfo[nextBlock][2];
			}
			pendingElements[currentBlock].add(block);
			resetBlock(currentBlock);
		}
	}

	/**
	 * Emit the current row from the result set.
	 */
	private final void emitRow() throws SQLException, SAXException {
		String value;
		if (parsing) {
			// In iterator mode nulls become empty text, and every column, binary ones included, is
			// read with getString.
			nextElement = new Element(elementName);
			for (int i = 1; i <= columnCount; i++) {
				value = resultSet.getString(i);
				value = value != null ? value : EMPTY;
				Element child = new Element(columnNames[i - 1]);
				child.addContent(value);
				nextElement.addContent(child);
			}
		} else {
			super.contentHandler.startElement(EMPTY,
					elementName, elementName, null);

			for (int i = 1; i <= columnCount; i++) {

				value = null;
				int type = resultSet.getMetaData().getColumnType(i);
				// Binary columns are decoded from bytes with encoding; a decoding failure gives
				// empty text, just as a null does.
				if (type == Types.BLOB
						|| type == Types.BINARY
						|| type == Types.VARBINARY
						|| type == Types.LONGVARBINARY) {
					byte[] bytes = resultSet.getBytes(i);
					try {
						if (bytes != null) {
							value = new String(bytes, encoding);
						}
					} catch (Exception e) {
						value = null;
					}
				} else {
					value = resultSet.getString(i);
				}

				value = value != null ? value : EMPTY;

				super.contentHandler.startElement(EMPTY, columnNames[i - 1],
						columnNames[i - 1], null);
				// Every column element gets a characters call, even when its text is empty.
				super.contentHandler
						.characters(value.toCharArray(), 0, value.length());
				super.contentHandler.endElement(EMPTY, columnNames[i - 1],
						columnNames[i - 1]);
			}
			super.contentHandler.endElement(EMPTY,
					elementName, elementName);
		}
	}

	/**
	 * Replaces each ${name} with its variableMap value; for example, "where id=${id}" with id
	 * mapped to 7 becomes "where id=7". Each search starts again from the beginning of the buffer.
	 */
	private String expandParameters(String query) {
		if (null == query) {
			return null;
		}
		StringBuffer newQuery = new StringBuffer(query);
		String key = null;
		int index = 0;
		int lastIndex = 0;
		while ((index = newQuery.indexOf("${")) > -1) {
			lastIndex = newQuery.indexOf("}", index) + 1;
			key = newQuery.substring(index, lastIndex);
			newQuery = newQuery.delete(index, lastIndex);
			key = key.substring(2, key.length() - 1);
			newQuery.insert(index, super.variableMap.get(key));
		}
		return newQuery.toString();
	}


}
