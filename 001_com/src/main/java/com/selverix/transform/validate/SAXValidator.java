package com.selverix.transform.validate;

import com.selverix.transform.util.flattext.DataModel;

import org.xml.sax.Attributes;

/**
 * 基于<code>SAX</code>事件的校验接口 <br>
 * 提供对record,field事件的校验支持. 校验失败应该使用
 * <code>ErrorHandler</code>来进行处理.执行一个xpath解析时，xpath
 * 是一个标准的flattext树上的xpath，所有的相同名称的recordset
 * 和record都采用循环索引的简写方式 <br>
 * 
 */
public interface SAXValidator {

    /**
     * 校验field的内容,并发送该事件, 被integrator使用
     * 
     * @param elementName
     *            字段名称
     * @param elementValue
     *            字段值
     * @param model
     *            数据对象
     * @param attrs
     *            属性对象
     * @throws ValidateException
     */
    public void sendField(String elementName, String elementValue,
            DataModel model, Attributes attrs) throws ValidateException;
    
    /**
     * 校验record的内容,并发送该事件, 被integrator使用
     * 用于发送record事件的通知接口
     * 
     * @param model
     *            数据对象
     * @param indexAscend
     *            索引是否递增
     * 
     * @throws ValidateException
     */
    public void sendRecord(DataModel model, boolean indexAscend) throws ValidateException;
    
}
