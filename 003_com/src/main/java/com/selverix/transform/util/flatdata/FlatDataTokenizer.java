package com.selverix.transform.util.flatdata;

import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

//******************************************************************************
/**
 * Tokenizer for flatfile data.<br>
 */
public class FlatDataTokenizer {

    //**************************************************************************
    // Protected Instance Fields
    //**************************************************************************
    protected PushbackReader input;
    protected FlatDataToken nextToken;
    protected FlatDataToken tokenFactory;
    protected char delimiter;
    protected char escape;
    protected char linefeed;
    protected StringBuffer history;
    protected int tokenCount;
    protected boolean keepHistory;
    protected boolean closed;
    private FlatDataToken peekedToken;
    //**************************************************************************
    // Class constructor
    //**************************************************************************	
    /**
     * Constructor for FlatDataTokenizer.
     */
    public FlatDataTokenizer(Reader reader, char delimiter, char escape, char linefeed, boolean validated) throws IOException {
        super();
        this.input = new PushbackReader(reader, 256);
        this.delimiter = delimiter;
        this.escape = escape;
        this.linefeed = linefeed;
        this.tokenFactory = new FlatDataToken(delimiter, escape, linefeed);
        this.tokenCount = 0;
        this.nextToken = readToken(true);
        this.keepHistory = validated;
        this.closed = false;
        if (keepHistory) {
            this.history = new StringBuffer(1024);
        }
    }


    //**************************************************************************
    // Protected Instance Methods
    //**************************************************************************	
    /**
     * Reads the next token; if consume is false, the token is kept so that
     * the next read returns it again.
     */
    protected FlatDataToken readToken(boolean consume) throws IOException {
        if (this.peekedToken != null) {
            FlatDataToken p = this.peekedToken;
            if (consume) {
                this.peekedToken = null;
            }
            return p;
        }
        StringBuffer buf = new StringBuffer(256);
        FlatDataToken token = null;
        int read = -1;
        char ch = '\u00ff';
        while (token == null && (read = this.input.read()) != -1) {
            ch = (char) read;
            if (ch != delimiter && ch != escape && ch != linefeed) {
                buf.append(ch);
            } else {
                int length = buf.length();
                if (length > 0) {
                    if (ch == '\n' && ch == linefeed) {
                        //drop a trailing \r in front of the \n linefeed.
                        if ('\r' == buf.charAt(length - 1)) {
                            buf.deleteCharAt(length - 1);
                            if (buf.length() == 0) {
                                token = tokenFactory.ofChar(ch);
                                break;
                            }
                        }
                    }
                    token = tokenFactory.ofWord(buf.toString());
                    this.input.unread(read);
                } else {
                    token = tokenFactory.ofChar(ch);
                }
            }
        }
        if (token == null) {
            if (buf.length() > 0) {
                token = tokenFactory.ofWord(buf.toString());
            } else {
                token = new FlatDataToken();
            }
        }
        if (!consume) {
            if (!token.isEof()) {
                this.peekedToken = token;
            }
        }
        return token;
    }

    public boolean hasNext() {
        if (this.nextToken.isEof()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the current token and reads ahead the following one.
     */
    public FlatDataToken next() throws IOException {
        FlatDataToken returnToken = this.nextToken;
        this.nextToken = this.readToken(true);
        if (this.keepHistory) {
            this.history.append(returnToken.getText());
        }
        return returnToken;
    }

    public void reset() {

    }

    public FlatDataToken getToken() {
        return this.nextToken;
    }

    /**
     * Reads the token after the current one without consuming it.
     */
    public FlatDataToken peekToken() throws IOException {
        FlatDataToken returnToken = this.readToken(false);
        return returnToken;
    }

    public void clearHistory() {
        if (this.keepHistory) {
            this.history.delete(0, this.history.length());
        }
    }

    /**
     * Counts the call and returns the text consumed since the last clear,
     * or an empty string if no history is kept.
     */
    public String getHistory() {
        this.tokenCount++;
        if (this.keepHistory) {
            return history.toString();
        } else {
            return "";
        }
    }

    public int getTokenCount() {
        return this.tokenCount;
    }

    public void close() throws IOException {
        this.input.close();
        this.closed = true;
    }

    public boolean isClosed() {
        return this.closed;
    }

	public static void main(String[] args) throws Exception {
		FlatDataTokenizer scanner = new FlatDataTokenizer(new FileReader(args[0]), '\u0000', '"', '\n', false);
		while (scanner.hasNext()) {
			System.out.println("Get--"+scanner.getToken());
			System.out.println("Peek--"+scanner.peekToken());
			System.out.println("Next--"+scanner.next());
			System.out.println();
		}
	}

}
