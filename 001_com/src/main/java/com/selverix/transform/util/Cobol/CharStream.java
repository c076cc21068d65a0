package com.selverix.transform.util.Cobol;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * CharStream processes sequential characters from a <CODE>Reader</CODE>, keeping track of each of their line and column numbers.
 * The characters are kept in an internal buffer.
 * <br>
 * Additionally, methods <CODE>getImage</CODE>, <CODE>getBeginLine</CODE>, <CODE>getBeginColumn</CODE>, <CODE>getEndLine</CODE> and <CODE>getEndColumn</CODE>
 * can be used to return character fragments and associated line/column information.
 */
 
public class CharStream {

    public static final boolean staticFlag = false;

    int bufferSize;

    /**
     * End of the region that the next read may fill. It is set below bufferSize when a refill
     * after wrapping has to stop short of the current token.
     */
    int available;

    /**
     * Buffer index of the current token's first character. It is -1 while beginToken reads,
     * meaning no token needs protecting.
     */
    int tokenBegin;

    /**
     * Buffer position of the character read last.
     */
    public int bufferPos;

    protected int bufferLine[];
    protected int bufferColumn[];
    protected int column;
    protected int line;
    protected boolean prevCharIsCR;
    protected boolean prevCharIsLF;
    protected Reader inputReader;
    protected char buffer[];
    /**
     * One past the last character read from the reader into the buffer.
     */
    protected int maxNextCharInd;
    /**
     * Count of backed-up characters that readChar returns again before reading new input.
     */
    protected int inBuf;

    /**
     * Grows all three arrays by 2048 and moves the current token to index 0. With wrapAround the
     * token runs past the end of the buffer. For example, with a size of 4096, tokenBegin 4000 and
     * bufferPos 50, indices 4000..4095 land at 0..95 and 0..49 land at 96..145, and bufferPos
     * becomes 146.
     */
    protected void expandBuffer(boolean wrapAround) {
        char[] newbuffer = new char[bufferSize + 2048];
        int[] newbufline = new int[bufferSize + 2048];
        int[] newbufcolumn = new int[bufferSize + 2048];
        try {
            if(wrapAround) {
                System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
                System.arraycopy(buffer, 0, newbuffer, bufferSize - tokenBegin, bufferPos);
                buffer = newbuffer;

                System.arraycopy(bufferLine, tokenBegin, newbufline, 0, bufferSize - tokenBegin);
                System.arraycopy(bufferLine, 0, newbufline, bufferSize - tokenBegin, bufferPos);
                bufferLine = newbufline;

                System.arraycopy(bufferColumn, tokenBegin, newbufcolumn, 0, bufferSize - tokenBegin);
                System.arraycopy(bufferColumn, 0, newbufcolumn, bufferSize - tokenBegin, bufferPos);
                bufferColumn = newbufcolumn;

                maxNextCharInd = bufferPos += bufferSize - tokenBegin;
            } else {
                System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
                buffer = newbuffer;

                System.arraycopy(bufferLine, tokenBegin, newbufline, 0, bufferSize - tokenBegin);
                bufferLine = newbufline;

                System.arraycopy(bufferColumn, tokenBegin, newbufcolumn, 0, bufferSize - tokenBegin);
                bufferColumn = newbufcolumn;

                maxNextCharInd = bufferPos -= tokenBegin;
            }
        }   catch(Throwable t) {
            throw new Error(t.getMessage());
        }

        bufferSize += 2048;
        available = bufferSize;
        tokenBegin = 0;
    }

    /**
     * Called when bufferPos reaches maxNextCharInd. Before reading, it picks a region that cannot
     * overwrite the current token.
     */
    protected void fillBuffer() throws IOException {
        if(maxNextCharInd == available) {
            if(available == bufferSize) {
                // More than 2048 free slots lie before the token, so reading wraps to the start
                // and stops at tokenBegin.
                if(tokenBegin > 2048) {
                    maxNextCharInd = 0;
                    bufferPos = 0;
                    available = tokenBegin;
                } else if(tokenBegin < 0) {
                    maxNextCharInd = 0;
                    bufferPos = 0;
                } else
                    expandBuffer(false);
            } else
            if(available > tokenBegin)
                available = bufferSize;
            else
            if(tokenBegin - available < 2048)
                expandBuffer(true);
            else
                available = tokenBegin;
        }
        // End of input closes the reader and is reported as an IOException.
        try {
            int i;
            if((i = inputReader.read(buffer, maxNextCharInd, available - maxNextCharInd)) == -1) {
                inputReader.close();
                throw new IOException();
            } else
                maxNextCharInd += i;
            return;
        } catch(IOException e) {
            // This undoes readChar's increment, and backup(0) wraps a resulting -1 to bufferSize -
            // 1. At EOF inside beginToken, tokenBegin is pointed at that slot so the token
            // accessors index a valid entry.
            bufferPos--;
            backup(0);
            if(tokenBegin == -1)
                tokenBegin = bufferPos;
            throw e;
        }
    }

