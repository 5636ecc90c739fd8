package com.dallevan.platform.system.param;

import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;

/**
 * @file ParameterInterface.java
 * @description 参数取值的接口
 */
public interface ParameterInterface {
	/**
	 * @param DataRow aIn
	 * @return String
	 */
	public String getParamValue(DataRow aIn);
	/**
	 * @param DataRow aIn
	 * @return DataList
	 */
	public DataList getParamValues(DataRow aIn);
}
