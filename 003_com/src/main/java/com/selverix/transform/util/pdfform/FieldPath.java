/*
 * Splits a dotted PDF field name into its path segments. StringTokenizer skips empty segments, so
 * "a..b" gives a and b, and an empty name gives no tokens at all.
 */
package com.selverix.transform.util.pdfform;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class FieldPath {

    List tokens = new ArrayList();

    public FieldPath(String contextStr) {
        StringTokenizer sToken = new StringTokenizer(contextStr, PdfFieldTree.DOT);
        while (sToken.hasMoreTokens()) {
            tokens.add(sToken.nextToken());
        }
    }

    List tokens() {
        return tokens;
    }

    String tokenAt(int i) {
        return (String) tokens.get(i);
    }

    int size() {
        return tokens.size();
    }

}
