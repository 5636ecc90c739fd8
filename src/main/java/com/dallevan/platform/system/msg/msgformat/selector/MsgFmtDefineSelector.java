/*
 * Maps a message type plus up to three optional extension field values to a server code. The
 * constructor reads the type and the names of the extension fields from its config row. initSelect
 * then loads the select-define rows from MsgFormatServiceFactory and stores each row's server_code
 * in a DoubleKeyMap, keyed by an array of the type followed by the values of whichever extension
 * fields that row carries. getDefineImp builds the same kind of key array from the caller's row
 * and looks it up. Both methods must build keys the same way, or lookups miss.
 */
package com.dallevan.platform.system.msg.msgformat.selector;

import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.core.module.MsgFormatServiceFactory;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineSelectorInf;
import com.dallevan.platform.system.utils.DoubleKeyMap;
import com.dallevan.platform.system.utils.RefUtils;

import org.apache.log4j.Logger;

/**
 * 消息格式定义选择器实现，主要用于不同定义，选择器可迭代配置
 * @filename	：MsgFmtDefineSelector.java
 * @description	：MsgFmtDefineSelector实现
 */
public class MsgFmtDefineSelector  implements MsgFmtDefineSelectorInf{
	private static Logger logger = Logger.getLogger(MsgFmtDefineSelector.class);
	private String extend_key = "";//扩展字段名称
	private String extend_key2 = "";//扩展字段名称
	private String extend_key3 = "";//扩展字段名称
	private String type = "";
	/**
	 * Filled only by initSelect through reflective putValue calls and read only by getDefineImp
	 * through getValue; keys are Object arrays whose first element is the configured type.
	 */
	private DoubleKeyMap selectMaps = new DoubleKeyMap();
	/**
	 * 初始化函数
	 * @param aIn
	 */
	public MsgFmtDefineSelector(DataRow aIn){
		this.type = aIn.getString("type");
		this.extend_key = aIn.getString("extend_key");
		this.extend_key2 = aIn.getString("extend_key2");
		this.extend_key3 = aIn.getString("extend_key3");
		// Must run after the extension field names are set, because building each key reads them.
		this.initSelect(aIn);
	}
	/**
	 * 初始函数,把数据库中配置的路由选择值放入重用MAP
	 * @param aIn
	 */
	private void initSelect(DataRow aIn){
		DataList aSelectDefineList = MsgFormatServiceFactory.getSelectDefineList(aIn);
		for(int i = 0;aSelectDefineList != null && i < aSelectDefineList.size();i ++){
			try{
				DataRow aSelectDefineRow = aSelectDefineList.get(i);
				// Comma-joined names of the configured extension fields this row actually has; for
				// example, with extend_key "code" present and extend_key2 unset, the result is
				// "code".
				String strExtendKey = "";
				if(extend_key != null && !"".equals(extend_key) && aSelectDefineRow.get(extend_key) != null){
					strExtendKey += extend_key;
				}
				if(extend_key2 != null && !"".equals(extend_key2) && aSelectDefineRow.get(extend_key2) != null){
					strExtendKey += "," +extend_key2;
				}
				if(extend_key3 != null && !"".equals(extend_key3) && aSelectDefineRow.get(extend_key3) != null){
					strExtendKey += ","+extend_key3;
				}
				// Matches a putValue(Object, Object[]) signature: the value is server_code and the
				// key is the array built below.
				Class[] argsClass = new Class[]{Object.class,Object[].class};
				Object[] argsValue = null;
				// A row with none of the extension fields is stored under the key {type} alone,
				// which serves as the entry for that type when no extension values apply.
				if("".equals(strExtendKey)){
					Object[] argsKeyValue = new Object[]{type};
					argsValue = new Object[]{aSelectDefineRow.getString("server_code"),argsKeyValue};
				}else{
					// The key length is the number of present fields plus one, because index 0
					// always holds the type; "code" alone gives {type, row's code value}.
					Object[] argsKeyValue = new Object[strExtendKey.split(",").length+1];
					argsValue = new Object[]{aSelectDefineRow.getString("server_code"),argsKeyValue};
					argsKeyValue[0] = type;
					for(int j = 0;j < strExtendKey.split(",").length;j ++){
						argsKeyValue[j+1] = aSelectDefineRow.getString(strExtendKey.split(",")[j]);
					}
				}
				RefUtils.invokeMethod(this.selectMaps, "putValue", argsClass, argsValue);
			}catch (Exception e) {
				e.printStackTrace();
				logger.info(e);
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineSelectorInf#getDefineImp(java.lang.String, com.dallevan.platform.system.base.DataRow)
	 */
	public String getDefineImp(String aType,DataRow aExtend){
		String aServerCode = "";
		try{
			// Which fields go into the key depends on what aExtend contains, so a caller row
			// without a field falls back to a shorter key.
			String strExtendKey = "";
			if(aExtend != null){
				if(extend_key != null && !"".equals(extend_key) && aExtend.get(extend_key) != null){
					strExtendKey += extend_key;
				}
				if(extend_key2 != null && !"".equals(extend_key2) && aExtend.get(extend_key2) != null){
					strExtendKey += "," +extend_key2;
				}
				if(extend_key3 != null && !"".equals(extend_key3) && aExtend.get(extend_key3) != null){
					strExtendKey += ","+extend_key3;
				}
			}
			Class[] argsClass = new Class[]{Object[].class};
			Object[] argsValue = null;
			// A null aExtend, or one with none of the fields, looks up {type}.
			if("".equals(strExtendKey)){
				Object[] argsKeyValue = new Object[]{type};
				argsValue = new Object[]{argsKeyValue};
			}else{
				Object[] argsKeyValue = new Object[strExtendKey.split(",").length+1];
				argsValue = new Object[]{argsKeyValue};
				argsKeyValue[0] = type;
				for(int j = 0;j < strExtendKey.split(",").length;j ++){
					argsKeyValue[j+1] = aExtend.getString(strExtendKey.split(",")[j]);
				}
			}
			Object oServerCode = RefUtils.invokeMethod(this.selectMaps, "getValue", argsClass, argsValue);
			// On no match or an exception, the empty string is returned.
			if(oServerCode != null)aServerCode = oServerCode+"";
		}catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
		}
		return aServerCode;
	}
}
