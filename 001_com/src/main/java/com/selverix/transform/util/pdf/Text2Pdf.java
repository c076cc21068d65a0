/*
 * Lays plain text out as PDF pages with iText in monospaced Courier. A constructor creates an
 * iText Document with the given left and top margins and zero right and bottom margins, binds a
 * PdfWriter to the output and opens it. appendText expands tabs and splits at newlines and, when
 * word wrap is on, at m_colMax columns, collecting each line in a Chunk through showText.
 * lineBreak adds that Chunk, counts rows and moves to a new page after m_rowMax rows. Font, colour
 * and line height are read once, on the first appendText, so their setters count only before that
 * call, and close must be called to finish the document.
 */
package com.selverix.transform.util.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

public class Text2Pdf
	{
	/**
	 * Rows written on a page before lineBreak moves to a new page.
	 */
	int           m_rowMax = 60;
	/**
	 * Line width in characters, used only when word wrap is on.
	 */
	int           m_colMax = 80;
	int           m_marginTop  = 40;
	int           m_marginLeft = 40;
	int           m_tabSpace = 8;
	int           m_fontSize = 10;
	int           m_lineHeight = 12;
	boolean       m_wordWrap = false;
	int[]         m_color = {0,0,0};
	/**
	 * Characters already on the current line, which is also the start column for tab expansion.
	 */
	int           m_colCount = 0;
	int           m_rowCount = 0;
	Document      m_document;
	Font          m_font;
	Chunk         m_currentChunk;
	PdfWriter      m_writer;
	Rectangle			m_pageSize = PageSize.LETTER;
	/**
	 * Page number this object expects the writer to be on; nextPage compares it with the writer so
	 * newPage runs once per page.
	 */
	int 					m_logicalPageNumber = 1;

    public Text2Pdf(OutputStream output) throws Exception
       {
       // Arguments are page size, left, right, top and bottom margins, so no space is reserved on
       // the right or bottom.
       m_document = new Document(m_pageSize, m_marginLeft, 0, m_marginTop, 0);
       m_writer = PdfWriter.getInstance(m_document, output);
       m_document.open();
       }

    public Text2Pdf(int marginLeft, int marginTop, OutputStream output) throws Exception
       {
       m_marginLeft = marginLeft;
       m_marginTop = marginTop;
       m_document = new Document(m_pageSize, m_marginLeft, 0, m_marginTop, 0);
       m_writer = PdfWriter.getInstance(m_document, output);
       // Document.compress is a static field, so this turns off stream compression for every iText
       // document written afterwards in the same JVM, not just this one.
       com.lowagie.text.Document.compress = false;
       m_document.open();
       }

    public Text2Pdf(Rectangle pageSize, int marginLeft, int marginTop, OutputStream output) throws Exception
       {
       m_pageSize = pageSize;
       m_marginLeft = marginLeft;
       m_marginTop = marginTop;
       m_document = new Document(m_pageSize, m_marginLeft, 0, m_marginTop, 0);
       m_writer = PdfWriter.getInstance(m_document, output);
       m_document.open();
       }

   public void setColumnCount(int n)
      {
      m_colMax = n;
      }
   public int getColumnCount()
      {
      return m_colMax;
      }
   public void setRowCount(int n)
      {
      m_rowMax = n;
      }
   public int getRowCount()
      {
      return m_rowMax;
      }
   public int getMarginTop() {
      return m_marginTop;
   }
    public int getMarginLeft() {
        return m_marginLeft;
    }


    public void setWordWrap(boolean tf) {
        m_wordWrap = tf;
    }

    public boolean getWordWrap() {
        return m_wordWrap;
    }


    public void setTabSpace( int n ){
        m_tabSpace = n;
    }

    public int getTabSpace() {
        return m_tabSpace;
    }


    public void setFontSize(int s) {
        m_fontSize = s;
    }

    public int getFontSize() {
        return m_fontSize;
    }


    public void setFontColor(int r, int g, int b) {
        m_color[0] = r;
        m_color[1] = g;
        m_color[2] = b;
    }
    public void setFontColor(Color color)
       {
       m_color[0] = color.getRed();
       m_color[1] = color.getGreen();
       m_color[2] = color.getBlue();
       }

    public void setLineHeight(int h) throws IOException {
        m_lineHeight = h;
    }

    public int getLineHeight() {
        return m_lineHeight;
    }


    /**
     * Closes the iText document so the PDF is completed; it comes after the last appendText.
     */
    public void close() throws Exception
       { m_document.close(); }
    private void nextPage() throws Exception
       {
       m_rowCount = 0;
       // newPage is only called while the writer is still on the page this object last counted,
       // which keeps the logical number and the writer in step.
       if(m_logicalPageNumber == m_writer.getCurrentPageNumber())
          { 
          m_document.newPage();
          m_logicalPageNumber++;
          }
       }
    private void init() throws Exception
       {
       if(m_font == null)
          {
          m_font = new Font(Font.COURIER, m_fontSize);
          m_font.setColor(m_color[0], m_color[1], m_color[2]);
          // An empty Phrase carrying the leading m_lineHeight; this is the only place the line
          // height is used.
          m_document.add(new Phrase(m_lineHeight)); 
          m_currentChunk = new Chunk();
          m_currentChunk.setFont(m_font);
          }
       }

    public void appendText(String text) throws Exception {
       init();
       if(m_rowCount > m_rowMax) {
          nextPage();
          }
        
        // Tabs are expanded from the current column so tab stops line up with text an earlier call
        // left on the line.
        if(text.indexOf('\t') >= 0) text = expandTab(text, m_colCount); 
        int j = 0;
        int t = text.length();
        for (int i = 0; i < t; i++) {
            if (text.charAt(i) == '\n') {
                showText(text.substring(j, i));
                lineBreak();
                for (;  text.charAt(i) == ' ';  i++) ;

                j = i + 1;
                // A carriage return right after the newline is skipped; for CRLF input showText
                // drops the trailing carriage return instead.
                if (i + 1 < t  &&  text.charAt(i + 1) == '\r') {
                    i++;
                    j++;
                }
            }
            else if (m_wordWrap &&  m_colCount + i - j + 1 > m_colMax) {
                // Reached when the pending segment j..i plus what is already on the line exceeds
                // m_colMax. Example with hello world, m_colMax 8 and an empty line: at i 8 the
                // test gives 9 > 8, the scans go back to the space at 5 and then to o at 4, i++
                // makes 5, hello is shown, the spaces are skipped and the next line starts at w.
                for (;  i > j  &&  text.charAt(i) != ' '  &&  text.charAt(i) != '-';  i--) ;

                for (;  i > j  &&  text.charAt(i) == ' ';  i--) ;
 
                // No space or hyphen was found on an empty line, so the word is cut hard at
                // exactly m_colMax characters from j; for example j 0 and m_colMax 80 give i 80.
                if (i <= j  &&  m_colCount == 0) {
                    for (i = m_colMax - m_colCount + j;  i < m_colMax  &&  text.charAt(i) != ' '  &&  text.charAt(i) != '-';  i++) ;
                } else {
                    i++;
                }
                showText(text.substring(j, i));
                lineBreak();
                for (;  i < t  &&  text.charAt(i) == ' ';  i++) ;
 
                j = i;
                // Steps back so the loop's increment lands on the first character of the new line.
                i--;
            }
        }

        if (j < t) {
            showText(text.substring(j, t));
        }
        // Every call ends its own line, so text ending in a newline, such as abc followed by a
        // newline, gives the abc row and then a blank row.
        lineBreak();
    }

    private void showText(String text)
       throws IOException
       {
       if(text.endsWith("\r"))
          {
          text = text.substring(0, text.length() - 1);
          }
          
       m_colCount += text.length();
       m_currentChunk.append(text);
       }
    private void lineBreak()
       throws Exception
       {
       m_rowCount += 1;
       
        // Width in points of the collected line in the chosen font.
        float chunkWidth = m_currentChunk.getWidthPoint();
        float docWidth = m_pageSize.getWidth() - m_marginLeft;
   
        // cut the line to what fits on the page when not wrapping
        if(!m_wordWrap && chunkWidth > docWidth)
        {
           String text = m_currentChunk.getContent();
           // Courier is monospaced, so the average is the exact width per character. Example: a
           // Letter page 612 wide, left margin 40 and 10pt Courier at 6 points per character give
           // 572 / 6, floored to 95 characters kept.
           float charWidth = chunkWidth/(float)text.length();
           int ind = (int)Math.floor(docWidth/charWidth);
           text = text.substring(0, ind);
           m_currentChunk = new Chunk(text, m_font);
        }
       
        
       m_document.add(m_currentChunk);
       
       // Once the page's row quota is reached, a new page takes the place of the newline.
       if(m_rowCount >= m_rowMax)
          {
          nextPage();
          }
       else
          {
          m_document.add( Chunk.NEWLINE );
          }

       // A fresh Chunk with the same font starts the next line, and the column count goes back to
       // 0.
       m_currentChunk = new Chunk();
       m_currentChunk.setFont(m_font);
       
       
       m_colCount = 0; 
       }
    // replaces tabs with spaces up to the next multiple of m_tabSpace columns
    private String expandTab(String text, int init) {
        StringBuffer buf = new StringBuffer(text);
        int i = 0;
        // j is the column; it starts at init and is reset by each newline. Example: with tab space
        // 8, a tab at column 3 becomes 5 spaces to reach 8, and a tab at column 8 becomes a full
        // 8.
        for (int j = init;  i < buf.length();  ) {
            if (buf.charAt(i) == '\n') {
                i++;
                j = 0;
            } else if (buf.charAt(i) == '\t') {
                char[] spaces = new char[m_tabSpace - j % m_tabSpace];
                for (int k = 0;  k < spaces.length;  k++) {
                    spaces[k] = ' ';
                }
                buf.replace(i, i + 1, new String(spaces));
                i += spaces.length;
                j += spaces.length;
            } else {
                i++;
                j++;
            }
        }
        return  buf.toString();
    }
}
