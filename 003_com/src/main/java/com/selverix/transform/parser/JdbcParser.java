/*
 * openQuery() reads the connection, query, table and structure properties and runs the query, and
 * on the first open in multiple table mode it turns the structure into block tables. fetchRows()
 * then walks the result set and compares each row with currentValues, block by block. A block
 * whose values change is closed by emitBlock(), which stores it either as linked slots for SAX
 * output or as JDOM elements in blockResults. The root block flushes everything below it when its
 * own values change or the rows end. In pull mode, prepare() must run before hasNext() and next().
 */
package com.selverix.transform.parser;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.DbConnection;
import com.selverix.transform.debug.Template;
import com.selverix.transform.debug.TransformConstants;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.MessageFormatter;
import com.selverix.transform.util.sql.ConnectionManager;
import com.selverix.transform.util.sql.KeyTracker;
import com.selverix.transform.util.store.SlotTable;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.xml.utils.FastStringBuffer;
import org.jdom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the rows of a JDBC query and sends them as SAX events to the
 * content handler or, when ignoreErrors is set, builds JDOM elements
 * that are returned through hasNext()/next().
 *
 * Without multipleTables every row becomes one element named after
 * rowElementName with one child per column. With multipleTables the
 * INPUT_STRUCTURE describes a hierarchy of blocks, and the columns of
 * each row are grouped into those blocks.
 */
public class JdbcParser extends AbstractParser
{

	private static final String PARSER_NAME = "JDBCParser";

	public static final String		ERROR_CODE_3				= "402-0003";

	/**
	 * Message code that parse() logs with the query text when the query returned no rows.
	 */
	public static final String		ERROR_QUERY_EXECUTION				= "402-0004";
	
	/** the ID of the "JDBC" type */
	public static final String TYPE_JDBC	= "JDBC";
	

	/**
	 * Set by the first openQuery() in multiple table mode; later opens then keep the column names
	 * and block tables built from INPUT_STRUCTURE.
	 */
	public boolean hierarchyBuilt = false;
	public boolean multipleTables = false;
	/**
	 * Name of the element written for each row in flat mode; openQuery() replaces it with the
	 * table name when no query is given but an INPUT_STRUCTURE is.
	 */
	public String rowElementName = TYPE_JDBC;

	public static final int NONE = -1;
	public static final String EMPTY = "";	
	/**
	 * Node types are kept in the low 16 bits of a slot's first word, and the block or column index
	 * is kept in the high bits.
	 */
	public static final int NODE_BLOCK = 0;
	public static final int NODE_LEAF = 1;
	public static final int NODE_TEXT = 2;
	public static final int STATE_INIT = 0;
	public static final int STATE_READY = 1;
	/**
	 * Scratch buffers that emitNode() fills through readSlot() for the current node and for its
	 * text slot.
	 */
	int[] nodeInfo = new int[4];
	int[] textInfo = new int[4];
	/**
	 * One flag per block; while it is set, fetchRows() loads the block's columns from the next row
	 * without comparing or emitting, which is right at the start and after the block's group was
	 * closed directly or through an ancestor; all flags start true.
	 */
	boolean[] blockDirty;
	/**
	 * Index of each block's first column; a block owns the columns from this index up to the next
	 * block's first column, or up to columnCount for the last block.
	 */
	int[] blockFirstColumn;
	int columnCount;
	int blockCount;
	// per block: parent, first child block, next sibling block,
	// first built slot, last built slot, multiple table flag
	int[][] blockInfo;
	/**
	 * Column indexes marked primaryKey="TRUE" for each block, or null when there are none; tracked
	 * blocks without marked keys get all of their own columns instead.
	 */
	int[][] blockKeyColumns;
	String[] blockNames;
	String[] columnNames;
	/**
	 * Values of the group that is still open, per column; emitBlock() writes these, so they must
	 * not be overwritten before the old group has been emitted.
	 */
	String[] currentValues;
	/**
	 * Per-row scratch for key columns; entries left null tell fetchRows() to read that column from
	 * the row when a new group is loaded.
	 */
	String[] keyValues;
	/**
	 * Created only when some block has a multiple table flag other than -1, and filled only for
	 * those blocks; each tracker is sized to the block's key columns and is cleared whenever the
	 * flag goes back to 0.
	 */
	KeyTracker[] blockKeyTrackers;
	
