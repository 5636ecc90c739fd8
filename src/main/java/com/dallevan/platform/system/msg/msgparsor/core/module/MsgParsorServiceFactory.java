/*
 * Static facade over the message-parser lookups. Each method gets a fresh MsgParsorService4XML
 * through getDao and forwards its arguments and result unchanged. Every call still reads the same
 * configuration, because the parsed document is held in that class's static field rather than in
 * the instance.
 */
package com.dallevan.platform.system.msg.msgparsor.core.module;

import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;

import java.util.Map;

/**
 * 消息服务工厂类
 *
 */
public class MsgParsorServiceFactory{
	
	public static DataList getSelectList(){
		return MsgParsorServiceFactory.getDao().getSelectList();
	}

	public static DataRow getSelectRow(String aDefineType){
		return MsgParsorServiceFactory.getDao().getSelectRow(aDefineType);
	}

	public static DataList getSelectDefineList(DataRow aIn){
		return MsgParsorServiceFactory.getDao().getSelectDefineList(aIn);
	}
	
	public static DataList getDefineList(){
		return MsgParsorServiceFactory.getDao().getDefineList();
	}
	
	public static DataRow getDefineRow(String aDefineCode){
		return MsgParsorServiceFactory.getDao().getDefineRow(aDefineCode);
	}
	
	public static DataRow getNodeRow(){
		return MsgParsorServiceFactory.getDao().getNodeRow();
	}
	
	public static Map getNodeUrlMap(String aSchema){
		return MsgParsorServiceFactory.getDao().getNodeUrlMap(aSchema);
	}

	public static DataRow getRootNodeRow(String aPath){
		return MsgParsorServiceFactory.getDao().getRootNodeRow(aPath);
	}

	public static DataList getChildrenNode(Object obj){
		return MsgParsorServiceFactory.getDao().getChildrenNode(obj);
	}
	
	/**
	 * This is the one place that picks the implementation, so changing the class returned here
	 * switches every facade method at once.
	 */
	private static MsgParsorServiceInterface getDao(){
		return new MsgParsorService4XML();
	}

}