    /**
     * Starts a new token: reads the next character and marks its position as the beginning of the token.
     *
     * @return the first character of the token
     *
     * @exception IOException from underlying <CODE>Reader</CODE>
     */

    public char beginToken() throws IOException {
        // While tokenBegin is -1, fillBuffer may reuse the whole buffer, because no earlier token
        // needs to be kept.
        tokenBegin = -1;
        char c = readChar();
        tokenBegin = bufferPos;
        return c;
    }

    /**
     * The line number advances on the character after a terminator, so the CR or LF itself stays
     * on its own line. CR LF counts as a single break.
     */
    protected void updateLineColumn(char c) {
        column++;
        if(prevCharIsLF) {
            prevCharIsLF = false;
            int line = this.line;
            column = 1;
            this.line = line + 1;
        } else
        if(prevCharIsCR) {
            prevCharIsCR = false;
            if(c == '\n')
                prevCharIsLF = true;
            else {
                int line = this.line;
                column = 1;
                this.line = line + 1;
            }
        }
        switch(c) {
        case 13: // '\r'
            prevCharIsCR = true;
            break;

        case 10: // '\n'
            prevCharIsLF = true;
            break;

        case 9: // '\t'
            // Tabs advance to the next multiple of 8. If the previous character is at column 3,
            // the tab gets column 8 and the next character gets column 9.
            column--;
            column += 8 - (column & 7);
            break;
        }
        bufferLine[bufferPos] = line;
        bufferColumn[bufferPos] = column;
    }

    /**
     * Read a character, update buffer, along with line and column arrays, as well as {@link #bufferPos}.
     * Backed up characters are returned first, otherwise a new character is read from the buffer.
     * <CODE>bufferPos</CODE> then points at the newly read character.
     *
     * @return the next character
     *
     * @exception IOException from underlying <CODE>Reader</CODE>
     */

    public char readChar() throws IOException {
        // Backed-up characters already have their line and column recorded, so they skip
        // updateLineColumn.
        if(inBuf > 0) {
            inBuf--;
            if(++bufferPos == bufferSize)
                bufferPos = 0;
            return buffer[bufferPos];
        }
        if(++bufferPos >= maxNextCharInd)
            fillBuffer();
        char c = buffer[bufferPos];
        updateLineColumn(c);
        return c;
    }

    /**
     * Return <CODE>column</CODE> number of current char.
     *
     * @return the current buffer <CODE>column</CODE>.
     */

    public int getEndColumn() {
        return bufferColumn[bufferPos];
    }

    /**
     * Return <CODE>line</CODE> number of current char.
     *
     * @return the current buffer <CODE>line</CODE>.
     */

    public int getEndLine() {
        return bufferLine[bufferPos];
    }

    /**
     * Return <CODE>column</CODE> number of current char.
     *
     * @return the current buffer <CODE>column</CODE>.
     */

    public int getCurrentColumn() {
        return bufferColumn[bufferPos];
    }

    /**
     * Return <CODE>line</CODE> number of current char.
     *
     * @return the current buffer <CODE>line</CODE>.
     */

    public int getCurrentLine() {
        return bufferLine[bufferPos];
    }

    /**
     * Return <CODE>column</CODE> number of current token beginning.
     *
     * @return the buffer <CODE>column</CODE> number of current token beginning
     */

    public int getBeginColumn() {
        return bufferColumn[tokenBegin];
    }

    /**
     * Return <CODE>line</CODE> number of current token beginning.
     *
     * @return the buffer <CODE>line</CODE> number of current token beginning
     */

    public int getBeginLine() {
        return bufferLine[tokenBegin];
    }

    /**
     * Backs up the input stream by <CODE>amount</CODE> steps.
     * The backed up characters are returned again by the following reads.
     *
     * @param amount positive number of steps to backup.
     */

