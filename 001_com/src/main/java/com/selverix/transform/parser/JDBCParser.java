/*
 * Runs one SQL query through a pooled JDBC connection and turns its rows into XML, either as SAX
 * events sent to an InputHandler (parse(InputSource)) or as JDOM elements pulled one at a time
 * (setInputSource, then hasNext and next). initStatement must run first: it reads the connector,
 * query, table and structure properties, executes the query and sizes the column arrays. In flat
 * mode each row becomes one wrapper element with a child per column. In hierarchical mode a
 * template element tree maps consecutive column ranges onto nested blocks, and rows are merged by
 * comparing key columns, so a parent repeated across joined rows is written once with all its
 * children; for SAX output the pending nodes are kept as four-int slots plus a shared text buffer
 * and replayed by writeNode. cleanUp closes the result set and statement and releases the
 * connection.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.xml.utils.FastStringBuffer;
import org.jdom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the result of a JDBC query into SAX events or JDOM elements.
 */
public class JDBCParser extends AbstractParser {

    // Message keys
    public static final String JDBC_RESULTSET_EMPTY_ERROR_KEY1 = "402-0003";
    public static final String JDBC_RESULTSET_EMPTY_ERROR_KEY2 = "402-0004";

    // Parser Name
    private static final String name = "JDBCParser";

    // JDBC table element name
    public static final String JDBC_WRAPPER = "JDBC";

    // Initial status, whether need to be init the structure
    public boolean initStructure = false;

    // If it's a hierarchical structure
    public boolean isHierarchy = false;

    // Root element name
    public String WRAPPER = JDBC_WRAPPER;

    /**
     * Marker for "no link" in parentsInfo and in node slots, and the fill value of unused primary
     * key entries; the walking loops stop on it.
     */
    public static final int NODE_NULL = -1;
    public static final String EMPTY_STRING = "";
    public static final int PARENT_NODE = 0;
    /**
     * Node types are kept in the low 16 bits of slot word 0; the upper bits hold the name index
     * (block number for PARENT_NODE, column index for LEAF_NODE).
     */
    public static final int LEAF_NODE = 1;
    public static final int TEXT_NODE = 2;
    /**
     * Values of parentsInfo[block][5]: NODE_NULL marks an ordinary block, MULTIPLE_OPEN a sibling
     * block that still accepts new key values, MULTIPLE_CLOSE one whose current key values were
     * already written under the present parent.
     */
    public static final int MULTIPLE_OPEN = 0;
    public static final int MULTIPLE_CLOSE = 1;
    
    // Temporary data storage while creating nodes for temporary nodes
    int[] slot = new int[4];
    /**
     * Reused buffers for readSlot, so replaying nodes allocates no arrays; slot holds the element
     * node and textSlot its text node.
     */
    int[] textSlot = new int[4];
    
    /**
     * A bean whether has been written out, while overlapping data, it will set
     * to false until new data comes. At last, it will reset to ture in
     * cleanBuiltLink method.
     */
    boolean[] writtenFlags;
    
    /**
     * Positions of all PARENT_NODE elements, temporary variable
     */
    int[] parentsPos;
    
    /**
     * All of column number
     */
    int columnCount;
    
    /**
     * All of PARENT_NODE elements number
     */
    int parentSize;

    /**
     * Block info per PARENT_NODE: parent, first child block, next sibling
     * block, first built node, last built node, multiple table flag
     */
    int[][] parentsInfo;

    /**
     * Primary key column indexes per PARENT_NODE
     */
    int[][] primaryKeys;
    
    /**
     * PARENT_NODE element names
     */
    String[] parentsNames;
    
    /**
     * LEAF_NODE element names
     */
    String[] columnNames;
    
    /**
     * The element values corresponding to LEAF_NODE
     */
    String[] values;
    
    /**
     * Temporary values storage
     */
    String[] tempValues;

    /**
     * Already written keys of the multiple table blocks
     */
    KeysPool[] keysPool;

    /**
     * Query state opened by initStatement and closed and nulled by cleanUp; hasNext treats a null
     * resultSet as nothing left to read.
     */
    ResultSet resultSet = null;
    ResultSetMetaData metaData = null;
    /**
     * Template tree whose nesting defines the blocks; only read by initStructure.
     */
    Element inputStructure = null;
    String query = null;
    Statement statement = null;
    DBConnector dbConnector = null;
    /**
     * Stays true until the first row is read; it drives the empty-result log and keeps the final
     * root flush from running when no row arrived.
     */
    boolean noRecord;
    /**
     * Set once the rows run out in iterator mode, so the last pending root element is flushed
     * exactly once.
     */
    boolean isEnd;
    /**
     * Element handed out by next(); hasNext reports true only while it is non-null.
     */
    Element rootElement = null;
    
    /**
     * The blocks storage while users use hasNext() command in cases that
     * require self-decision branches to cause pseudo multiple nested loops.
     */
    ArrayList[] blocks = null;
    
    /**
     * Create a temporary storage method, which is a manager for the JDBC temporary storage pool designed by the system
     */
    ChunkedIntArray nodes = new ChunkedIntArray(4);
    
    /**
     * Text storage
     */
    private FastStringBuffer valueBuffer = new FastStringBuffer();
    
    /**
     * Database link
     */
    private Connection connection = null;
    
    /**
     * Number of recorders
     */
    private int recCount = 0;
    
    // The character set encoding for BLOB type data
    private String m_encode = "ISO-8859-1";

    /**
     * Contruct new parser
     * 
     * @param validate
     *            Whether need to validate
     * @param isIterator
     *            Whether to use hasNext and next method to parse before
     *            return
     */
    private JDBCParser(boolean validate, boolean isIterator) {
        // The flags are kept in fields inherited from AbstractParser; isIterator chooses JDOM
        // elements over SAX events in every writing path.
        this.validate = validate;
        this.isIterator = isIterator;
    }

