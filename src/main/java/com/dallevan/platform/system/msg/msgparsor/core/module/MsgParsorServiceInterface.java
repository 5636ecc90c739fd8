/*
 * Contract that the factory forwards to: selector, select-define and define lookups, node URLs by
 * schema, and walking an XML tree as rows holding node_class, node_object and node_attr_map.
 */
package com.dallevan.platform.system.msg.msgparsor.core.module;

import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;

import java.util.Map;

//定义接口
public interface MsgParsorServiceInterface {

	public DataRow getSelectRow(String aDefineType);
	public DataList getSelectList();
	public DataList getSelectDefineList(DataRow aIn);
	
	public DataList getDefineList();
	public DataRow getDefineRow(String aDefineCode);

	public DataRow getNodeRow();
	public Map getNodeUrlMap(String aSchema);

	public DataRow getRootNodeRow(String aPath);
	public DataList getChildrenNode(Object obj);
}
