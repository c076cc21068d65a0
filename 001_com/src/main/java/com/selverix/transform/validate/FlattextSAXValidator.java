/*
 * Validates flat-text data while passing it on as SAX events to an optional downstream
 * ContentHandler. Field values are checked with Field.check, and failures go to the ErrorHandler.
 * sendRecord compares the XPath of the previous and current record and hands both, together with
 * this object, to ContextHelper.handleXpath. startElement and endElement keep a stack of
 * RecordSetValidator objects, one for each open record set, starting at the dictionary root. Each
 * one counts child records and record sets and checks the mandatory and maximum-loop rules when
 * its element closes. Failures set the data-error and structure-error flags, which stay set until
 * resetError.
 */
package com.selverix.transform.validate;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.util.flattext.ContextHelper;
import com.selverix.transform.util.flattext.DataModel;
import com.selverix.transform.util.flattext.Field;
import com.selverix.transform.util.flattext.FlatDataDef;
import com.selverix.transform.util.flattext.InvalidValueException;
import com.selverix.transform.util.flattext.Record;
import com.selverix.transform.util.flattext.RecordSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 基于事件校验器的标准实现类
 * 在校验时忽略了record之间的根节点,并假设程序正确使用<code>SAXValidator</code>
 *
 */
public class FlattextSAXValidator extends DefaultHandler implements SAXValidator {

    //成员变量
    private FlatDataDef dictionary;
    /**
     * May be null, in which case validation still runs but no events are forwarded.
     */
    private ContentHandler contentHandler;
    /**
     * Receives every validation failure. If it throws CascadeException, that escalation ends the
     * current call.
     */
    private ErrorHandler errorHandler;

    //控制解析过程的变量

    //上一个节点
    private Record lastRecord = null;
    //当前节点，包括 record 和 异常发生的节点
    private Record crtRecord = null;
    //当前节点所属RecordSet的校验器
    private Stack recordSetPool = null;
    //是否有数据逻辑错误
    private boolean hasDataError = false;
    //是否有数据结构错误
    private boolean hasStructureError = false;

    /**
     * 构造函数,同时指定三个参数
     *
     * @param aDictionary
     * @param aContentHandler
     * @param aErrorHandler
     */
    public FlattextSAXValidator(FlatDataDef aDictionary, ContentHandler aContentHandler, ErrorHandler aErrorHandler) {
        this.dictionary = aDictionary;
        this.contentHandler = aContentHandler;
        this.errorHandler = aErrorHandler;

        // Stack of RecordSetValidator for the record sets currently open, with the innermost on
        // top.
        this.recordSetPool = new Stack();
    }

    /**
     * 发送Field事件时,进行事件内容的校验
     *
     * @param elementName
     * @param elementValue
     * @param model
     * @param attrs
     * @throws ValidateException
     */
    public void sendField(String elementName, String elementValue, DataModel model, Attributes attrs)
            throws ValidateException {
        //校验并转换成xml element
        if (model instanceof Field) {
            // The check result is discarded here; only a thrown InvalidValueException counts as
            // failure.
            try {
                //检查field是否还会处理
                ((Field) model).check(elementValue);
            } catch (InvalidValueException ive) {
                try {
                    //设置有错误标示
                    this.hasDataError = true;
                    //使用默认的error handler
                    this.errorHandler.handleException(ive);
                } catch (CascadeException ce) {
                    // The handler escalated instead of absorbing the error, so it is rethrown with
                    // the handler's error level.
                    throw new ValidateException(ce.getErrorLevel(), ce);
                }
            }
        }

        //发送event
        try {
            // The field event is sent even when the value failed the check, unless the handler
            // escalated. Namespace URIs are passed as null.
            if (this.contentHandler != null) {
                this.contentHandler.startElement(null, elementName, elementName, attrs);
                this.contentHandler.characters(elementValue.toCharArray(), 0, elementValue.length());
                this.contentHandler.endElement(null, elementName, elementName);
            }
        } catch (SAXException saxe) {
            throw new ValidateException("ERROR", saxe);
        }
    }