    /**
     * Create a new parser for parse the XML encoding information
     * 
     * @param validate
     *            Whether need to validate this stream
     * @param isIterator
     *            Whether need to make decision during processing
     */
    public static JDBCParser newParser(boolean validate, boolean isIterator) {
        // The constructor is private, so this factory is the only way to get a parser.
        return new JDBCParser(validate, isIterator);
    }

    /**
     * Get parser's name
     * 
     * @return The parser's name
     */
    public String getParserName() {
        return name;
    }

    /**
     * Parse the input data via JDBC.
     * 
     * @param input
     *            the InputSource, not used by this parser
     */
    public void parse(InputSource input) throws IOException, ParserException {

        // Only an InputHandler consumer is supported; for any other handler the method returns
        // without opening a connection or reading anything.
        if (this.contentHandler instanceof InputHandler == false) {
            return;
        }

        try {
            // init the query state
            initStatement();

            // Reset before reading so the empty-result log below reflects this run only.
            noRecord = true;

            // parse and set to content handler
            parse();

            // finish parsing . In the endDocument method , all the result
            // XML document will be build
            this.contentHandler.endDocument();

            // An empty result is not an error; it is only logged at info level with the query
            // text, after endDocument has still been sent.
            if (noRecord
                    && LoggerFactory.getLogger() != null
                    && LoggerFactory.getLogger().isInfoEnabled() 
                    && query != null 
                    && query.length() > 0) {
                LoggerFactory.getLogger().info(
                        MsgHelper.getLogMsg(JDBC_RESULTSET_EMPTY_ERROR_KEY2,
                                new String[] { query }));
            }
            
            // Release database link
            if (connection != null) {
                // Released here and nulled so cleanUp in the finally block does not release the
                // same connection a second time.
                ConnectionManager.releaseConnection(dbConnector, connection);
                connection = null;
            }
        } catch (ClassNotFoundException cnfe) {
            // Each checked failure is wrapped in a ParserException; ParserException itself from
            // parse() passes through unchanged.
            throw new ParserException("ERROR", cnfe);
        } catch (SQLException se) {
            throw new ParserException("ERROR", se);
        } catch (TransformException te) {
            throw new ParserException("ERROR", te);
        } catch (SAXException saxe) {
            throw new ParserException("ERROR", saxe);
        } finally {
            // Runs on success and on failure, closing the result set and statement.
            cleanUp();
        }
    }

    /**
     * Reads rows and emits output for the current mode. In iterator mode it stops as soon as one
     * complete element is ready, so each hasNext call reads only as far as needed and the
     * remaining rows stay in the open result set.
     */
    public void parse() throws ClassNotFoundException, SQLException,
            TransformException, ParserException, SAXException {

        // Branches,both hierarchical structure and flat structure.
        if (isHierarchy) {
            String tempValue = null;
            // The last block has no following block start, so its columns run to columnCount.
            int lastParent = parentSize - 1;

            // start reading sql result
            while (resultSet.next()) {

                if (noRecord) {
                    noRecord = false;
                }
                
                // Blocks are visited in index order, which is the template's depth-first order, so
                // a parent is checked before its descendants; when a parent is flushed, the
                // descendant blocks still hold the previous row's values and are written with it.
                for (int i = 0; i < parentSize; i++) {
                    // Block i owns the columns from parentsPos[i] up to the next block's first
                    // column; with positions {0, 2, 4} and 5 columns, block 1 owns columns 2 and
                    // 3.
                    int firstColumn = parentsPos[i];
                    int lastColumn;
                    if (i == lastParent) {
                        lastColumn = columnCount;
                    } else {
                        lastColumn = parentsPos[i + 1];
                    }
                    // A set flag means the block's earlier data was already written (or nothing
                    // was loaded yet, as on the first row), so this row's values are just loaded
                    // without comparing.
                    if (writtenFlags[i]) {
                        for (int k = firstColumn; k < lastColumn; k++) {
                            values[k] = resultSet.getString(k + 1);
                        }
                    } else {
                        int[] keys = primaryKeys[i];
                        if (keys != null) {// Has primary key
                            int keySize = keys.length;
                            for (int j = 0; j < keySize; j++) {
                                // Only the key columns are fetched first; when they equal the held
                                // values the block counts as the same record and its other columns
                                // for this row are not read.
                                tempValues[keys[j]] = resultSet.getString(keys[j] + 1);
                            }
                            if (!compareKeys(tempValues, values, keys)) {
                                // Flushes the block built from the previous row before its values
                                // are overwritten.
                                writeOutBlock(i);
                                for (int k = firstColumn; k < lastColumn; k++) {
                                // A null entry means the column was not fetched in this row, so
                                // non-key columns are read now and key columns reuse the fetched
                                // value.
                                if (tempValues[k] == null) {
                                    values[k] = resultSet.getString(k + 1);
                                } else {
                                    values[k] = tempValues[k];
                                }
                                }
                            }
                        } else {// Has no primary key
                            // Without keys, every column of the block is compared; the first
                            // difference flushes the block, which sets writtenFlags[i], so the
                            // later columns in this loop are only stored.
                            for (int j = firstColumn; j < lastColumn; j++) {
                                tempValue = resultSet.getString(j + 1);
                                if (writtenFlags[i]) {
                                    tempValues[j] = tempValue;
                                } else {
                                    tempValues[j] = tempValue;
                                    if (!compares(tempValues[j], values[j])) {
                                        writeOutBlock(i);
                                    }
                                }
                                values[j] = tempValue;
                            }
                        }
                    }
                    // The block now holds data from this row that has not been written yet.
                    writtenFlags[i] = false;
                }
                
                // Clean up tempValues
                Arrays.fill(tempValues, null);

                // A finished root element lands in blocks[0] when block 0's keys change; the
                // current row's values stay loaded and are compared again on the next call.
                if (isIterator) {
                    if (blocks[0].size() > 0) {
                        rootElement = (Element) blocks[0].remove(0);
                        break;
                    }
                }
            }

            if (!noRecord) {
                if (!isIterator) {
                    // After the last row, the root block still holds unwritten data, so it is
                    // flushed here; in iterator mode hasNext does this instead.
                    writeOutBlock(0);
                }
            }
        } else {
            while (resultSet.next()) {

                if (noRecord) {
                    noRecord = false;
                }

                // Flat mode has no merging: every row is written on its own.
                writeOutFlatStructure();

                if (isIterator) {
                    break;
                }
            }
        }
    }