	java.sql.ResultSet resultSet = null;
	java.sql.ResultSetMetaData resultSetMetaData = null;
	org.jdom.Element inputStructure = null;
    String query = null;
	java.sql.Statement statement = null;	
	DbConnection connectionInfo = null;
	/**
	 * True until fetchRows() reads a row; it decides whether the final root group is flushed and
	 * whether parse() logs an empty result.
	 */
	boolean noRows;
	/**
	 * Set by hasNext() once fetchRows() finds nothing further; after that, hasNext() no longer
	 * touches the result set.
	 */
	boolean exhausted;
	/**
	 * Element built for the pull interface, handed out once by next().
	 */
	Element pendingElement = null;
	/**
	 * Pull mode only: per block, the JDOM elements built by buildBlockElement() and not yet moved
	 * into their parent; index 0 collects finished root elements.
	 */
	ArrayList[] blockResults = null;
	// node slots: type | name index << 16, parent, first child (or text slot), next sibling
	SlotTable slotTable = new SlotTable(4);
	/**
	 * Text of all leaf values built since the last root element; text slots point into it by
	 * offset and length, and emitBlock(0) replaces it after writing the root.
	 */
	private FastStringBuffer textBuffer = new FastStringBuffer();
	private Connection connection = null;
	private int pendingCount = 0;

	private JdbcParser(boolean strict, boolean ignoreErrors){
		this.strict = strict;
		this.ignoreErrors = ignoreErrors;
	}


	public static JdbcParser create(
	boolean strict, 
	boolean ignoreErrors)
	{
		return new JdbcParser(strict, ignoreErrors);
	}

	public String getParserName()
	{
		return PARSER_NAME;
	}


	/**
	 * Runs the query and sends all rows to the content handler,
	 * then releases the connection and closes the query.
	 * 
	 * @param input - not used, the data comes from the configured query.
	 */
	public void parse(InputSource input) throws IOException, ParserException 
    {		
		// Only a SaxEventHandler receives events; with any other handler the method returns
		// without running the query.
		if(!(contentHandler instanceof SaxEventHandler)){
			return;
		}	
		
        try{
            openQuery();
			// Cleared by fetchRows() on the first row; if it is still true afterwards, the query
			// returned nothing.
			noRows = true;
			fetchRows();
			contentHandler.endDocument();
			if (noRows && (LogConfigurator.getLog() != null) 
			&& LogConfigurator.getLog().isEnabled() && query != null && query.length() > 0){
				LogConfigurator.getLog().log(
					MessageFormatter.format(ERROR_QUERY_EXECUTION, new String[] { query }));
			}
			// Released here and set to null so that closeQuietly() in the finally block does not
			// release the same connection again.
			if(connection != null){
				ConnectionManager.releaseConnection(connectionInfo, connection);					
				connection = null;
			}				
		}
		catch(ClassNotFoundException cnfe){
			throw new ParserException("ERROR", cnfe);
		}
		catch(SQLException se){
			throw new ParserException("ERROR", se);
		}
        catch (LicenseException te) {
            throw new ParserException("ERROR", te);
        } catch (SAXException saxe) {
            throw new ParserException("ERROR", saxe);
        }

        finally {
			// Runs on success and on every exception; it closes the result set and statement, and
			// releases the connection if the normal path did not.
			closeQuietly();
		}
	}
	
	
	/**
	 * Reads rows until the result set ends or, in pull mode, until one element is ready; in
	 * multiple table mode each row is processed block by block in index order, so a parent is
	 * compared before its children. Example: blocks Order (id as key, date) and Item (sku, qty)
	 * over rows (1,d,A,5), (1,d,B,2), (2,e,C,1). The first row only loads values. The second
	 * changes sku and stores Item A. The third changes id, so Order 1 is written with Items A and
	 * B. After the loop, Order 2 is written with Item C.
	 */
	public void fetchRows() throws
		   java.lang.ClassNotFoundException, 
		   java.sql.SQLException, 
		   com.selverix.transform.LicenseException, 
		   ParserException, 
		   org.xml.sax.SAXException 
	{
		if(multipleTables){
			int firstColumn;
			int lastColumn;
			String tempValue = null;
			// The last block has no following block to bound its columns, so its range ends at
			// columnCount.
			int lastParent = blockCount - 1;
			int[] keys;
			while(resultSet.next()){
				noRows = false;
				
				for(int i=0;i<blockCount;i++){
					firstColumn = blockFirstColumn[i];
					if(i==lastParent){
						lastColumn = columnCount;
					} else {
						lastColumn = blockFirstColumn[i+1];
					}
					// A dirty block takes the row's values as its new open group, with no
					// comparison and no emit.
					if(blockDirty[i]){
						for(int k=firstColumn;k<lastColumn;k++){
							currentValues[k] = resultSet.getString(k+1);
						}
					} else {
						// With key columns, only those columns are read and compared; if any one
						// differs, the old group is emitted first and then the block's columns are
						// loaded, reusing the key values already read.
						keys = blockKeyColumns[i];
						if(keys != null){
							int keySize = keys.length;
							for(int j=0;j<keySize;j++){
								keyValues[keys[j]] = resultSet.getString(keys[j]+1);
							}
							if(!keysEqual(keyValues, currentValues, keys)){
								emitBlock(i);
								for(int k=firstColumn;k<lastColumn;k++){
									// A null here marks a non-key column, which is read from the
									// row; a key column whose database value is null is read again
									// and stays null.
									if(keyValues[k] == null){
										currentValues[k] = resultSet.getString(k+1);
									} else {
										currentValues[k] = keyValues[k];
									}
								}
							}							
						} else {
							// Without key columns every column counts: the first differing column
							// emits the old group, and because emitBlock() marks the block dirty,
							// the later columns of the same row are copied without emitting again.
							for(int j=firstColumn;j<lastColumn;j++){
								keyValues[j] = resultSet.getString(j+1);
								if(!blockDirty[i] && !valuesEqual(keyValues[j], currentValues[j])){
									emitBlock(i);
								}
								currentValues[j] = keyValues[j];
							}
						}
					}
					// The block now holds this row's values and is compared from the next row on.
					blockDirty[i] = false;					
				}
				// Clears the key scratch so that null entries in the next row again mean non-key
				// columns.
				Arrays.fill(keyValues, null);
				// In pull mode a finished root element stops the reading; the current row's values
				// are already loaded and start the next root group.
				if(ignoreErrors && blockResults[0].size() > 0){
					pendingElement = (Element)blockResults[0].remove(0);
					break;
				}
			}
			// Push mode writes the last open root group here; pull mode does the same in hasNext()
			// once the rows run out.
			if(!noRows && !ignoreErrors){
				emitBlock(0);
			}			
		} else {
			// Flat mode turns each row into one element; pull mode stops after each row so that
			// next() can return it.
			while(resultSet.next()){
				noRows = false;
				emitRow();
				if(ignoreErrors){
					break;
				}
			}						
		}	
	}
	