    public void backup(int amount) {
        inBuf += amount;
        // bufferPos wraps to the buffer end when it goes below zero. amount must not exceed the
        // characters still held in the buffer.
        if((bufferPos -= amount) < 0)
            bufferPos += bufferSize;
    }

    /**
     * Constructs from a {@link java.io.Reader} with line and column starting values and buffer size.
     *
     *
     * @param dstream source reader
     * @param startline starting line
     * @param startcolumn starting column
     * @param buffersize buffer size
     */

    public CharStream(Reader dstream, int startline, int startcolumn, int buffersize) {
        // Starting at -1 makes the first readChar land on index 0. The column starts one lower
        // because updateLineColumn increments it before recording.
        bufferPos = -1;
        column = 0;
        line = 1;
        prevCharIsCR = false;
        prevCharIsLF = false;
        maxNextCharInd = 0;
        inBuf = 0;
        inputReader = dstream;
        line = startline;
        column = startcolumn - 1;
        bufferSize = buffersize;
        available = buffersize;
        buffer = new char[buffersize];
        bufferLine = new int[buffersize];
        bufferColumn = new int[buffersize];
    }

    /**
     * Constructs from a {@link java.io.Reader} with line and column starting values (using a buffer size of 4096).
     *
     *
     * @param dstream source reader
     * @param startline starting line
     * @param startcolumn starting column
     */

    public CharStream(Reader dstream, int startline, int startcolumn) {
        this(dstream, startline, startcolumn, 4096);
    }

    /**
     * Constructs from a {@link java.io.Reader} (starting at line 1 of column 1 and 4K buffer size).
     *
     *
     * @param dstream source reader
     */

    public CharStream(Reader dstream) {
        this(dstream, 1, 1, 4096);
    }

    /**
     * Resets internal state with line/column value and buffer size.
     *
     *
     * @param dstream source reader
     * @param startline starting line
     * @param startcolumn starting column
     * @param buffersize buffer size
     */

    public void reInit(Reader dstream, int startline, int startcolumn, int buffersize) {
        inputReader = dstream;
        line = startline;
        column = startcolumn - 1;
        // The arrays are reallocated only when the size changes. Otherwise the old contents are
        // overwritten as new input is read.
        if(buffer == null || buffersize != buffer.length) {
            bufferSize = buffersize;
            available = buffersize;
            buffer = new char[buffersize];
            bufferLine = new int[buffersize];
            bufferColumn = new int[buffersize];
        }
        prevCharIsCR = false;
        prevCharIsLF = false;
        maxNextCharInd = 0;
        inBuf = 0;
        tokenBegin = 0;
        bufferPos = -1;
    }

    /**
     * Resets internal state with line/column value (using a buffer size of 4096).
     *
     *
     * @param dstream source reader
     * @param startline starting line
     * @param startcolumn starting column
     */

    public void reInit(Reader dstream, int startline, int startcolumn) {
        reInit(dstream, startline, startcolumn, 4096);
    }

    /**
     * Resets internal state (line/column starting at 1 and buffer size at 4K).
     *
     *
     * @param dstream source reader
     */

    public void reInit(Reader dstream) {
        reInit(dstream, 1, 1, 4096);
    }

    /**
     * Constructs from an {@link java.io.InputStream} with line and column starting values.
     * The platform default encoding is used; the buffer size is always 4096.
     *
     *
     * @param dstream source byte stream
     * @param startline starting line
     * @param startcolumn starting column
     * @param buffersize buffer size (not used)
     */

    public CharStream(InputStream dstream, int startline, int startcolumn, int buffersize) {
        this(new InputStreamReader(dstream), startline, startcolumn, 4096);
    }

    /**
     * Constructs from an {@link java.io.InputStream} with line and column starting values (using a buffer size of 4096).
     *
     *
     * @param dstream source byte stream
     * @param startline starting line
     * @param startcolumn starting column
     */

    public CharStream(InputStream dstream, int startline, int startcolumn) {
        this(dstream, startline, startcolumn, 4096);
    }

    /**
     * Constructs from an {@link java.io.InputStream} (starting at line 1 of column 1 and 4K buffer size).
     * @param dstream source byte stream
     */

    public CharStream(InputStream dstream) {
        this(dstream, 1, 1, 4096);
    }