    /**
     * Walks the template tree iteratively, depth first, giving each element with children a block
     * number in visiting order and each childless element the next column index. Example: root R
     * with leaves a, b, child A (leaves c, d), then child B (leaf e) gives blocks R=0, A=1, B=2
     * with first columns 0, 2, 4; A becomes R's first child block, and B is chained after A as A's
     * next sibling and flagged MULTIPLE_OPEN.
     */
    public void initStructure() {
        Element currentEle = inputStructure;
        java.util.List children;
        Element child;
        Element tempParent;
        int parentIndex = 0; // The order of parent node
        int index = 0; // The order of children
        int parentPos = 0; // The position of a parent
        int childPos = 0; // The position of a child
        int parent = 0; // The parent
        int keyIndex = 0; // The key's index
        boolean firstBlock = true;
        
        // At most one block per column is assumed, so the temporary arrays are sized by
        // columnCount and trimmed to parentSize afterwards.
        final int size = columnCount;
        String[] tempParentsNames = new String[size];
        int[] tempParentsPos = new int[size];
        int[][] tempParentsInfo = new int[size][6];
        int[][] tempPrimaryKeys = new int[size][];
        // Row 0 is the root block: no parent and no links yet; other rows are filled when their
        // element is entered.
        Arrays.fill(tempParentsInfo[0], NODE_NULL);
        String temp;
        while (currentEle != null) {
            children = currentEle.getChildren();
            int len = children.size();
            // The parent status
            if (childPos == 0) {
                tempParentsNames[parentIndex] = currentEle.getName();
                tempParentsPos[parentIndex] = index;
                // Sized by the child count, which bounds the number of key columns; unused entries
                // stay NODE_NULL and are trimmed by shortenIntArray.
                tempPrimaryKeys[parentIndex] = new int[len];
                keyIndex = 0;
                Arrays.fill(tempPrimaryKeys[parentIndex], NODE_NULL);
                firstBlock = true;
            }
            while (childPos < len) {
                child = (Element) children.get(childPos);
                List grandChild = child.getChildren();
                int grandSize = grandChild.size();
                if (grandSize == 0) {
                    columnNames[index] = child.getName();
                    // Set the primary key
                    temp = child.getAttributeValue("primaryKey",
                            Template.getTemplateNS());
                    // A leaf is a key column when its template-namespace attribute primaryKey is
                    // "true" in any letter case.
                    if (temp != null && temp.equalsIgnoreCase("TRUE")) {
                        tempPrimaryKeys[parentIndex][keyIndex] = index;
                        ++keyIndex;
                    }
                    ++index;
                    ++childPos;
                } else {
                    // Have children, go deep level
                    currentEle = child;
                    parentPos = childPos;
                    childPos = 0;
                    parentIndex++;
                    // The new block starts with no parent, children, siblings, built nodes or
                    // multiple flag, then records its parent.
                    Arrays.fill(tempParentsInfo[parentIndex], NODE_NULL);
                    tempParentsInfo[parentIndex][0] = parent;
                    // Add this node to its parent
                    if (firstBlock) {
                        tempParentsInfo[parent][1] = parentIndex;
                    } else {
                        int nextChild = tempParentsInfo[parent][1];
                        int lastChild = nextChild;
                        tempParentsInfo[parentIndex][5] = MULTIPLE_OPEN;
                        while (nextChild != NODE_NULL) {
                            lastChild = nextChild;
                            nextChild = tempParentsInfo[nextChild][2];
                        }
                        tempParentsInfo[lastChild][2] = parentIndex;
                    }

                    parent = parentIndex;
                    break;
                }
            }
            // All children handled: climb to the parent and resume after this child, unless the
            // root is finished.
            if (childPos == len) {// End of current parent, go back level
                if (currentEle == inputStructure) {
                    break;
                }
                tempParent = currentEle;
                currentEle = tempParent.getParentElement();
                // The parent of parent
                parent = tempParentsInfo[parent][0];
                List siblings = currentEle.getChildren();
                parentPos = siblings.indexOf(tempParent);
                // Returning to a parent means it already has a child block, so further child
                // blocks there are appended as multiple blocks.
                firstBlock = false;
                childPos = parentPos + 1;// Move to next sibling
            }
        }

        // Initialize
        parentSize = parentIndex + 1;
        parentsNames = new String[parentSize];
        parentsPos = new int[parentSize];
        parentsInfo = new int[parentSize][];
        primaryKeys = new int[parentSize][];
        writtenFlags = new boolean[parentSize];
        // All true, so the first row loads every block without comparing against empty values.
        Arrays.fill(writtenFlags, true);
        for (int i = 0; i < parentSize; i++) {
            parentsNames[i] = tempParentsNames[i];
            parentsPos[i] = tempParentsPos[i];
            parentsInfo[i] = tempParentsInfo[i];
            primaryKeys[i] = shortenIntArray(tempPrimaryKeys[i]);
            // Multiple-table blocks get a KeysPool that tracks the key values already written
            // under the current parent.
            if (parentsInfo[i][5] != NODE_NULL) {
                if (keysPool == null) {
                    keysPool = new KeysPool[parentSize];
                }
                // Without declared keys, every column of the block acts as its key; for block 2
                // covering column 4 only, the keys become {4}.
                if (primaryKeys[i] == null) {
                    int firstColumn = parentsPos[i];
                    int lastColumn;
                    if (i == parentSize - 1) {
                        lastColumn = columnCount;
                    } else {
                        // tempParentsPos is used because parentsPos[i + 1] is not copied yet at
                        // this point in the loop.
                        lastColumn = tempParentsPos[i + 1];
                    }
                    int[] newPrimaryKeys = new int[lastColumn - firstColumn];
                    for (int j = firstColumn; j < lastColumn; j++) {
                        newPrimaryKeys[j - firstColumn] = j;
                    }
                    primaryKeys[i] = newPrimaryKeys;
                }
                keysPool[i] = new KeysPool(primaryKeys[i].length);
            }
        }

    }

