package com.dallevan.platform.system.msg.msgparsor.inf;

import com.dallevan.platform.system.base.DataRow;

/**
 * @title      报文解析规则选择器
 */
public abstract interface MsgPsDefineSelectorInf {
	
	/**
	 * 根据不同的参数获取不同的定义文件路径
	 * @param path
	 * @param simpleDataRow
	 * @return 定义文件路径
	 */
	public abstract String getDefineImp(String path, DataRow simpleDataRow);

}
