/*
 * Static entry point for the message-format configuration: each method forwards to a new
 * MsgFormatService4XML obtained from getDao and returns its result unchanged. Creating an instance
 * per call does not reparse the configuration, because the parsed document is held in a static
 * field of that class.
 */
package com.dallevan.platform.system.msg.msgformat.core.module;

import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;

import java.io.Writer;
import java.util.Map;

public class MsgFormatServiceFactory {
	public static DataList getSelectList() {
		return getDao().getSelectList();
	}
	
	public static DataRow getSelectRow(String aDefineType) {
		return getDao().getSelectRow(aDefineType);
	}
	
	public static DataList getSelectDefineList(DataRow aIn) {
		return getDao().getSelectDefineList(aIn);
	}
	
	public static DataList getDefineList() {
		return getDao().getDefineList();
	}

	public static DataRow getDefineRow(String aDefineCode) {
		return getDao().getDefineRow(aDefineCode);
	}

	public static DataRow getNodeRow() {
		return getDao().getNodeRow();
	}
	
	public static Map getNodeUrlMap(String aSchema) {
		return getDao().getNodeUrlMap(aSchema);
	}
	
	public static DataRow getRootNodeRow(String aPath) {
		return getDao().getRootNodeRow(aPath);
	}

	public static DataList getChildrenNode(Object obj) {
		return getDao().getChildrenNode(obj);
	}
	
	public static void printXml(Writer aOut, String aPath) {
		getDao().printXml(aOut, aPath);
	}
	
	/**
	 * The only place that picks the implementation, so changing the returned class changes every
	 * method above.
	 */
	private static MsgFormatServiceInterface getDao() {
		return new MsgFormatService4XML();
	}
}
