/*
 * Contract for processors that take a process map, collect XML elements into a pending list and
 * process them, or process a SimpleTable directly.
 */
package com.selverix.transform.kernel.process;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.tree.W3CElement;

import java.util.Map;

/**
 * 处理器接口
 * 
 */
public interface Processor {

	/**
	 * 对节点进行处理
	 * @throws TransformException
	 */
	public void process() throws TransformException;

	public void processTable(SimpleTable table) throws TransformException;
	/**
	 * 向临时列表中添加xml节点
	 * @param xmlElement - xml节点
	 */
	public void addElement(W3CElement xmlElement);

	/**
	 * 设置处理字典Map
	 * @param map
	 */
	public void setProcessMap(Map map);
	
	public void reset();
	
	public void setEnabled(boolean flag);
}
