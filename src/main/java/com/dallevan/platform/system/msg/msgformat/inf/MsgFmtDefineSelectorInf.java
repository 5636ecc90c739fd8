package com.dallevan.platform.system.msg.msgformat.inf;

import com.dallevan.platform.system.base.DataRow;

/**
 * Chooses the field definition file name from path and aExtend.
 */
public interface MsgFmtDefineSelectorInf {
	/**
	 * <pre>
	 * 通过aExtend匹配报文字段定义文件名
	 * </pre>
	 * @param aExtend
	 * @param path 
	 * @return
	 */
    public String getDefineImp(String path, DataRow aExtend);
}