    /**
     * Resets internal state with line/column value; the buffer size is always 4096.
     *
     *
     * @param dstream source byte stream
     * @param startline starting line
     * @param startcolumn starting column
     * @param buffersize buffer size (not used)
     */

    public void reInit(InputStream dstream, int startline, int startcolumn, int buffersize) {
        reInit(new InputStreamReader(dstream), startline, startcolumn, 4096);
    }

    /**
     * Resets internal state (line/column starting at 1 and buffer size at 4K)
     *
     *
     * @param dstream source byte stream
     */

    public void reInit(InputStream dstream) {
        reInit(dstream, 1, 1, 4096);
    }

    /**
     * Resets internal state with line/column value (using a buffer size of 4096).
     *
     *
     * @param dstream source byte stream
     * @param startline starting line
     * @param startcolumn starting column
     */

    public void reInit(InputStream dstream, int startline, int startcolumn) {
        reInit(dstream, startline, startcolumn, 4096);
    }

    /**
     * Returns the characters from <CODE>tokenBegin</CODE> (the beginning of the current token) up to the present position.
     *
     * @return the text of the current token.
     */

    public String getImage() {
        // The second branch handles a token that wraps around. With tokenBegin at 4094 and
        // bufferPos at 1 in a 4096 buffer, the image is slots 4094, 4095, 0 and 1.
        if(bufferPos >= tokenBegin)
            return new String(buffer, tokenBegin, bufferPos - tokenBegin + 1);
        else
            return (new StringBuffer()).append(new String(buffer, tokenBegin, bufferSize - tokenBegin)).append(new String(buffer, 0, bufferPos + 1)).toString();
    }

    /**
     * Returns the final <code>len</code> characters from current position.
     *
     *
     * @param len number of characters
     * @return the last <CODE>len</CODE> characters read.
     */

    public char[] getSuffix(int len) {
        char ret[] = new char[len];
        // len must not exceed the characters held in the buffer. If bufferPos + 1 is less than
        // len, the tail of the buffer supplies the first len - bufferPos - 1 characters.
        if(bufferPos + 1 >= len)
            System.arraycopy(buffer, bufferPos - len + 1, ret, 0, len);
        else {
            System.arraycopy(buffer, bufferSize - (len - bufferPos - 1), ret, 0, len - bufferPos - 1);
            System.arraycopy(buffer, 0, ret, len - bufferPos - 1, bufferPos + 1);
        }
        return ret;
    }

    /**
     * Releases the internal buffers; the underlying <CODE>Reader</CODE> is not closed.
     */

    public void close() {
        buffer = null;
        bufferLine = null;
        bufferColumn = null;
    }

    /**
     * Moves the current token to begin at the given line and column, renumbering the lines that follow.
     *
     * @param newLine new beginning line
     * @param newCol new beginning column
     */

    public void adjustBeginLineColumn(int newLine, int newCol) {
        // Characters on the token's first original line get newLine, and their columns are shifted
        // to start at newCol while keeping their gaps: columns 5, 6 and 8 become newCol, newCol +
        // 1 and newCol + 3. The count includes backed-up characters.
        int start = tokenBegin;
        int len;
        if(bufferPos >= tokenBegin)
            len = (bufferPos - tokenBegin) + inBuf + 1;
        else
            len = (bufferSize - tokenBegin) + bufferPos + 1 + inBuf;
        int i = 0;
        int j = 0;
        int k = 0;
        int nextColDiff = 0;
        int columnDiff = 0;
        for(; i < len; i++) {
            int i1 = bufferLine[j = start % bufferSize];
            int lines[] = bufferLine;
            start++;
            if(i1 != lines[k = start % bufferSize])
                break;
            bufferLine[j] = newLine;
            nextColDiff = (columnDiff + bufferColumn[k]) - bufferColumn[j];
            bufferColumn[j] = newCol + columnDiff;
            columnDiff = nextColDiff;
        }
        // After the first original line change, each later change in line number gives the next
        // new line number. Columns past that point are left as they were.
        if(i < len) {
            bufferLine[j] = newLine++;
            bufferColumn[j] = newCol + columnDiff;
            while(i++ < len)
                if(bufferLine[j = start % bufferSize] != bufferLine[++start % bufferSize])
                    bufferLine[j] = newLine++;
                else
                    bufferLine[j] = newLine;
        }
        // The stream's own position continues from the last slot rewritten.
        line = bufferLine[j];
        column = bufferColumn[j];
    }
}
