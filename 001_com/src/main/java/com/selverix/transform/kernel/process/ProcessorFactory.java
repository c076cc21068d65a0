/*
 * Creates element or table processors with the given process map already set, so addElement can
 * use it at once.
 */
package com.selverix.transform.kernel.process;

import java.util.Map;

/**
 * 处理器工厂类,用于创建处理器
 */
public class ProcessorFactory {

	public static Processor createElementProcessor(Map processMap) {
		Processor processor = new ActionProcessor();
		processor.setProcessMap(processMap);
		return processor;
	}

	public static Processor createTableProcessor(Map processMap) {
		Processor processor = new TableProcessor();
		processor.setProcessMap(processMap);
		return processor;
	}
}