    /**
     * Prints the six parentsInfo fields of one block to standard output.
     */
    public static void printPInfo(int[] parentsInfo) {
        System.out.println(" its parents " + parentsInfo[0]
                + " its firstChildBlock is :" + parentsInfo[1]
                + " its next sibling block is :" + parentsInfo[2]
                + " its first built block is :" + parentsInfo[3]
                + " its last built block is :" + parentsInfo[4]
                + " the multiple table flag is :" + parentsInfo[5]);
    }

    public void printParentsInfo() {
        for (int i = 0; i < parentSize; i++) {
            printPInfo(parentsInfo[i]);
        }
    }

    /**
     * Compare the primary keys.
     */
    public static final boolean compareKeys(String[] tempValues,
            String[] values, int[] keys) {
        // True only when every key column holds equal values in both arrays; an empty keys array
        // yields true.
        int size = keys.length;
        for (int i = 0; i < size; i++) {
            int index = keys[i];
            if (!compares(tempValues[index], values[index])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compare two String
     */
    public static final boolean compares(String newValue, String oldValue) {
        // Null-aware equality: two nulls are equal, a null and a non-null value are not.
        boolean ret = false;
        if (newValue == null) {
            if (oldValue == null) {
                ret = true;
            }
        } else {
            ret = newValue.equals(oldValue);
        }
        return ret;
    }

    /**
     * Write out element information.
     */
    public final void writeOutBlock(int currentBlock) throws SAXException {
        // In iterator mode the block becomes a JDOM element; otherwise it is built into the node
        // store, and only the root case actually sends SAX events.
        if (isIterator) {
            writeOutElement(currentBlock);
        } else {
            // Flushing the root writes the whole pending document: the root's own columns, then
            // each child block's stored nodes.
            if (currentBlock == 0) {// Both output root and all of it's children.
                // output root
                String rootName = parentsNames[0];
                contentHandler.startElement("", rootName, rootName, null);

                // output direct leaf(column)
                int nextFirstLeaf = (parentSize > 1) ? parentsPos[1] : columnCount;
                for (int i = 0; i < nextFirstLeaf; i++) {
                    contentHandler.startElement("", columnNames[i],
                            columnNames[i], null);
                    String value = null;
                    int length = 0;
                    // Null or empty values produce an empty element with no characters event.
                    if ((value = values[i]) != null && (length = value.length()) > 0) {
                        contentHandler.characters(value.toCharArray(), 0, length);
                    }
                    contentHandler.endElement("", columnNames[i], columnNames[i]);
                }

                // output all of it's children
                int nextBlock = parentsInfo[0][1];
                while (nextBlock != NODE_NULL) {
                    // Builds the child block's current values into its node chain, after any nodes
                    // stored from earlier flushes.
                    writeOutBlock(nextBlock);
                    // Replays the whole chain of nodes stored for this child block as SAX events.
                    writeNode(parentsInfo[nextBlock][3]);
                    // The chain was written, so its links are cleared, the multiple flag reopened
                    // and the seen keys dropped for the next root element.
                    parentsInfo[nextBlock][4] = NODE_NULL;
                    parentsInfo[nextBlock][3] = NODE_NULL;
                    if (parentsInfo[nextBlock][5] != NODE_NULL) {
                        parentsInfo[nextBlock][5] = MULTIPLE_OPEN;
                        keysPool[nextBlock].removeAllElements();
                    }
                    nextBlock = parentsInfo[nextBlock][2];
                }
                // Output root end.
                contentHandler.endElement("", rootName, rootName);

                // Rebuild all string buffers and nodes
                this.valueBuffer = new FastStringBuffer();
                this.nodes.reset();
                this.writtenFlags[0] = true;
            } else {
                // Rebuild block info When ready to finish junction
                if (parentsInfo[currentBlock][5] == NODE_NULL) {
                    writeOutChildBlock(currentBlock);
                } else if (parentsInfo[currentBlock][5] == MULTIPLE_OPEN) {
                    if (keysPool[currentBlock].isNewKeys(
                            primaryKeys[currentBlock], values)) {
                        writeOutChildBlock(currentBlock);
                    } else {
                        parentsInfo[currentBlock][5] = MULTIPLE_CLOSE;
                    }
                }
                // Clear the built links
                cleanBuiltLink(currentBlock);
            }
        }
    }

    /**
     * Rebuild information of child element.
     * Node slot words: 0 = type | name index << 16, 1 = parent,
     * 2 = first child, 3 = next sibling.
     */
    public void writeOutChildBlock(int currentBlock) throws SAXException {
        // Builds nodes for the block and its descendant blocks by walking the block tree depth
        // first through parentsInfo, without recursion. previousNode is the last node at the
        // current sibling level, so each new block node is linked after its parent's last leaf or
        // after the previous sibling block's nodes.
        int nextNode;
        int previousNode = NODE_NULL; // Previous sibling node number
        boolean firstTime = true;
        final int top = currentBlock;

        // Add all the child nodes belonging to the block node to nodes.
        while (NODE_NULL != currentBlock) {
            nextNode = NODE_NULL;
            int multFlag = parentsInfo[currentBlock][5];
            // firstTime is true when a block is entered and false when the walk climbs back into
            // it, in which case nothing is built again.
            if (firstTime) {
                if (multFlag == NODE_NULL || multFlag == MULTIPLE_OPEN) {
                    // Build parent node
                    int w0 = PARENT_NODE | (currentBlock << 16);
                    int w1 = NODE_NULL;
                    int w2 = NODE_NULL;
                    int w3 = NODE_NULL;
                    int ourslot = this.nodes.appendSlot(w0, w1, w2, w3);

                    // Only the top block has no previous node: its new node is appended to the
                    // block's own chain of built nodes, leaving the parent link empty until a
                    // parent block splices the chain in.
                    if (previousNode == NODE_NULL) {// first child
                        if (parentsInfo[currentBlock][3] == NODE_NULL) {
                            parentsInfo[currentBlock][3] = ourslot;
                        } else {
                            this.nodes.writeEntry(parentsInfo[currentBlock][4],
                                    3, ourslot);
                        }
                    } else {// have sibling
                        if (parentsInfo[currentBlock][3] == NODE_NULL) {// first
                            // built
                            this.nodes.writeEntry(previousNode,
                                    3, ourslot);
                            parentsInfo[currentBlock][3] = ourslot;
                        } else {// adding new blocks
                            // Nodes stored for this block from earlier rows are spliced in between
                            // previousNode and the new node, keeping row order.
                            this.nodes.writeEntry(previousNode,
                                    3,
                                    parentsInfo[currentBlock][3]);
                            this.nodes.writeEntry(
                                    parentsInfo[currentBlock][4],
                                    3, ourslot);
                        }
                        // Only the last node of a chain needs the parent link, since writeNode
                        // climbs from the last sibling.
                        this.nodes.writeEntry(ourslot, 1,
                                this.nodes.readEntry(previousNode, 1));
                    }
                    // Remember the last built node of this block
                    parentsInfo[currentBlock][4] = ourslot;

                    // The block's own columns end where the next block's columns start.
                    int nextFirstLeaf = ((currentBlock + 1) < parentSize) ? parentsPos[currentBlock + 1]
                            : columnCount;
                    int currentFirstLeaf = parentsPos[currentBlock];

                    // Build the direct leaf node of the parent node
                    for (int i = currentFirstLeaf; i < nextFirstLeaf; i++) {

                        // write column type , column order and parent node
                        // order to w0 word
                        int leaf0 = LEAF_NODE | (i << 16);
                        int leaf1 = ourslot;
                        int leaf2 = NODE_NULL;
                        int leaf3 = NODE_NULL;

                        // Write the value to valueBuffer and send start writing
                        // position to the node
                        String value = values[i];
                        int length = 0;
                        if (value != null && (length = value.length()) > 0) {
                            // The text goes into the shared buffer and a text node records its
                            // offset and length; "abc" appended when the buffer holds 10 chars
                            // gives text slot (TEXT_NODE, 10, 3, NODE_NULL).
                            int bufPos = this.valueBuffer.size();
                            this.valueBuffer.append(value); // store to
                            // value buffer

                            int text0 = TEXT_NODE;
                            int text1 = bufPos;
                            int text2 = length;
                            int text3 = NODE_NULL;

                            leaf2 = this.nodes.appendSlot(text0, text1, text2,
                                    text3);
                        }
                        int leafSlot = this.nodes.appendSlot(leaf0, leaf1,
                                leaf2, leaf3);
                        // The first leaf becomes the parent node's first child; later leaves
                        // follow their previous sibling.
                        if (i == currentFirstLeaf) {
                            // link as first child of the parent node
                            this.nodes.writeEntry(ourslot, 2,
                                    leafSlot);
                        } else {
                            // link to the previous sibling leaf node
                            this.nodes.writeEntry(previousNode,
                                    3, leafSlot);
                        }

                        // After the leaves, previousNode is the last leaf, so the first child
                        // block is linked after it.
                        previousNode = leafSlot;

                    }

                    // Continue with the first child block, if any
                    nextNode = (int) parentsInfo[currentBlock][1];
                    if (nextNode != NODE_NULL) {
                        firstTime = true;
                    }
                } else {
                    // Closed multiple block: link the nodes built before
                    this.nodes.writeEntry(previousNode, 3,
                            parentsInfo[currentBlock][3]);
                    this.nodes.writeEntry(parentsInfo[currentBlock][4], 1,
                            this.nodes.readEntry(previousNode, 1));
                }
            }

            // Move to the next sibling block or back up to the parent
            while (NODE_NULL == nextNode && top != currentBlock) {
                nextNode = parentsInfo[currentBlock][2];
                if (NODE_NULL != nextNode) {
                    previousNode = parentsInfo[currentBlock][4];
                    firstTime = true;
                } else {
                    currentBlock = parentsInfo[currentBlock][0];
                    previousNode = parentsInfo[currentBlock][4];
                    if (NODE_NULL == currentBlock
                            || (NODE_NULL != top && top == currentBlock)) {
                        nextNode = NODE_NULL;
                        break;
                    }
                    firstTime = false;
                }
            }
            currentBlock = nextNode;
        }
    }

    /**
     * Move the junction information on the built structure
     */
    public void cleanBuiltLink(int parentBlock) {
        // Walks the descendant blocks of parentBlock depth first: blocks without children are
        // reset when reached, inner blocks when the walk climbs back through them, so each
        // descendant is reset once. Each reset clears the built-node links, marks the block
        // written and reopens a multiple block with an empty key pool, because a new parent record
        // starts.
        int nextNode;
        final int top = parentBlock;
        
        // The top block keeps its built nodes so its parent can still splice them in, but it is
        // marked written so the next row reloads it.
        writtenFlags[top] = true;
        while (NODE_NULL != parentBlock) {
            nextNode = parentsInfo[parentBlock][1];
            while (nextNode == NODE_NULL) {
                if (parentBlock != top) {// Top is not removed
                    parentsInfo[parentBlock][3] = NODE_NULL;
                    parentsInfo[parentBlock][4] = NODE_NULL;
                    writtenFlags[parentBlock] = true;
                    if (parentsInfo[parentBlock][5] != NODE_NULL) {
                        parentsInfo[parentBlock][5] = MULTIPLE_OPEN;
                        keysPool[parentBlock].removeAllElements();
                    }
                }
                if (top == parentBlock) {
                    break;
                }
                nextNode = parentsInfo[parentBlock][2];
                if (nextNode != NODE_NULL) {
                    break;
                }
                parentBlock = parentsInfo[parentBlock][0];
                if (parentBlock == top || parentBlock == NODE_NULL) {
                    break;
                }
            }
            parentBlock = nextNode;
        }
    }

    /**
     * Write node information to the output SAX document.
     */
    public void writeNode(int currentNode) throws SAXException {
        // Replays a node chain as SAX events, depth first: start tag on entering a node, text for
        // a leaf, descend into a parent node's first child, and on leaving write the end tag and
        // go to the next sibling, or climb through the parent link with firstTime false so only
        // the end tag is written. The walk ends at a node whose parent link is NODE_NULL.
        boolean firstTime = true;
        int nextNode;
        while (currentNode != NODE_NULL) {
            nextNode = NODE_NULL;
            this.nodes.readSlot(currentNode, slot);
            String name = null;
            // Word 0 packs type and name index; a parent node for block 3 holds 0 | (3 << 16).
            int type = slot[0] & 0xFFFF;
            int nameIndex = slot[0] >> 16;
            if (type == PARENT_NODE) {
                name = parentsNames[nameIndex];
            } else if (type == LEAF_NODE) {
                name = columnNames[nameIndex];
            }

            if (firstTime) {
                // Write start tag of this node
                contentHandler.startElement("", name, name, null);

                int textNode = NODE_NULL;
                // If this node has text information
                if (type == LEAF_NODE && (textNode = slot[2]) != NODE_NULL) {
                    this.nodes.readSlot(textNode, textSlot);
                    valueBuffer.sendSAXcharacters(contentHandler, textSlot[1],
                            textSlot[2]);
                }

                // A leaf's word 2 points at its text node, not a child element, so leaves never
                // descend.
                nextNode = (type == LEAF_NODE) ? NODE_NULL : slot[2];
                if (nextNode != NODE_NULL) {
                    firstTime = true;
                }
            }

            while (nextNode == NODE_NULL) {
                contentHandler.endElement(null, name, name);
                nextNode = slot[3];
                if (nextNode != NODE_NULL) {
                    firstTime = true;
                } else {
                    currentNode = slot[1];
                    if (NODE_NULL == currentNode) {
                        nextNode = NODE_NULL;
                        break;
                    }
                    firstTime = false;
                    nextNode = currentNode;
                }
            }
            currentNode = nextNode;
        }
    }

    /**
     * Print all the nodes & info
     */
    public void printNodes() {
        // Prints every slot of the node store with its type, name, links or text position, for
        // inspection.
        int size = this.nodes.slotsUsed();
        int[] slot = new int[4];
        String name = null;
        for (int i = 0; i <= size; i++) {
            this.nodes.readSlot(i, slot);
            int type = slot[0] & 0xFFFF;
            int nameIndex = slot[0] >> 16;
            switch (type) {
            case PARENT_NODE:
                name = parentsNames[nameIndex];
                break;
            case LEAF_NODE:
                name = columnNames[nameIndex];
                break;
            default:
                break;
            }
            if (type == TEXT_NODE) {
                System.out.println(" NO." + i + " node is a text node "
                        + " position :" + slot[1] + " length: " + slot[2]);
            } else if (type == PARENT_NODE) {
                System.out.println(" +++++NO." + i + " node is :" + name
                        + " parent is :" + slot[1] + " first child: " + slot[2]
                        + " next sibling: " + slot[3] + "++++");
            } else {
                System.out.println(" NO." + i + " node is :" + name
                        + " parent is :" + slot[1] + " first child: " + slot[2]
                        + " next sibling: " + slot[3]);
            }
        }
    }

    /**
     * Put the elements of the old array to the new array.
     * @param oldArray - The old array.
     * @return The new array.
     */
    public static final int[] shortenIntArray(int[] oldArray) {
        // Copies the entries before the first NODE_NULL; {3, 5, -1, -1} gives {3, 5}, and an array
        // starting with NODE_NULL or empty gives null, which parse treats as "no primary key".
        int[] newArray = null;
        int index = 0;
        final int size = oldArray.length;
        for (; index < size && oldArray[index] != NODE_NULL; index++)
            ;
        if (index > 0) {
            newArray = new int[index];
            System.arraycopy(oldArray, 0, newArray, 0, index);
        }
        return newArray;
    }

    public void setInputSource(InputSource source) throws ParserException {
        // Prepares iterator mode: runs the query and makes one list per block to collect built
        // elements between flushes.
        try {
            initStatement();
            blocks = new ArrayList[this.columnCount];
            for (int i = 0; i < this.columnCount; i++) {
                this.blocks[i] = new ArrayList();
            }
            // Resets the end and empty flags so hasNext starts a fresh pass.
            isEnd = false;
            noRecord = true;
        } catch (ClassNotFoundException cnfe) {
            throw new ParserException("ERROR", cnfe);
        } catch (SQLException se) {
            throw new ParserException("ERROR", se);
        } catch (TransformException te) {
            throw new ParserException("ERROR", te);
        }
    }

    /**
     * Let you know if have next component.
     * @return If have next component, return true, else return false.
     */
    public boolean hasNext() {
        boolean ret = false;
        if (this.resultSet == null) {
            return ret;
        }
        try {
            // Reads rows until one element is ready; in flat mode that is one row, in hierarchical
            // mode the row where the root keys change.
            this.parse();
            if (this.rootElement != null) {
                ret = true;
            } else if (!isEnd) {
                isEnd = true;
                if (isHierarchy && !noRecord) {
                    this.writeOutBlock(0);
                    if (this.blocks[0].size() > 0) {
                        this.rootElement = (Element) this.blocks[0].remove(0);
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure closes the database resources and is rethrown unchecked, since hasNext
            // declares no exceptions.
            e.printStackTrace();
            cleanUp();
            throw new RuntimeException(e);
        }

        // Resources are released as soon as the last element has been returned.
        if (!ret && isEnd) {
            cleanUp();
        }
        return ret;
    }

    /**
     * Return the result from method hasNext();
     */
    public Object next() {
        // Hands out the element found by hasNext and clears it, so the next hasNext reads further.
        Element ret = this.rootElement;
        this.rootElement = null;
        return ret;
    }

    /**
     * Inits the statement object and execute the query
     * 
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws TransformException
     * @throws ParserException
     */
    private final void initStatement() throws ClassNotFoundException,
            SQLException, TransformException, ParserException {

        // Get all the information from properties.
        this.dbConnector = (DBConnector) this
                .getProperty(TemplateConstant.CONFIGURATION_PROPERTY_NAMES[0]
                        .toUpperCase());
        // Property names are looked up in upper case; placeholders in the configured query are
        // resolved before use.
        this.query = (String) this.getProperty("query".toUpperCase());
        this.query = resolveQuery(this.query);
        String hierarchy = (String) this.getProperty("multipleTables"
                .toUpperCase());
        this.inputStructure = (Element) this
                .getProperty("INPUT_STRUCTURE");

        // multipleTables "true" selects hierarchical mode; "false" uses the table property as the
        // flat wrapper name; any other value keeps the current mode and wrapper.
        if ("true".equals(hierarchy)) {
            this.isHierarchy = true;
        } else if ("false".equals(hierarchy)) {
            this.WRAPPER = this.getProperty("table".toUpperCase()).toString();
        }

        // Get the table name and the column name case
        String table = (String) this.getProperty("table".toUpperCase());
        String columnNameCase = (String) this.getProperty("columnNameCase"
                .toUpperCase());

        // Create the query
        if (query == null) {
            // Without a configured query the whole table is read; the table name also becomes the
            // wrapper when a template structure is set.
            query = "select * from " + table;

            if (inputStructure != null) {
                WRAPPER = table;
            }
        }

        // Load the driver and connect to the db
        this.connection = ConnectionManager.getConnection(dbConnector);
        this.statement = connection.createStatement();

        // Reaching the else branch means the configured query resolved to an empty string.
        if (query != null && query.length() > 0) {
            this.resultSet = statement.executeQuery(query);
            this.metaData = resultSet.getMetaData();
            this.columnCount = metaData.getColumnCount();
            // In hierarchical mode initStructure fills columnNames from the template, so after the
            // first call the array is kept rather than reallocated.
            if (!isHierarchy || !initStructure) {
                this.columnNames = new String[columnCount];
            }

            if (isHierarchy) {
                // The template is analysed only once per parser; later calls reuse the block
                // layout and arrays.
                if (!initStructure) {
                    initStructure = true;
                    this.initStructure();
                    this.values = new String[columnCount];
                    this.tempValues = new String[columnCount];
                }
            } else {
                // Get the metadata values and set the columnNames and the
                // fields
                for (int i = 1; i <= this.columnCount; i++) {
                    // "upper" or "lower" (any letter case) changes the case of the driver's column
                    // names; any other value keeps them as returned.
                    if ("upper".equalsIgnoreCase(columnNameCase)) {
                        this.columnNames[i - 1] = this.metaData.getColumnName(i)
                                .toUpperCase();
                    } else if ("lower".equalsIgnoreCase(columnNameCase)) {
                        this.columnNames[i - 1] = this.metaData.getColumnName(i)
                                .toLowerCase();
                    } else {
                        this.columnNames[i - 1] = this.metaData.getColumnName(i);
                    }
                }
            }

        } else {
            throw new ParserException("ERROR", "402-0002", new String[] {
                    "Query", table });
        }
    }

    /**
     * Release connections and its resources
     */
    private final void cleanUp() {
        try {
            // Both closes share one try, and failures are only logged at info level.
            if (resultSet != null)
                resultSet.close();
            if (statement != null)
                statement.close();
        } catch (SQLException sqle) {
            if (LoggerFactory.getLogger() != null
                    && LoggerFactory.getLogger().isInfoEnabled()) {
                LoggerFactory.getLogger().info(sqle.toString());
            }
        }
        // Fields are nulled so a repeated call does nothing and hasNext sees no result set.
        resultSet = null;
        statement = null;
        try {
            if (connection != null)
                ConnectionManager.releaseConnection(dbConnector, connection);
        } catch (Exception e) {
            if (LoggerFactory.getLogger() != null
                    && LoggerFactory.getLogger().isInfoEnabled()) {
                LoggerFactory.getLogger().info(e.toString());
            }
        }
        connection = null;
    }

    /**
     * Form XML document elements
     */
    private void writeOutElement(final int currentBlock) {
        // JDOM counterpart of the SAX block writing: an ordinary block always gets an element, a
        // multiple block only when its key values are new, otherwise it is marked closed and
        // nothing is added.
        boolean toDO = false;
        if (parentsInfo[currentBlock][5] == NODE_NULL) {
            toDO = true;
        } else if (parentsInfo[currentBlock][5] == MULTIPLE_OPEN) {
            if (keysPool[currentBlock].isNewKeys(primaryKeys[currentBlock],
                    values)) {
                toDO = true;
            } else {
                parentsInfo[currentBlock][5] = MULTIPLE_CLOSE;
            }
        }
        if (toDO) {// Write out an element for this data,
            Element block = new Element(parentsNames[currentBlock]);
            int firstLeaf = parentsPos[currentBlock];
            int nextFirstLeaf = 0;
            if (currentBlock != parentSize - 1) {
                nextFirstLeaf = parentsPos[currentBlock + 1];
            } else {
                nextFirstLeaf = columnCount;
            }
            Element child = null;
            // One child element per column of the block; null or empty values give an empty
            // element.
            for (int i = firstLeaf; i < nextFirstLeaf; i++) {
                child = new Element(columnNames[i]);
                String value = null;
                int length = 0;
                if ((value = values[i]) != null && (length = value.length()) > 0) {
                    child.addContent(value);
                }
                block.addContent(child);
            }

            int nextBlock = parentsInfo[currentBlock][1];
            while (nextBlock != NODE_NULL) {
                // Builds the child block's current element into its list, then moves all elements
                // collected for it since the last parent flush into this element, in row order.
                writeOutElement(nextBlock);
                ArrayList children = blocks[nextBlock];
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    block.addContent((Element) children.get(i));
                }
                children.clear();
                // A new parent element starts, so the child's multiple flag is reopened and its
                // seen keys dropped.
                if (parentsInfo[nextBlock][5] != NODE_NULL) {
                    parentsInfo[nextBlock][5] = MULTIPLE_OPEN;
                    keysPool[nextBlock].removeAllElements();
                }
                nextBlock = parentsInfo[nextBlock][2];
            }
            // The element waits in its block's list until the parent block is written; block 0's
            // list holds finished root elements.
            this.blocks[currentBlock].add(block);
            cleanBuiltLink(currentBlock);
        }
    }

    /**
     * Write out element from flat structure query
     */
    private final void writeOutFlatStructure() throws SQLException,
            SAXException {
        String value;
        int type;
        byte[] bytes;

        // Iterator mode builds one JDOM element per row and reads every column as a string; SAX
        // mode handles binary columns separately.
        if (this.isIterator) {
            rootElement = new Element(WRAPPER);
            for (int i = 1; i <= columnCount; i++) {
                value = resultSet.getString(i);
                value = (value != null) ? value : EMPTY_STRING;
                Element child = new Element(columnNames[i - 1]);
                child.addContent(value);
                rootElement.addContent(child);
            }
        } else {
            contentHandler.startElement("", WRAPPER, WRAPPER, null);
            for (int i = 1; i <= columnCount; i++) {
                type = resultSet.getMetaData().getColumnType(i);
                // Binary column types are read as bytes and decoded with m_encode; ISO-8859-1 maps
                // each byte to one char, and a failed decode leaves the value empty.
                if (type == java.sql.Types.BLOB
                        || type == java.sql.Types.BINARY
                        || type == java.sql.Types.VARBINARY
                        || type == java.sql.Types.LONGVARBINARY) {

                    value = null;
                    bytes = resultSet.getBytes(i);
                    try {
                        if (bytes != null)
                            value = new String(bytes, m_encode);
                    } catch (Exception e) {
                        value = null;
                    }
                } else {
                    value = resultSet.getString(i);
                }
                // Nulls become empty text, so every column still produces an element with a
                // characters event.
                value = (value != null) ? value : EMPTY_STRING;
                contentHandler.startElement("", columnNames[i - 1],
                        columnNames[i - 1], null);
                contentHandler.characters(value.toCharArray(), 0, value
                        .length());
                contentHandler.endElement("", columnNames[i - 1],
                        columnNames[i - 1]);
            }
            contentHandler.endElement("", WRAPPER, WRAPPER);
        }
    }
    
    /**
     * Resolve the query defined in configuration file.
     */
    private String resolveQuery(final String query) {
        // A null query stays null so initStatement can fall back to reading the whole table.
        if (query == null) {
            return null;
        }        
        StringBuffer newQuery = new StringBuffer(query);
        int index;
        // Each ${key} is replaced by the value stored in variableMap under key; with id mapped to
        // "7", "where id=${id}" becomes "where id=7". The search restarts from the start of the
        // buffer each time, so inserted text is scanned again.
        while ((index = (newQuery.indexOf("${")))  > -1) {
            int lastIndex = newQuery.indexOf("}", index) + 1;
            String key = newQuery.substring(index, lastIndex);
            newQuery = newQuery.delete(index, lastIndex);
            key = key.substring(2, key.length() - 1);
            newQuery.insert(index, variableMap.get(key));
        }
        return newQuery.toString();
    }
}
