package com.dallevan.platform.system.msg.msgparsor.core.module;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息服务工厂类
 *
 */
public class MsgParsorServiceFactory{
	
	/**
	 * Each call delegates to a new implementation instance. The configuration document is static,
	 * so it is not reloaded.
	 */
	public static DataList getSelectList(){
		DataList aList = new CMDataList();
		// The implementation's result replaces the preset empty list.
		aList = MsgParsorServiceFactory.getDao().getSelectList();
		return aList;
	}

	public static DataRow getSelectRow(String aDefineType){
		DataRow aRow = new CMData();
		aRow = MsgParsorServiceFactory.getDao().getSelectRow(aDefineType);
		return aRow;
	}

	public static DataList getSelectDefineList(DataRow aIn){
		DataList aList = new CMDataList();
		aList = MsgParsorServiceFactory.getDao().getSelectDefineList(aIn);
		return aList;
	}
	
	public static DataList getDefineList(){
		DataList aList = new CMDataList();
		aList = MsgParsorServiceFactory.getDao().getDefineList();
		return aList;
	}
	
	public static DataRow getDefineRow(String aDefineCode){
		DataRow aRow = new CMData();
		aRow = MsgParsorServiceFactory.getDao().getDefineRow(aDefineCode);
		return aRow;
	}
	
	public static DataRow getNodeRow(){
		DataRow aRow = new CMData();
		// This passes through the null that the XML implementation always returns.
		aRow = MsgParsorServiceFactory.getDao().getNodeRow();
		return aRow;
	}
	
	public static Map getNodeUrlMap(String aSchema){
		Map aMap = new HashMap();
		aMap = MsgParsorServiceFactory.getDao().getNodeUrlMap(aSchema);
		return aMap;
	}

	public static DataRow getRootNodeRow(String aPath){
		DataRow aRow = new CMData();
		aRow = MsgParsorServiceFactory.getDao().getRootNodeRow(aPath);
		return aRow;
	}

	public static DataList getChildrenNode(Object obj){
		DataList aList = new CMDataList();
		aList = MsgParsorServiceFactory.getDao().getChildrenNode(obj);
		return aList;
	}
	
	/**
	 * Every lookup goes through this, so switching the implementation class only needs a change
	 * here.
	 */
	private static MsgParsorServiceInterface getDao(){
		return new MsgParsorService4XML();
	}

}