    /**
     * 发送Field事件时,进行事件内容的校验并返回校验结果
     *
     * @param elementName
     * @param elementValue
     * @param model
     * @param attrs
     * @return Field.FieldError
     * @throws ValidateException
     */
    public Field.FieldError sendFieldFillLog(String elementName, String elementValue, DataModel model,
                                             Attributes attrs) throws ValidateException {
        // Stays null when model is not a Field or when check threw, so callers get a FieldError
        // only from a check that returned one.
        Field.FieldError fe = null;
        //校验并转换成xml element
        if (model instanceof Field) {
            try {
                //检查field是否还会处理
                fe = ((Field) model).check(elementValue);
            } catch (InvalidValueException ive) {
                try {
                    //设置有错误标示
                    this.hasDataError = true;
                    //使用默认的error handler
                    this.errorHandler.handleException(ive);
                } catch (CascadeException ce) {
                    throw new ValidateException(ce.getErrorLevel(), ce);
                }
            }
        }

        //发送event
        try {
            if (this.contentHandler != null) {
                this.contentHandler.startElement(null, elementName, elementName, attrs);
                this.contentHandler.characters(elementValue.toCharArray(), 0, elementValue.length());
                this.contentHandler.endElement(null, elementName, elementName);
            }
        } catch (SAXException saxe) {

            throw new ValidateException("ERROR", saxe);
        }

        // Same flow as sendField, except that the check result is returned to the caller.
        return fe;
    }

    /**
     * Validates a field in the same way as sendField but sends no element event.
     */
    public void missField(String elementName, String elementValue, DataModel model, Attributes attrs)
            throws ValidateException {
        //校验并转换成xml element
        if (model instanceof Field) {
            try {
                //检查field是否还会处理
                ((Field) model).check(elementValue);
            } catch (InvalidValueException ive) {
                try {
                    //设置有错误标示
                    this.hasDataError = true;
                    //使用默认的error handler
                    this.errorHandler.handleException(ive);
                } catch (CascadeException ce) {
                    throw new ValidateException(ce.getErrorLevel(), ce);
                }
            }
        }


    }

    /**
     * Reports a value that matches no defined field at WARN level, with the value as the message
     * argument, and still marks the data-error flag.
     */
    public void noneDefinedField(String value) throws ValidateException {
        try {
            this.hasDataError = true;
            ValidateException validateException = new ValidateException("WARN", ValidateException.NONE_DEFINED_FIELD_ERROR, new String[]{value});
            this.errorHandler.handleException(validateException);
        } catch (CascadeException ce) {
            throw new ValidateException(ce.getErrorLevel(), ce);
        }

    }

    /**
     * 发送Record事件,同时进行校验
     *
     * @param model
     * @param indexAscend
     * @throws ValidateException
     */
    public void sendRecord(DataModel model, boolean indexAscend) throws ValidateException {
        // A null model is accepted and treated as an empty current XPath; any other non-Record
        // model is ignored entirely.
        if (model == null || model instanceof Record) {

            //记录当前record,使用last来进行处理
            this.crtRecord = (Record) model;

            //取得父子关系的变化,并根据变化来发送事件
            try {
                // crtRecord is already updated, so startElement can recognise the current record's
                // own element name while this runs.
                if (this.contentHandler != null) {
                    // An empty string stands for "no record" on either side, as with the first
                    // record or a null model.
                    String lastXpath = "";
                    if (this.lastRecord != null) {
                        lastXpath = this.lastRecord.getXPath();
                    }

                    String crtXpath = "";
                    if (this.crtRecord != null) {
                        crtXpath = this.crtRecord.getXPath();
                    }

                    ContextHelper.handleXpath(this, lastXpath, crtXpath, indexAscend);
                }
            } catch (Exception ex) {
                //处理xpath中出现的异常
                ex.printStackTrace();
                // Any failure in the XPath transition is a structure error and stops the call with
                // a wrapped ValidateException.
                this.hasStructureError = true;
                //使用设置的ErrorHandler来处理异常
                throw new ValidateException("ERROR", ex);
            }

            //将crtRecord登记到当前recordset的validator中
            if (this.crtRecord != null && !this.recordSetPool.isEmpty()) {
                // The record is counted in the innermost open record set. lastRecord is then
                // updated, so the next sendRecord compares against this record.
                RecordSetValidator validator = (RecordSetValidator) this.recordSetPool.peek();
                //把crtRecord添加到Validator中
                validator.addRecord(this.crtRecord.getName());
            }

            //更新当前Record到last中
            this.lastRecord = this.crtRecord;
        }
    }

