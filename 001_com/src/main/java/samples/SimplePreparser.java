/*
 * Merges records from several parsers, one slot per source, into grouped output. Each round it
 * takes every source's current element, emits those sharing the smallest key text between a start
 * and end of ROOT, and leaves the rest for later rounds. nextRecord refills only the slots that
 * clear() emptied, getKey reads and caches each slot's key by walking its key context path, and
 * compare orders two slots. All per-slot arrays are sized by parserNum in init, so init must run
 * before parse.
 */
package samples;

import com.selverix.transform.CascadeException;
import com.selverix.transform.MultiSources;
import com.selverix.transform.Preparser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SimplePreparser extends Preparser {
    /**
     * Current record per source; null means the slot is empty and nextRecord will try to refill
     * it.
     */
    public Element[] currentElements;//目前元素
    /**
     * Flags for the slots emitted in the current round; clear() empties exactly the flagged slots.
     */
    public boolean[] currentRecords;
    /**
     * Key text cached per slot by getKey, reset together with the element in clear().
     */
    public String[] keys;
    public static String KEY = "KEY";//关键字

    public SimplePreparser() {
        super();
        this.formats = new String[]{"FLATTEXT","CSV","JDBC","COBOL"};

    }

    @Override
    public void parse() throws IOException, CascadeException {
        //本方法效率很低，只是用于展示用的
        try {
            int first = 0;//第一个元素坐标
            while (nextRecord()) {
                //起始元素
                this.startElement(this.ROOT);
                //获取小的那个
                first = 0;//第一个元素坐标
                if (this.currentElements[first] != null) {
                    //有合适的数据
                    this.currentRecords[first] = true;
                } else {
                    this.currentRecords[first] = false;
                }
                //循环比较
                for (int i = 1; i < parserNum; i++ ) {
                    // Below zero when slot i has the smaller key, or when the candidate has no key
                    // but slot i has one. A slot without a key wins only over an empty candidate.
                    int test = compare(first,i);
                    // A smaller key replaces the candidate, and clear(i) drops earlier flags,
                    // including ties of the old candidate. Keys "B","A","A" fire slots 1 and 2,
                    // while slot 0 keeps "B" for the next round.
                    if (test < 0) {
                        //找到更小的值
                        first = i;
                        clear(i);
                        this.currentRecords[first] = true;
                    } else if (test == 0 && this.currentElements[first] != null) {
                        // compare returns 0 only when both slots have keys, so keyless records are
                        // never grouped.
                        this.currentRecords[i] = true;
                    }
                }
                //全部获取完毕以后
                List toFired = new ArrayList();
                for (int i = 0; i < this.parserNum; i++) {
                    if (this.currentRecords[i]) {
                        // Each record is wrapped in an element named by its source id.
                        Element idElement = new Element(this.ids[i]);
                        idElement.addContent(this.currentElements[i]);
                        toFired.add(idElement);
                    }
                }
                //发送这些内容
                this.elements2SAX(toFired);
                //清空记录
                clear();
                this.endElement(this.ROOT);
            }
        } catch (Exception saxe) {
            saxe.printStackTrace();
            // Any failure ends the loop and is rethrown as CascadeException.
            throw new CascadeException("ERROR", saxe);
        }
    }

    //获取排序额外附加的参数
    @Override
    public Map getParameters(String format) {
        Map map = new HashMap();
        // The same entry is returned whatever the format.
        map.put(KEY,new Integer(2));
        return map;
    }

    //清空该坐标之前的记录标记
    public final void clear(int index) {
        // Slots after index are not visited yet, so only earlier flags need resetting.
        for (int i = 0; i < index; i++ ) {
            this.currentRecords[i] = false;
        }
    }

    /**
     * 清空数据
     */
    public final void clear() {
        for (int i = 0; i < this.parserNum; i++) {
            // Unflagged slots keep their element and cached key, so a source advances only after
            // its record was emitted.
            if (this.currentRecords[i]) {
                this.currentRecords[i] = false;
                this.currentElements[i] = null;
                this.keys[i] = null;
            }
        }
    }

    /**
     * 比较KEY的大小
     *                  1        0       -1
     */
    public final int compare(int first,int current) {
        // Stays -1 when only the current slot has a key.
        int test = -1;
        //获取第一个KEY,和当前坐标的KEY
        String firstKey = getKey(first);
        String currentKey = getKey(current);
        if (currentKey == null) {
            test = (this.currentElements[first] == null && this.currentElements[current] != null) ? -1 : 1;
        } else {
            if (firstKey != null) {
                // Plain String.compareTo, so "10" sorts before "9".
                test = currentKey.compareTo(firstKey);
            }
        }
        return test;
    }

    public final String getKey(int index) {
        String key = this.keys[index];
        Element element = this.currentElements[index];
        String[] contexts = this.keyContexts[index];
        // Only found keys are cached; a missing key is looked up again on each call.
        if (key == null && element != null) {
            //查询关键字
            int size = contexts.length;
            Element child = null;
            // The walk starts at contexts[1]. A missing child nulls element and the next pass
            // breaks. A one-entry path finds no key.
            for (int i = 1; i < size; i++ ) {
                if (element == null) break;
                child = element.getChild(contexts[i]);
                element = child;
            }
            if (child != null) {
                // Trimmed, so " A " equals "A".
                key = child.getText().trim();
                this.keys[index] = key;
            }
        }
        return key;
    }
    //分析下一个记录
    public boolean nextRecord() throws Exception {
        boolean hasNext = false;
        for (int i = 0; i < this.parserNum; i++) {
            // Occupied slots keep their record until parse emits and clears it.
            if (this.currentElements[i] == null) {
                if (this.parsers[i].hasNext()) {
                    this.currentElements[i] = (Element) this.parsers[i].next();
                }
                if (this.currentElements[i] != null) {
                    hasNext = true;
                }
            } else {
                hasNext = true;
            }
        }
        // False once every slot is still empty after refilling, which ends parse.
        return hasNext;
    }


    @Override
    public void init(MultiSources input) throws CascadeException {
        // parserNum must already hold the source count here.
        this.currentElements = new Element[this.parserNum];
        this.currentRecords = new boolean[this.parserNum];
        this.keys = new String[this.parserNum];
        this.keyContexts = new String[this.parserNum][];
        for (int i = 0; i < this.parserNum; i++) {
            String keyNames = this.getPropertyValue(i,KEY);
            this.readKeyContext(keyNames,i);
        }
        super.init(input);
    }
}