	/**
	 * Walks INPUT_STRUCTURE depth first without recursion: an element without children is a
	 * column, and an element with children is a block. Columns are numbered in document order and
	 * are later read by that position, so they must line up with the result set's columns. Blocks
	 * are numbered in the order they are entered, with the root as 0, so a parent always comes
	 * before its children. Every child block after the first of its parent gets multiple table
	 * flag 0, and every other block gets -1.
	 */
	public void buildBlockTree(){
		Element currentEle = inputStructure;
		String[] tempParentsNames = new String[columnCount];
		int[] tempParentsPos = new int[columnCount];
		int[][] tempParentsInfo = new int[columnCount][6];
		int[][] tempPrimaryKeys = new int[columnCount][];
				
		Arrays.fill(tempParentsInfo[0], -1);
		int parentIndex = 0;
		int index = 0;
		int parentPos = 0;
		int childPos = 0;
		int parent = 0;
		int keyIndex = 0;
		boolean firstBlock = true;
		Element tempParent;
		String isPrimaryKey;		
		while(currentEle != null){
			List children = currentEle.getChildren();
			int size = children.size();
			// childPos 0 means the element is being entered for the first time, so its block name,
			// first column and key list start here; coming back up from a child block resumes just
			// after that child.
			if(childPos == 0){
				tempParentsNames[parentIndex] = currentEle.getName();
				tempParentsPos[parentIndex] = index;		
				tempPrimaryKeys[parentIndex] = new int[size];
				keyIndex = 0;
				Arrays.fill(tempPrimaryKeys[parentIndex], -1);
				firstBlock = true;
			}
			while(childPos<size){
				Element child = (Element)children.get(childPos);
				List grandChild = child.getChildren();
				int grandSize = grandChild.size();
				// A leaf takes the next column index; primaryKey is read in the active template
				// namespace and compared without regard to case.
				if(grandSize == 0){
					columnNames[index] = child.getName();
					isPrimaryKey = child.getAttributeValue("primaryKey", Template.getActiveNamespace());
					if(isPrimaryKey != null && isPrimaryKey.equalsIgnoreCase("TRUE")){
						tempPrimaryKeys[parentIndex][keyIndex] = index;
						keyIndex++;
					}
					index++;
					childPos++;
				} else {
					// Descends into a child block: a parent's first child block becomes its
					// first-child link, while later ones are appended to the end of the sibling
					// chain and flagged 0 for duplicate tracking.
					currentEle = child;
					parentPos = childPos;
					childPos = 0;
					parentIndex++;
					Arrays.fill(tempParentsInfo[parentIndex], -1);
					tempParentsInfo[parentIndex][0] = parent;
					if(!firstBlock){
						int nextChild = tempParentsInfo[parent][1];
						int lastChild = nextChild;
						tempParentsInfo[parentIndex][5] = 0;
						while(nextChild != -1){
							lastChild = nextChild;
							nextChild = tempParentsInfo[nextChild][2];
						}
						tempParentsInfo[lastChild][2] = parentIndex;
					} else {
						tempParentsInfo[parent][1] = parentIndex;
					}
					parent = parentIndex;
					break;
				}
			}
			// Once all children are done, the walk ends if it is back at the root; otherwise it
			// climbs to the parent element and continues after the finished child.
			if(childPos == size){
				if(currentEle == inputStructure){
					break;
				}
				tempParent = currentEle;
				currentEle = tempParent.getParent();
				parent = tempParentsInfo[parent][0];
				List siblings = currentEle.getChildren();
				parentPos = siblings.indexOf(tempParent);
				firstBlock = false;
				childPos = parentPos+1;
			}
		}
		// parentIndex holds the highest block number, so the count is one more; every block starts
		// dirty so that the first row only loads values.
		blockCount = parentIndex + 1;
		blockNames = new String[blockCount];
		blockFirstColumn = new int[blockCount];
		blockInfo = new int[blockCount][];
		blockKeyColumns = new int[blockCount][];
		blockDirty =  new boolean[blockCount];
		Arrays.fill(blockDirty, true);
		for(int i=0;i<blockCount;i++){
			blockNames[i] = tempParentsNames[i];
			blockFirstColumn[i] = tempParentsPos[i];
			blockInfo[i] = tempParentsInfo[i];
			blockKeyColumns[i] = trimArray(tempPrimaryKeys[i]);
			// A tracked block without marked keys uses all of its own columns as keys, and each
			// tracked block gets a KeyTracker of that key length.
			if(blockInfo[i][5] != -1){
				if(blockKeyTrackers == null){
					blockKeyTrackers = new KeyTracker[blockCount];
				}
				if(blockKeyColumns[i] == null){
					int firstColumn = blockFirstColumn[i];
					int lastColumn;
					if(i==blockCount - 1){
						lastColumn = columnCount;
					} else {
						lastColumn = tempParentsPos[i + 1];
					}
					int[] newPrimaryKeys = new int[lastColumn - firstColumn];
					for(int j=firstColumn;j<lastColumn;j++){
						newPrimaryKeys[j-firstColumn] = j;
					}
					blockKeyColumns[i] = newPrimaryKeys;
				} 
				blockKeyTrackers[i] = new KeyTracker(blockKeyColumns[i].length);
			}
		}		
	}

