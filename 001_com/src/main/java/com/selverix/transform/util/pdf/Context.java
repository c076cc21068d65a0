/*
 * Splits a dotted field path into its segments, which getParentByContext walks one level at a time
 * to find or create each nested element.
 */
package com.selverix.transform.util.pdf;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class Context{
    List contextList;
    public Context(String contextStr) {
        contextList = new ArrayList();
        // Empty segments are skipped, so "a..b." yields [a, b].
        StringTokenizer sToken = new StringTokenizer(contextStr, ".");
        while (sToken.hasMoreTokens()) {
            contextList.add(sToken.nextToken());
        }

    }
    List getContextList() {
        return this.contextList;
    }
    String pathName(int index) {
        return (String)contextList.get(index);
    }

    int getSize() {
        return contextList.size();
    }


}
