package com.selverix.transform.util.Cobol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Turns copybook source lines into plain text for CobolParser. Sequence areas, the indicator
 * column and comment lines become blanks, so the parser's line and column numbers still point
 * into the copybook. A continuation line is joined to the line before it and left blank.
 */
public class Preprocessor {
  /** cols 1-6 sequence, col 7 indicator, code in cols 8-72 */
  public static final int FORMAT_FIXED = 0;
  /** as FORMAT_FIXED, code runs to the end of the line */
  public static final int FORMAT_VARIABLE = 1;
  /** COBOL 85 free format: the whole line is code, "*" as first non-blank marks a comment */
  public static final int FORMAT_FREE = 2;

  private int sourceFormat = FORMAT_FREE;

  public void setSourceFormat(int format) {
    sourceFormat = format;
  }

  public String preprocess(Reader in) throws IOException {
    BufferedReader reader = new BufferedReader(in);
    StringBuffer out = new StringBuffer();
    // start of the last code line in out, where a continuation line is appended
    int lastCodeLine = -1;
    String line;
    while ((line = reader.readLine()) != null) {
      String code;
      char indicator = ' ';
      if (sourceFormat == FORMAT_FREE) {
        code = line.trim().startsWith("*") ? "" : line;
      } else {
        if (line.length() > 6) {
          indicator = line.charAt(6);
        }
        int end = line.length();
        if (sourceFormat == FORMAT_FIXED && end > 72) {
          end = 72;
        }
        code = line.length() > 7 ? line.substring(7, end) : "";
        if (indicator == '*' || indicator == '/' || indicator == 'D' || indicator == 'd') {
          code = "";
        }
      }
      if (indicator == '-' && lastCodeLine >= 0) {
        // the continued text starts at its first non-blank; a quote there reopens the literal
        String cont = code.trim();
        if (cont.startsWith("\"") || cont.startsWith("'")) {
          cont = cont.substring(1);
          if (sourceFormat == FORMAT_FIXED) {
            // the literal runs up to column 72 of the line before
            int len = out.length() - lastCodeLine;
            for (int i = len; i < 72; i++) {
              out.append(' ');
            }
          }
        } else {
          trimRight(out, lastCodeLine);
        }
        out.append(cont);
        code = "";
      }
      int lineStart = out.length() + 1;
      if (code.trim().length() > 0) {
        // keep the columns: blanks stand in for the sequence area and the indicator
        if (sourceFormat != FORMAT_FREE) {
          out.append("\n       ");
          lineStart = out.length() - 7;
        } else {
          out.append('\n');
          lineStart = out.length();
        }
        out.append(code);
        lastCodeLine = lineStart;
      } else {
        out.append('\n');
      }
    }
    // the first line break stands before line 1
    return out.length() > 0 ? out.substring(1) + "\n" : "";
  }

  private static void trimRight(StringBuffer sb, int from) {
    int i = sb.length();
    while (i > from && Character.isWhitespace(sb.charAt(i - 1)) && sb.charAt(i - 1) != '\n') {
      i--;
    }
    sb.setLength(i);
  }
}
