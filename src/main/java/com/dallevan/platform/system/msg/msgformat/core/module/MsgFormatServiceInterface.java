/*
 * Contract for reading message-format configuration: selectors and their defines, server defines,
 * node name-to-URL maps per schema, walking an XML file's element tree as rows, and copying a
 * file's text to a Writer.
 */
package com.dallevan.platform.system.msg.msgformat.core.module;

import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;

import java.io.Writer;
import java.util.Map;

public interface MsgFormatServiceInterface {
	public DataRow getSelectRow(String aDefineType);
	public DataList getSelectList();
	public DataList getSelectDefineList(DataRow aIn);
	
	public DataList getDefineList();
	public DataRow getDefineRow(String aDefineCode);
	
	public DataRow getNodeRow();
	
	public Map getNodeUrlMap(String aSchema);
	public DataRow getRootNodeRow(String aPath);
	
	public DataList getChildrenNode(Object obj);
	public void printXml(Writer aOut, String aPath);
}
