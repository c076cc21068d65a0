/*
 * Breaks a query string into tokens: each backslash, dollar sign and curly brace becomes a token
 * of its own, and each run of other characters becomes one WORD token. It keeps one token read
 * ahead: the constructor loads the first, and next hands it back while reading the following one,
 * so hasNext only checks that buffered token. End of input yields an EOF token and an IOException
 * yields null; either ends iteration.
 */
package com.selverix.transform.util.database;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.Iterator;

public class QueryScanner implements Iterator {
  private QueryToken currentToken;
  private PushbackReader reader;

  public QueryScanner(String query) {
    reader = new PushbackReader(new StringReader(query));
    currentToken = readAToken();
  }

  private QueryToken readAToken() {
    int result = 0;
    StringBuffer sb = new StringBuffer();
    QueryToken aToken = null;
    try {
      while ((result = reader.read()) != -1) {
        char ch = (char)result;
        switch (ch) {
          case '\\':
          case '$':
          case '{':
          case '}':
            if (sb.length() > 0) {
              aToken = new QueryToken(sb.toString());
              // The special character is pushed back so the next call returns it as its own token
              // after this word.
              reader.unread(result);
            } else {
              aToken = new QueryToken(ch);
            }
            break;
          default: sb.append(ch);
        }
        if (aToken != null) break;
      }
      if (aToken == null) {
        if (sb.length() > 0) {
          // the query may end with text that is not followed by a special character
          aToken = new QueryToken(sb.toString());
        } else {
          aToken = new QueryToken();
        }
      }
    } catch (IOException ie) {
      aToken = null;
    }
    return aToken;
  }

  public boolean hasNext() {
    if ((currentToken == null) ||
        (currentToken.getType() == QueryToken.EOF)) {
      return false;
    }

    return true;
  }
  public Object next() {
    QueryToken returnToken = currentToken;
    currentToken = readAToken();
    return returnToken;
  }
  public void remove() {
  }
}