    /**
     * 发送start element事件,并构造节点的Validator
     *
     * @param namespaceURI
     * @param localName
     * @param qName
     * @param atts
     * @throws SAXException
     */
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        //忽略当前发送的Record
        if (this.crtRecord == null || !localName.equals(this.crtRecord.getName())) {
            //节点是Root节点,并且pool中无相应的的Validator
            if (localName.equals(this.dictionary.getName())
                    && this.recordSetPool.isEmpty()) {

                //将新节点的Validator push到pool中
                this.recordSetPool.push(new RecordSetValidator(this.dictionary));
            } else if (!this.recordSetPool.isEmpty()) {
                //发现子recordset	
                RecordSetValidator validator = (RecordSetValidator) this.recordSetPool.peek();
                //向父隐射表中添加当前节点
                validator.addRecordSet(localName);

                //将新节点的Validator push到pool中
                this.recordSetPool.push(new RecordSetValidator(this.dictionary.getRecordSet(localName)));
            }
        }

        //发送event
        if (this.contentHandler != null) {
            // Before forwarding, element names equal to the current record's name are skipped. The
            // dictionary root name, seen with an empty stack, pushes the root validator. Any other
            // element seen while the stack is non-empty is counted as a child record set of the
            // top validator and pushes its own validator. An element seen before the root gets no
            // validator, and every event is forwarded.
            this.contentHandler.startElement(namespaceURI, localName, qName, atts);
        }

    }

    /**
     * 发送end element事件,同时进行recordset校验,并pop相应节点的Validator
     *
     * @param namespaceURI
     * @param localName
     * @param qName
     * @throws SAXException
     */
    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException {
        //忽略当前发送的Record
        if (this.lastRecord != null && !localName.equals(this.lastRecord.getName())) {
            // Runs only once a record has been sent, and only for elements other than the last
            // record's end tag, which has no validator of its own.
            RecordSetValidator validator = (RecordSetValidator) this.recordSetPool.pop();
            // A mismatched name means start and end events are out of order. The report carries
            // the expected name first and then the actual name.
            if (!localName.equals(validator.getName())) {
                //构造异常，交由ErrorHandler处理
                this.hasStructureError = true;
                try {
                    this.errorHandler.handleException(new ValidateException("ERROR",
                            ValidateException.SAX_EVENT_ERROR, new String[]{validator.getName(), localName}));
                } catch (CascadeException ce) {
                    //chain 异常在本层被忽略了...
                    throw new SAXException(ce.toString());
                }
            } else {
                //进行recordset校验
                try {
                    // When the popped validator is the root one, the stack is empty, and it checks
                    // only the dictionary's top-level record sets.
                    if (localName.equals(this.dictionary.getName()) && this.recordSetPool.isEmpty()) {
                        validator.validateDic();
                    } else {
                        validator.validate();
                    }
                    validator = null;
                } catch (CascadeException ce) {
                    throw new SAXException(ce.toString());
                }
            }
        }

        //发送event
        if (this.contentHandler != null) {
            // The end event is forwarded even after a structure error that the handler absorbed.
            this.contentHandler.endElement(namespaceURI, localName, qName);
        }
    }

    /**
     * 重设所有的状态标示
     */
    public void resetError() {
        // Clears only the two flags; the validator stack and lastRecord are kept.
        this.hasDataError = false;
        this.hasStructureError = false;
    }

    /**
     * 是否有数据错误
     *
     * @return
     */
    public boolean isDataError() {
        return this.hasDataError;
    }

    /**
     * 是否有数据结构错误
     *
     * @return
     */
    public boolean isStructureError() {
        return this.hasStructureError;
    }

    /**
     * Writes straight to standard output.
     */
    public void debug(String str) {
        System.out.println(str);
    }


    /**
     * 校验recordset的内容，包括
     *
     * 子record必须出现
     * 子record最大出现次数
     * 子recordset必须出现
     * 子recordset最大出现次数
     *
     */
    class RecordSetValidator {
        //数据字典
        FlatDataDef dic = null;
        //当前的recordset
        RecordSet recordSet = null;
        //recordset中records映射表
        Map childrenRecordsMap = null;
        //recordset中recordsets映射表
        Map childrenRecordSetsMap = null;

        /**
         * 构造函数 <br>
         * 设置RecordSet对象,初始化两个映射表
         *
         * @param aRecordSet
         */
        RecordSetValidator(RecordSet aRecordSet) {
            // Validator for a nested record set, tracking both child records and child record
            // sets.
            this.recordSet = aRecordSet;
            this.childrenRecordsMap = new HashMap();
            this.childrenRecordSetsMap = new HashMap();
        }

        /**
         * 构造函数 <br>
         * 设置虚根节点
         *
         * @param dictionary
         */
        RecordSetValidator(FlatDataDef dictionary) {
            // Root validator for the dictionary. Only the record-set map is created because, at
            // this level, only record sets are checked, through validateDic.
            this.dic = dictionary;
            this.childrenRecordSetsMap = new HashMap();
        }

        /**
         * 当事件中出现record名称时，发送该方法
         *
         * @param recordName
         */
        void addRecord(String recordName) {
            // Counts occurrences per name. For example, three rec1 records leave rec1 mapped to 3.
            Integer loop = (Integer) this.childrenRecordsMap.get(recordName);
            if (loop == null) {
                loop = new Integer(0);
            }
            this.childrenRecordsMap.put(recordName, new Integer(loop.intValue() + 1));
        }

        /**
         * 当事件中出现recordset子节点时，发送该方法
         *
         * @param recordSetName
         */
        void addRecordSet(String recordSetName) {
            // Same counting as addRecord, for child record sets.
            Integer loop = (Integer) this.childrenRecordSetsMap.get(recordSetName);
            if (loop == null) {
                loop = new Integer(0);
            }
            this.childrenRecordSetsMap.put(recordSetName, new Integer(loop.intValue() + 1));
        }

        /**
         * 获得recordset的名称，用在校验错误的提示时
         *
         * @return
         */
        String getName() {
            // Uses the record set's name, falling back to the dictionary name for the root
            // validator.
            if (this.recordSet != null) {
                return this.recordSet.getName();
            } else {
                return this.dic.getName();
            }
        }

        /**
         * 进行子record和子recordset的校验
         */
        void validate() throws CascadeException {
            //校验子recordset
            this.validateRecordSets(this.recordSet.getRecordSets());
            //校验子record
            this.validateRecords();
        }

        /**
         * 校验根节点recordset
         */
        void validateDic() throws CascadeException {
            // Checks only the top-level record sets defined in the dictionary.
            this.validateRecordSets(this.dic.getRecordSets());
        }

        /**
         * 校验子record的出现次数
         */
        void validateRecords() throws CascadeException {
            // Only defined records are checked. Names that were counted but never defined are not
            // reported here.
            List definedRecords = this.recordSet.getRecords();
            Record record = null;
            Integer loop = null;
            for (Iterator it = definedRecords.iterator(); it.hasNext(); ) {
                record = (Record) it.next();
                // A missing map entry means the record never occurred.
                loop = (Integer) this.childrenRecordsMap.get(record.getName());
                //必须出现
                if (record.isMandatory() && loop == null) {
                    hasStructureError = true;
                    errorHandler.handleException(new ValidateException("ERROR",
                            ValidateException.MANDATORY_RECORD_MISSING_ERROR, new String[]{record.getName()}));
                }

                //循环次数
                if (record.getMaxLoop() > 0 && loop != null && record.getMaxLoop() < loop.intValue()) {
                    // A max loop of 0 or less means no limit. For example, a max loop of 2 and a
                    // count of 3 reports the arguments name, "3" and "2".
                    hasStructureError = true;
                    errorHandler.handleException(new ValidateException("ERROR",
                            ValidateException.RECORD_LOOP_ERROR,
                            new String[]{record.getName(), loop.toString(), String.valueOf(record.getMaxLoop())}));
                }
            }
        }

        /**
         * 校验子recordset的出现次数
         */
        void validateRecordSets(List definedRecordSets) throws CascadeException {
            RecordSet recordset = null;
            Integer loop = null;
            // If the handler escalates one failure, the remaining definitions are not checked.
            for (Iterator it = definedRecordSets.iterator(); it.hasNext(); ) {
                recordset = (RecordSet) it.next();
                loop = (Integer) this.childrenRecordSetsMap.get(recordset.getName());
                //必须出现
                if (recordset.isMandatory() && loop == null) {
                    hasStructureError = true;
                    errorHandler.handleException(new ValidateException("ERROR",
                            ValidateException.MANDATORY_RECORDSET_MISSING_ERROR, new String[]{recordset.getName()}));
                }

                //循环次数

                if (recordset.getMaxLoop() > 0 && loop != null && recordset.getMaxLoop() < loop.intValue()) {
                    // The same limit rule as for records: a max loop of 0 or less means no limit.
                    hasStructureError = true;
                    errorHandler.handleException(new ValidateException("ERROR",
                            ValidateException.RECORDSET_LOOP_ERROR,
                            new String[]{recordset.getName(), loop.toString(), String.valueOf(recordset.getMaxLoop())}));
                }
            }
        }

        /**
         * Gives the record set or dictionary name, which is convenient when the stack is printed.
         */
        public String toString() {
            return getName();
        }
    }
}
