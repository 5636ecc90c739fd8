package com.dallevan.platform.system.msg.msgformat.core.module;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points that hand every call to a new MsgFormatService4XML. The configuration
 * document is static, so it is not parsed again.
 */
public class MsgFormatServiceFactory {
	public static DataList getSelectList() {
		DataList aList = new CMDataList();
		// The pre-built empty list is discarded and the service result is returned as is.
		aList = getDao().getSelectList();
		return aList;
	}
	
	public static DataRow getSelectRow(String aDefineType) {
		DataRow aRow = new CMData();
		aRow = getDao().getSelectRow(aDefineType);
		return aRow;
	}
	
	public static DataList getSelectDefineList(DataRow aIn) {
		DataList aList = new CMDataList();
		aList = getDao().getSelectDefineList(aIn);
		return aList;
	}
	
	public static DataList getDefineList() {
		DataList aList = new CMDataList();
		aList = getDao().getDefineList();
		return aList;
	}

	public static DataRow getDefineRow(String aDefineCode) {
		DataRow aRow = new CMData();
		aRow = getDao().getDefineRow(aDefineCode);
		return aRow;
	}

	/**
	 * Returns null, since the XML service has no node row.
	 */
	public static DataRow getNodeRow() {
		DataRow aRow = new CMData();
		aRow = getDao().getNodeRow();
		return aRow;
	}
	
	public static Map getNodeUrlMap(String aSchema) {
		Map aMap = new HashMap();
		aMap = getDao().getNodeUrlMap(aSchema);
		return aMap;
	}
	
	public static DataRow getRootNodeRow(String aPath) {
		DataRow aRow = new CMData();
		aRow = getDao().getRootNodeRow(aPath);
		return aRow;
	}

	public static DataList getChildrenNode(Object obj) {
		DataList aList = new CMDataList();
		aList = getDao().getChildrenNode(obj);
		return aList;
	}
	
	public static void printXml(Writer aOut, String aPath) {
		new PrintWriter(aOut);
		getDao().printXml(aOut, aPath);
	}
	
	private static MsgFormatServiceInterface getDao() {
		return new MsgFormatService4XML();
	}
}