	/**
	 * Debug output of one blockInfo row to standard output.
	 */
	public static void printBlockInfo(int[] info){
		System.out.println(new StringBuffer().append(" its parents ").append(
			info[0]).append(" its firstChildBlock is :").append(
			info[1]).append(" its next sibling block is :").append(
			info[2]).append(" its first built block is :").append(
			info[3]).append(" its last built block is :").append(
			info[4]).append(" the multiple table flag is :").append(
			info[5]).toString());
		
	}

	public void dumpBlocks()
	{
		for (int i = 0; i < blockCount; i++) {		
			printBlockInfo(blockInfo[i]);
		}		
	}

	/**
	 * Compares only the listed column indexes, using valuesEqual(); an empty key list counts as
	 * equal.
	 */
	public static final boolean keysEqual(String[] newValues, String[] oldValues, int[] keys){
		int size = keys.length;		
		int index;
		for(int i=0;i<size;i++){
			index = keys[i];
			if(!valuesEqual(newValues[index], oldValues[index])){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Two nulls are equal; a null and a non-null value are not.
	 */
	public static final boolean valuesEqual(String newValue, String oldValue){
		boolean ret = false;
		if(newValue == null){
			if(oldValue == null){
				ret = true;
			}
		} else {
			ret = newValue.equals(oldValue);
		}
		return ret;
	}
	
	/**
	 * Closes the open group of one block. In pull mode this builds JDOM elements. In push mode
	 * block 0 is written at once: first its own columns from currentValues, then the stored nodes
	 * of each direct child block, after which all slots and text are dropped. Any other block is
	 * only stored as slots by buildNodeTree(), unless its tracking flag says to skip it, and it is
	 * then reset together with its descendants.
	 */
	public final void emitBlock(int currentBlock) throws org.xml.sax.SAXException{
		if(ignoreErrors){
			buildBlockElement(currentBlock);
		} else {
			if(currentBlock == 0){
					
				String rootName = blockNames[0];
				contentHandler.startElement(EMPTY, rootName, rootName, null);
				// The root owns the columns before block 1's first column, or all columns when it
				// is the only block.
				int nextFirstLeaf = blockCount > 1 ? blockFirstColumn[1] : columnCount;
				String value;
				int length;
				for(int i=0;i<nextFirstLeaf;i++){
					contentHandler.startElement(EMPTY, columnNames[i], columnNames[i], null);
					value = null;
					length = 0;
					if((value = currentValues[i]) != null && (length = value.length()) > 0){
						contentHandler.characters(value.toCharArray(), 0, length);
					}
					contentHandler.endElement(EMPTY, columnNames[i], columnNames[i]);
				}
				// Each direct child first closes its own open group; then emitNode() writes every
				// node stored for that child, and the child's slot links and tracking state are
				// cleared for the next root group.
				int nextBlock = blockInfo[0][1];
				while(nextBlock != -1){
					emitBlock(nextBlock);
					//print the nodes and free the slots
					emitNode(blockInfo[nextBlock][3]);
					blockInfo[nextBlock][4] = -1;
					blockInfo[nextBlock][3] = -1;
					
					if(blockInfo[nextBlock][5] != -1){
						blockInfo[nextBlock][5] = 0;
						blockKeyTrackers[nextBlock].clear();
					}
					nextBlock = blockInfo[nextBlock][2];
				}
				contentHandler.endElement(EMPTY, rootName, rootName);
				
				//reset info
				textBuffer = new FastStringBuffer();
				// The slots and text belong to the root group just written, so they are dropped
				// together; the root turns dirty so that the next row starts a new group.
				slotTable.clear();
				blockDirty[0] = true;
			} else {
				// Flag -1 always builds; flag 0 builds while the tracker's add() returns true and
				// switches to 1 when it does not; flag 1 builds nothing until it is reset to 0.
				if(blockInfo[currentBlock][5] == -1){
					buildNodeTree(currentBlock);
				} else if(blockInfo[currentBlock][5] == 0){
					if(blockKeyTrackers[currentBlock].add(blockKeyColumns[currentBlock], currentValues)){
						buildNodeTree(currentBlock);
					} else {
						blockInfo[currentBlock][5] = 1;
					}
				}
				resetBlock(currentBlock);
			}
		}
	}
	
	/**
	 * Appends one block node for the current values of the given block, with one leaf node per
	 * column, and beneath it the current values of every descendant block. A descendant's new node
	 * is chained after the nodes that descendant already stored, and that chain follows the
	 * parent's leaves as siblings, so earlier child groups end up inside the new parent node.
	 */
	public void buildNodeTree(int currentBlock) throws org.xml.sax.SAXException{
		int top = currentBlock;
		int previousNode = -1;
		int nextNode;
		boolean firstTime = true;
		while(NONE != currentBlock) {
			nextNode = -1;
			int multFlag = blockInfo[currentBlock][5];
			if(firstTime){
				if( multFlag == -1 || multFlag == 0 ){
					//the block node itself
					int w0 = NODE_BLOCK | currentBlock << 16;
					int w1 = -1;
					int w2 = -1;
					int w3 = -1;
					// Example: block 2 gives word 0 = 0 | 2 << 16 = 131072, which emitNode() reads
					// back as type 131072 & 0xffff = 0 and name index 131072 >> 16 = 2.
					int ourslot = slotTable.addSlot(w0,w1,w2,w3);
					
					// For the top block the new node is appended to that block's stored chain; for
					// a descendant, the parent's last leaf is linked to the start of the
					// descendant's chain, so older groups of the descendant come first and the new
					// node comes last.
					if (previousNode == -1){
						if(blockInfo[currentBlock][3] == -1){
							blockInfo[currentBlock][3] = ourslot;
						} else {
							slotTable.setEntry(blockInfo[currentBlock][4], 3, ourslot);
						}
					} else {
						if(blockInfo[currentBlock][3] == -1){
							slotTable.setEntry(previousNode, 3, ourslot);
							blockInfo[currentBlock][3] = ourslot;
						} else {
							slotTable.setEntry(previousNode, 3, blockInfo[currentBlock][3]);
							slotTable.setEntry(blockInfo[currentBlock][4], 3, ourslot);
						}
						// Only the last node of the chain gets the parent link, which is the link
						// emitNode() follows when it climbs back up.
						slotTable.setEntry(ourslot, 1, slotTable.getEntry(previousNode, 1));						
					}
					blockInfo[currentBlock][4] = ourslot;
					
					int nextFirstLeaf;
					if(currentBlock + 1 < blockCount){
						nextFirstLeaf = blockFirstColumn[currentBlock + 1];
					} else {
						nextFirstLeaf = columnCount;
					}
					int currentFirstLeaf = blockFirstColumn[currentBlock];
					
					// Leaves are chained under the block node as first child and siblings;
					// previousNode ends on the last leaf, where a child block's chain will be
					// attached.
					for(int i=currentFirstLeaf;i<nextFirstLeaf;i++){
						//a leaf word
						int leaf0 = NODE_LEAF | i << 16;
						int leaf1 = ourslot;
						int leaf2 = -1;
						int leaf3 = -1;
						String value = currentValues[i];
						int length = 0;
						int bufPos;
						// Null and empty values get no text slot, so the leaf is written as an
						// empty element.
						if(value != null && (length = value.length()) > 0){
							//a text node inside the leaf node
							bufPos = textBuffer.size();
							textBuffer.append(value);
							int text0 = NODE_TEXT;
							int text1 = bufPos;
							int text2 = length;
							int text3 = -1;
							leaf2 = slotTable.addSlot(text0, text1, text2, text3);
						}
						int leafSlot = slotTable.addSlot(leaf0, leaf1, leaf2, leaf3);
						if(i == currentFirstLeaf){
							//first child
							slotTable.setEntry(ourslot, 2, leafSlot);
						} else {
							slotTable.setEntry(previousNode, 3, leafSlot);
						}							
						previousNode = leafSlot;
					}
					
					nextNode = blockInfo[currentBlock][1];
					if(nextNode != -1){
						firstTime = true;
					}					
				} else {
					// A block with flag 1 adds no node, but its already stored chain is still hung
					// after the parent's leaves.
					slotTable.setEntry(previousNode, 3, blockInfo[currentBlock][3]);
					slotTable.setEntry(blockInfo[currentBlock][4], 1, slotTable.getEntry(previousNode, 1));
				}
			}
			//go to the next sibling block or back up to the parent block
			while(NONE == nextNode && top != currentBlock){
				// With no child block left, the walk moves to the next sibling block and attaches
				// it after the current block's last node, or climbs to the parent without building
				// again; reaching top ends the walk.
				nextNode = blockInfo[currentBlock][2];
				if(NONE != nextNode){
					previousNode = blockInfo[currentBlock][4];
					firstTime = true;
				} else {
					currentBlock = blockInfo[currentBlock][0];											
					previousNode = blockInfo[currentBlock][4];
					if (NONE != currentBlock && (NONE == top || top!=currentBlock)) {
						firstTime = false;							
					} else {
						nextNode = NONE;
						break;
					}
				}
			}
			currentBlock = nextNode;
		}
	}

	/**
	 * Marks the block dirty and resets every descendant: each one loses its stored node chain,
	 * becomes dirty and, if tracked, has its flag set back to 0. The block's own stored chain
	 * stays, because it still waits for its parent. The walk is depth first without recursion and
	 * stops when it climbs back to the starting block.
	 */
	public void resetBlock(int parentBlock){		
		int top = parentBlock;
		int nextChild;
		blockDirty[parentBlock] = true;
		
		while(parentBlock != NONE){
			nextChild = blockInfo[parentBlock][1];
			while(nextChild == NONE){
				//children block has been fully parsed
				//no children anymore
				//might have sibling blocks
				if(parentBlock != top) {
					blockInfo[parentBlock][3] = -1;
					blockInfo[parentBlock][4] = -1;
					blockDirty[parentBlock] = true;	
					if(blockInfo[parentBlock][5] != NONE){
						blockInfo[parentBlock][5] = 0;
						blockKeyTrackers[parentBlock].clear();
					}				
				}
				if(top == parentBlock){
					//doesnt step backward
					//break the outside while
					//in case more than 2 levels
					break;
				}
				nextChild = blockInfo[parentBlock][2];
				if(nextChild == NONE){
					parentBlock = blockInfo[parentBlock][0];
					if(parentBlock == top || parentBlock == NONE){
						nextChild = NONE;
						break;
					}
				}
			}
			parentBlock = nextChild;
		}
	}

	/**
	 * Writes SAX events for the node at the given slot, its subtree and all following siblings,
	 * without recursion. A node is started on its first visit, a leaf also sends its text from
	 * textBuffer, and elements are ended as the walk leaves them. The walk stops when a last
	 * sibling's parent link is -1.
	 */
	public void emitNode(int currentNode) throws org.xml.sax.SAXException{
		int nextNode;
		boolean firstTime = true;
		int type;
		while(currentNode != NONE){
			//use the column name/table name as the element name
			String nodeName = null;
			nextNode = -1;
			slotTable.readSlot(currentNode, nodeInfo);
			type = nodeInfo[0] & 0xffff;
			int nameIndex = nodeInfo[0] >> 16;
			if(type == NODE_BLOCK){
				nodeName = blockNames[nameIndex];
			} else if(type == NODE_LEAF){
				nodeName = columnNames[nameIndex];
			}
			if(firstTime){
				//first time to visit this node
				contentHandler.startElement(EMPTY,nodeName,nodeName,null);
				int textNode = -1;
				if(type == NODE_LEAF && (textNode = nodeInfo[2]) != -1){
					slotTable.readSlot(textNode,textInfo);
					textBuffer.sendSAXcharacters(contentHandler, textInfo[1], textInfo[2]);
				}
				nextNode = type == NODE_LEAF ? -1 : nodeInfo[2];
				if(nextNode != NONE){
					//go to first child
					firstTime = true;
				}
			}
			// Leaves and finished blocks are ended here; returning to a parent sets firstTime to
			// false, so the parent is only ended and then left for its sibling, not started again.
			while(nextNode == -1){
				contentHandler.endElement(null, nodeName,nodeName);
				//no kids anymore(or not a block type)
				//go to sibling in the hierachy
				nextNode = nodeInfo[3];
				if(NONE == nextNode){
					//no sibling element
					//go back up
					currentNode = nodeInfo[1];
					if (NONE == currentNode) {
						nextNode = NONE;
						break;
					} else {
						firstTime = false;
						nextNode = currentNode;
						//already emited this node
						//go back to that node to proceed
						break;
					}
				} else {
					//go to the sibling
					firstTime = true;
				}
			}
			currentNode = nextNode;
		}
		
	}
	
	/**
	 * Debug listing of every slot up to lastSlot() to standard output; text slots print their
	 * buffer position and length.
	 */
	public void dumpNodes(){
		int size = slotTable.lastSlot();
		int type;
		int[] info = new int[4];
		String nodeName = null;
		for(int i=0;i<=size;i++){
			slotTable.readSlot(i,info);
			
			type = info[0] & 0xffff;
			int nameIndex = info[0] >> 16;
			switch(type){
				case NODE_BLOCK:
					nodeName = blockNames[nameIndex];
					break;
				case NODE_LEAF:
					nodeName = columnNames[nameIndex];
			}
			if(type == NODE_TEXT){
				System.out.println(new StringBuffer().append(
					" NO.").append(i).append(" node is a text node ").append(
					" position :").append(info[1]).append(
					" length: ").append(info[2]).toString());
			} else if(type == NODE_BLOCK){
				System.out.println(new StringBuffer().append(
					" +++++NO.").append(i).append(" node is :").append(
					nodeName).append(" parent is :").append(info[1]).append(
					" first child: ").append(info[2]).append(
					" next sibling: ").append(info[3]).append("++++").toString());
			} else {
				System.out.println(new StringBuffer().append(
					" NO.").append(i).append(" node is :").append(
					nodeName).append(" parent is :").append(info[1]).append(
					" first child: ").append(info[2]).append(
					" next sibling: ").append(info[3]).toString());
			}
		}
		
	}	

	/**
	 * Pull mode setup: runs the query, allocates columnCount result lists that buildBlockElement()
	 * indexes by block number, and resets the end-of-data flags.
	 */
	public void prepare(InputSource source) throws ParserException{
        try{
            openQuery();
            blockResults = new ArrayList[columnCount];
	    	for(int i=0;i<columnCount;i++){
	    		blockResults[i] = new ArrayList();
	    	}
			exhausted = false;
			noRows = true;
		}
		catch(ClassNotFoundException cnfe){
			throw new ParserException("ERROR", cnfe);
		}
		catch(SQLException se){
			throw new ParserException("ERROR", se);
		}
        catch (LicenseException te) {
            throw new ParserException("ERROR", te);
        }
	}

	/**
	 * Fetches lazily: a pending element answers true at once, and otherwise fetchRows() runs. When
	 * it yields nothing, the query is closed and, in multiple table mode, the last root group is
	 * built and offered. Exceptions are printed, and the call then returns the value found so far.
	 */
	public boolean hasNext(){
		boolean ret = pendingElement != null;
		if(ret || exhausted){
			return ret;
		}
		try {
			fetchRows();
			if(pendingElement != null){
				ret = true;
			} else if(!exhausted){
				exhausted = true;
				closeQuietly();
				if(multipleTables && !noRows){
					emitBlock(0);
					if(blockResults[0].size() > 0){
						pendingElement = (Element)blockResults[0].remove(0);
						ret = true;
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Does not fetch: it returns the element prepared by hasNext() once, and null otherwise.
	 */
	public Object next(){
		Element ret = pendingElement;
		pendingElement = null;
		return ret;
	}

    /**
     * Reads the settings from properties, opens a connection and runs the query; without a QUERY
     * property the whole TABLE is selected, and column names come from metadata in flat mode and
     * from INPUT_STRUCTURE in multiple table mode.
     */
    private final void openQuery() throws java.lang.ClassNotFoundException,
        java.sql.SQLException, com.selverix.transform.LicenseException, ParserException {
        connectionInfo = (DbConnection) getProperty(TransformConstants.elementTypeNames[0].toUpperCase());


        query = (String) getProperty("query".toUpperCase());

		String hierarchy = (String) getProperty("multipleTables".toUpperCase());
		inputStructure = (Element)getProperty("INPUT_STRUCTURE");
		if("true".equals(hierarchy)){
			multipleTables = true;
		}
		String table = (String)getProperty("table".toUpperCase());
		if(query == null){
	        query = new StringBuffer().append("select * from ").append(table).toString();
			if(inputStructure != null){
				rowElementName = table;
			} 
		}

		connection = ConnectionManager.getConnection(connectionInfo);
		statement = connection.createStatement();

		// An empty query, such as an empty QUERY property, fails with code 402-0002 naming the
		// table.
		if (query != null && query.length() > 0) {
			resultSet = statement.executeQuery(query);

			resultSetMetaData = resultSet.getMetaData();

			columnCount = resultSetMetaData.getColumnCount();
			// In multiple table mode the names, blocks and value arrays are built only on the
			// first open, so a reopen keeps them and skips the metadata names.
			if (!multipleTables || !hierarchyBuilt) {
				columnNames = new String[columnCount];
			}
			if (!multipleTables) {
	            for (int i = 1; i <= columnCount; i++) {
	                columnNames[i - 1] = resultSetMetaData.getColumnName(i);
	            }
			} else {
				if(!hierarchyBuilt){
					hierarchyBuilt = true;
					buildBlockTree();
					currentValues = new String[columnCount];
					keyValues = new String[columnCount];
				}
			}
		} else {
            throw new ParserException(
                "ERROR",
                "402-0002",
                new String[] { "Query", table });
		}
    }

	/**
	 * Sets the connection field to null before releasing it, so repeated calls release it only
	 * once; an SQLException from closing is logged, not thrown.
	 */
	private final void closeQuietly() {
		try {
			if (connection != null) {
				Connection released = connection;
				connection = null;
				ConnectionManager.releaseConnection(connectionInfo, released);
			}
			if (resultSet != null) {
				resultSet.close();
			}

			if (statement != null) {
				statement.close();
			}
		} catch (SQLException sqle) {
			if ((LogConfigurator.getLog() != null)
				&& LogConfigurator.getLog().isEnabled()) {
				  LogConfigurator.getLog().log
				  (sqle.toString());
			}

		}
	}

	/**
	 * Returns the entries before the first -1, or null when there are none; for example, [2, 5,
	 * -1] gives [2, 5].
	 */
	public static final int[] trimArray(int[] oldArray)
	{
		int[] newArray = null;
		int index = 0;
		int size = oldArray.length;
		for(;index<size;index++){
			if(oldArray[index] == -1){
				break;
			}
		}
		if(index > 0){
			newArray = new int[index];
			System.arraycopy(oldArray, 0, newArray, 0, index);
		}
		return newArray;
	}

	/**
	 * Pull mode counterpart of emitBlock(): applies the same tracking rule, builds an element with
	 * one child per column, closes each direct child block recursively and moves that child's
	 * collected elements inside, and finally adds the element to this block's list and resets the
	 * descendants.
	 */
	private void buildBlockElement(int currentBlock)
	{		
		boolean toDO = false;
		if (blockInfo[currentBlock][5] == -1){
			toDO = true;
		} else if (blockInfo[currentBlock][5] == 0) {
			if (blockKeyTrackers[currentBlock].add(
				blockKeyColumns[currentBlock], currentValues)) {
				toDO = true;
			} else {
				blockInfo[currentBlock][5] = 1;
			} 
		}
		if (toDO) {
			Element block = new Element(blockNames[currentBlock]);
			int firstLeaf = blockFirstColumn[currentBlock];
			int nextFirstLeaf = 0;
			if (currentBlock != blockCount - 1) {
				nextFirstLeaf = blockFirstColumn[currentBlock + 1];
			} else {
				nextFirstLeaf = columnCount;
			}
			Element child = null;
			for (int i = firstLeaf; i < nextFirstLeaf; i++) {
				//a leaf word								
				child = new Element(columnNames[i]);
				String value = null;
				int length = 0;
				if ((value = currentValues[i]) != null
					&& (length = value.length()) > 0) {
					child.addContent(value);
				}
				block.addContent(child);
			}
			int nextBlock = blockInfo[currentBlock][1];
			while (nextBlock != -1) {
				buildBlockElement(nextBlock);
				ArrayList children = blockResults[nextBlock];
				int size = children.size();
				for (int i = 0; i < size; i++) {
					block.addContent((Element) children.get(i));
				}
				children.clear();
				if (blockInfo[nextBlock][5] != -1) {
					blockInfo[nextBlock][5] = 0;
					blockKeyTrackers[nextBlock].clear();
				}
				nextBlock = blockInfo[nextBlock][2];
			}
			blockResults[currentBlock].add(block);
			resetBlock(currentBlock);
		}		
	}

	/**
	 * Null column values become empty text, so every column yields a child element; pull mode
	 * builds the row as pendingElement, while push mode sends the events directly.
	 */
	private final void emitRow() throws java.sql.SQLException, SAXException {
		String value;
		if(ignoreErrors){
			pendingElement = new Element(rowElementName);
			for (int i = 1; i <= columnCount; i++) {
				value = resultSet.getString(i);
				value = (value != null) ? value : "";
				Element child = new Element(columnNames[i - 1]);
				child.addContent(value);
				pendingElement.addContent(child);		
			}
		} else {
			contentHandler.startElement(EMPTY, rowElementName, rowElementName, null);	
			for (int i = 1; i <= columnCount; i++) {
				value = resultSet.getString(i);
				value = (value != null) ? value : "";
				contentHandler.startElement(EMPTY, columnNames[i - 1], columnNames[i - 1], null);			
				contentHandler.characters(value.toCharArray(), 0, value.length());
				contentHandler.endElement(EMPTY, columnNames[i - 1], columnNames[i - 1]);
		
			}
			contentHandler.endElement(EMPTY, rowElementName, rowElementName);
		}		
	}
}
