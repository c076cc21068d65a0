/*
 * Defines the match-to-replacement table of a replace function. A NORMAL definition is given a map
 * whose values are Variables, and each value is resolved in place the first time the map is
 * requested. A JDBC definition pairs a match column and a replace column with a LookupTableDef and
 * builds the map from those two columns. getMatchReplaceMap builds or resolves the map once and
 * returns the cached result from then on.
 */
package com.selverix.transform.template;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.function.FunctionException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 替换函数替换列的定义。<br>
 * JDBC类型时，匹配列和替换列的数据从LookupTableDef取得，并形成一个Map；
 * 否则数据是固定的，直接放在Map里。
 * 
 * @see LookupTableDef
 *
 */
public class ReplaceFuncDef implements Serializable {

	public final static int NORMAL = 1;
	public final static int JDBC = 2;
	
	/** 标识 */
	private String id = null;
	/** 类型 */
	private int type = NORMAL;
	
	/** 若为普通类型，这个就是数据 */
	private Map matchReplaceMap = null;
	/** 若为JDBC类型，这个就是配置 */
	private LookupTableDef lookupTable = null;
	private Variable matchCol = null;
	private Variable replaceCol = null;
	
	/** 已经被计算更新 */
	private boolean updated = false;
	
	public ReplaceFuncDef(String id,Map data){
		this.id = id;
		type = NORMAL;
		matchReplaceMap = data;
	}
	
	/**
	 * A null match or replace column Variable is rejected with 200-0009, naming which one is
	 * missing.
	 */
	public ReplaceFuncDef(String id,LookupTableDef look,Variable ma,Variable re) throws TemplateException{
		this.id = id;
		type = JDBC;
		this.lookupTable = look;
		this.matchCol = ma;
		if(ma == null)
			throw new TemplateException("ERROR",
					                    "200-0009",
					                    new String[]{"match",id});
		this.replaceCol = re;
		if(re == null)
			throw new TemplateException("ERROR",
                    "200-0009",
                    new String[]{"replace",id});
	}
	
    public void setMap(Map map)
    {
        this.matchReplaceMap = map;
    }	
	public String getID(){
		return id;
	}
	public int getType(){
		return type;
	}
	/**
	 * Pairs row i of the match column with row i of the replace column, skips rows where either
	 * value is null, and lets a later duplicate match overwrite an earlier one. Example: match [a,
	 * b, a] and replace [x, null, z] give {a=z}. A column name that is absent from the loaded data
	 * raises argValErr.
	 */
	public void getReplaceData() throws FunctionException ,TransformException{
		Map data = lookupTable.getData();
		List match = (List)data.get(matchCol.getValue());
		List replace = (List)data.get(replaceCol.getValue());
		if(match==null){
			throw new FunctionException("ERROR",
					                    "function.run.argValErr",
					                    new String[]{id,"can not find match column-"+matchCol.getValue()} );
		}
		if(replace==null){
			throw new FunctionException("ERROR",
                    "function.run.argValErr",
                    new String[]{id,"can not find replace column-"+replaceCol.getValue()} );
		}
		matchReplaceMap = new LinkedHashMap();
		for(int i=0;i<match.size();i++){
			String m = (String)match.get(i);
			String r = (String)replace.get(i);
			
			if(m!=null && r!=null){
				matchReplaceMap.put(m,r);
			}
		}
		
	}	
	public Map getMatchReplaceMap() throws FunctionException ,TransformException{
		if(!updated){
			// The branch depends on whether a lookup table is present, not on type.
			if(lookupTable != null){
				getReplaceData();
			}else{
				if(!updated)
					updateMatchReplaceMap();
			}
			// This is reached only if no exception was thrown, so a failed build is retried on the
			// next call.
			updated = true;
		}
		return matchReplaceMap;
	}

        /**
         * Replaces each Variable value with its resolved string. A second pass would try to cast
         * those strings back to Variable, which is why getMatchReplaceMap runs it only while
         * updated is false.
         */
        public void updateMatchReplaceMap() throws TransformException{
            Iterator entrys = matchReplaceMap.entrySet().iterator();
            while(entrys.hasNext()){
                Map.Entry tempEntry = (Map.Entry) entrys.next();
                Variable variable = (Variable)tempEntry.getValue();
                tempEntry.setValue(variable.getValue());
            }
        }
        
	public String getMatchCol() throws TransformException{
		return matchCol.getValue();
	}

	public LookupTableDef getLookupTable() {
		return lookupTable;
	}

	public String getReplaceCol() throws TransformException{
		return replaceCol.getValue();
	}

	
	public static void print(Object message) {
		System.out
				.println("From ReplaceFuncDef.java: "
						+ message);
	}

	public static void main(String[] args) {}

	public Element toElement() {
		
		return new Element("Map",Template.getTemplateNS());
	}

	/**
	 * Only the id is written; the map, lookup table and column variables are not.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(id);
		
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		id = (String) in.readObject();
		
	}
}
