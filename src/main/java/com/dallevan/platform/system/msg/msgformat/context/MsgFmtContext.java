/*
 * Resolves slash-separated paths against an input DataRow, exposes the output buffer that
 * formatted text is written to, and remembers a parent data path per id. get and getValue share
 * the same walk: the leading segment is skipped, each middle segment steps into a nested row or an
 * indexed row of a list, and the last segment is read as the value. The parent path map lives only
 * as long as this context instance.
 */
package com.dallevan.platform.system.msg.msgformat.context;

import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.define.MsgFmtXmlDefine;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MsgFmtContext implements MsgFmtContextInf {
	private static Logger logger = Logger.getLogger(MsgFmtXmlDefine.class);
	
	private StringBuffer aWrite = null;
	private DataRow aIn = null;
	private Map parentDataPathMap = new HashMap();
	
	public MsgFmtContext(DataRow aIn, StringBuffer aWrite) {
		this.aWrite = aWrite;
		this.aIn = aIn;
		logger.info("\ufffd\ufffd\u05f0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + aIn);
	}

	/**
	 * Example: "/order/items[2]/price" splits into "", "order", "items[2]", "price"; "order" steps
	 * into a row, "items[2]" takes entry 2 of the items list, and "price" is read from that row. A
	 * path with no slash returns null, because the loop starts at 1 and segment 0 is never read.
	 */
	public Object get(String aPath) {
		Object aValue = null;
		DataRow aCurrentRow = aIn;
		String[] strAttr = aPath.split("/");
		if (strAttr.length > 0) {
			for (int i = 1; i < strAttr.length; i++) {
				// Every segment except the last moves aCurrentRow one level deeper; only the final
				// segment sets aValue.
				if (strAttr.length > 1 && i < strAttr.length - 1) {
					if (strAttr[i].indexOf("[") > -1 && strAttr[i].indexOf("]") > -1) {			
						// The text between the brackets must parse as an int, otherwise a
						// NumberFormatException leaves this method.
						int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")) + "");
						String list_key = strAttr[i].substring(0,strAttr[i].indexOf("["));
						aCurrentRow = ((DataList)aCurrentRow.get(list_key)).get(list_num);
					}else{
						// A plain middle segment must name a value that is itself a DataRow, or
						// the cast fails.
						aCurrentRow = (DataRow) aCurrentRow.get(strAttr[i]);
					}
					
				} else {
					aValue = aCurrentRow.get(strAttr[i]);
				}
			}
		} else {
			aValue = aCurrentRow.get(strAttr[0]);
		}
		return aValue;
	}
	
	/**
	 * Walks the path exactly as get does and returns the same result.
	 */
	public Object getValue(String aPath) {
		Object aValue = null;
		DataRow aCurrentRow = aIn;
		String[] strAttr = aPath.split("/");
		if (strAttr.length > 0) {
			for (int i = 1; i < strAttr.length; i++) {
				if (strAttr.length > 1 && i < strAttr.length - 1) {
					if (strAttr[i].indexOf("[") > -1 && strAttr[i].indexOf("]") > -1) {			
						int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")) + "");
						String list_key = strAttr[i].substring(0,strAttr[i].indexOf("["));
						aCurrentRow = ((DataList)aCurrentRow.get(list_key)).get(list_num);
					}else{
						aCurrentRow = (DataRow) aCurrentRow.get(strAttr[i]);
					}
					
				} else {
					aValue = aCurrentRow.get(strAttr[i]);
				}
			}
		} else {
			aValue = aCurrentRow.get(strAttr[0]);
		}
		return aValue;
	}

	public StringBuffer getWrite() {
		return aWrite;
	}

	public void put(String key, String value){
		
	}	
	
	/**
	 * Ids that were never set resolve to an empty string rather than null.
	 */
	public Object getParentDataPath(String aId) {
		return parentDataPathMap.get(aId) == null ? "" : parentDataPathMap.get(aId);
	}
	
	public void setParentDataPath(String aId, String parentDataPath) {
		parentDataPathMap.put(aId, parentDataPath);
	}
}
