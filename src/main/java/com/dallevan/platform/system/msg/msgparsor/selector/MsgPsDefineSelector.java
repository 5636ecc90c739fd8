/*
 * Maps a message's extension values to a server code. The constructor stores a type and up to
 * three column names, then initSelect reads the select-definition rows once and registers each
 * row's server_code in selectMaps. The key is an Object[] made of the type followed by the values
 * of the named columns that the row actually fills. getDefineImp later builds a key the same way
 * from a caller's row and looks it up. Both the write and the read go through reflection on the
 * DoubleKeyMap.
 */
package com.dallevan.platform.system.msg.msgparsor.selector;

import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.core.module.MsgParsorServiceFactory;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineSelectorInf;
import com.dallevan.platform.system.utils.DoubleKeyMap;
import com.dallevan.platform.system.utils.RefUtils;

import org.apache.log4j.Logger;

public class MsgPsDefineSelector implements MsgPsDefineSelectorInf {
	private static Logger logger = Logger.getLogger(MsgPsDefineSelector.class);
	private String extend_key = "";
	private String extend_key2 = "";
	private String extend_key3 = "";
	private String type = "";
	/**
	 * Holds the key-to-server_code entries that initSelect fills and getDefineImp reads; it is
	 * filled only during construction.
	 */
	private DoubleKeyMap  selectMaps = new DoubleKeyMap();
	
	/**
	 * 构造函数1
	 */
	public MsgPsDefineSelector(DataRow aIn){
		type = aIn.getString("type");
		extend_key = aIn.getString("extend_key");
		extend_key2 = aIn.getString("extend_key2");
		extend_key3 = aIn.getString("extend_key3");
		// This must run after the four fields are set, because initSelect reads them to build
		// every key.
		initSelect(aIn);
	}
	/**
	 * selectMaps初始化
	 */
	private void initSelect(DataRow aIn){
		// If the list is null, the loop body never runs and no entries are registered.
		DataList aSelectDefineList = MsgParsorServiceFactory.getSelectDefineList(aIn);
		for (int i = 0; aSelectDefineList != null && i < aSelectDefineList.size(); i++){
			try{
				DataRow aSelectDefineRow = aSelectDefineList.get(i);
				String strExtendKey = "";
				// A column joins the key only when it is configured and this row holds a non-null
				// value under it, so rows that fill different columns get keys of different
				// lengths.
				if (extend_key != null && !"".equals(extend_key) && aSelectDefineRow.get(extend_key) != null){
					strExtendKey += extend_key;
				}
				if (extend_key2 != null && !"".equals(extend_key2) && aSelectDefineRow.get(extend_key2) != null){
					strExtendKey += "," + extend_key2;
				}
				if (extend_key3 != null && !"".equals(extend_key3) && aSelectDefineRow.get(extend_key3) != null){
					strExtendKey += "," + extend_key3;
				}
				// These classes pick the putValue(Object, Object[]) overload: the server_code is
				// the value and the key array is the second argument.
				Class[] argsClass = new Class[]{Object.class, Object[].class};
				Object[] argsValue = null;
				if (!"".equals(strExtendKey)){
					// Example: with extend_key "channel", a row with channel=SMS and
					// server_code=S1 stores the key {type, "SMS"} mapped to S1.
					Object[] argsKeyValue = new Object[strExtendKey.split(",").length+1];
					argsValue = new Object[]{aSelectDefineRow.getString("server_code"), argsKeyValue};
					argsKeyValue[0] = type;
					for(int j = 0; j < strExtendKey.split(",").length; j++){
						argsKeyValue[j+1] = aSelectDefineRow.getString(strExtendKey.split(",")[j]);
					}					
				}else{
					Object[] argsKeyValue = new Object[]{type};
					argsValue = new Object[]{aSelectDefineRow.getString("server_code"), argsKeyValue};
				}
				RefUtils.invokeMethod(selectMaps, "putValue", argsClass, argsValue);
			}catch(Exception e){
				// A failing row is logged and skipped, and the remaining rows are still
				// registered.
				e.printStackTrace();
				logger.info(e);
			}
		}		
	}
	/**
	 * 获取程序实现的方法
	 */
	public String getDefineImp(String aType, DataRow aExtend) {
		String aServerCode = "";
		try{
			String strExtendKey = "";
			if (aExtend != null){
				// The key columns are chosen by the same rules as in initSelect, so a caller row
				// that fills the same columns yields an equal key. A null aExtend gives the key
				// {type} alone.
				if (extend_key != null && !"".equals(extend_key) && aExtend.get(extend_key) != null){
					strExtendKey += extend_key;
				}
				if (extend_key2 != null && !"".equals(extend_key2) && aExtend.get(extend_key2) != null){
					strExtendKey += "," + extend_key2;
				}
				if (extend_key3 != null && !"".equals(extend_key3) && aExtend.get(extend_key3) != null){
					strExtendKey += "," + extend_key3;
				}
			}
			Class[] argsClass = new Class[]{Object[].class};
			Object[] argsValue = null;
			if (!"".equals(strExtendKey)){
				Object[] argsKeyValue = new Object[strExtendKey.split(",").length+1];
				argsValue = new Object[]{argsKeyValue};
				argsKeyValue[0] = type;
				for(int j = 0; j < strExtendKey.split(",").length; j++){
					argsKeyValue[j+1] = aExtend.getString(strExtendKey.split(",")[j]);
				}					
			}else{
				Object[] argsKeyValue = new Object[]{type};
				argsValue = new Object[]{argsKeyValue};
			}
			Object oServerCode = RefUtils.invokeMethod(selectMaps, "getValue", argsClass, argsValue);
			// When no entry matches, or the lookup throws, the result stays "".
			if (oServerCode != null){
				aServerCode = oServerCode + "";
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.info(e);
		}		
		return aServerCode;
	}

}
