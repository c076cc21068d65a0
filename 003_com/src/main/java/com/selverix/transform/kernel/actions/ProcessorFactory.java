/*
 * Builds action processors with the given process map already set, so collectElement can filter
 * straight away.
 */
package com.selverix.transform.kernel.actions;

import java.util.Map;

public class ProcessorFactory {
    public static ActionProcessor createXmlProcessor(Map processMap) {
        MergeFilter processor = new MergeFilter();

        processor.setProcessMap(processMap);
        return processor;
    }

    public static ActionProcessor createTableProcessor(Map processMap) {
        TableActionProcessor processor = new TableActionProcessor();
        processor.setProcessMap(processMap);
        return processor;
    }
}
