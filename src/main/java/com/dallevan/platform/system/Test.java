/*
 * Builds a CMData row with five attributes (set_code, node_path, con_attr, con_value, query_attr),
 * passes it to Parameter4XML.getParamValue and prints the returned string to standard output.
 */
package com.dallevan.platform.system;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.param.Parameter4XML;

public class Test {

	public static void main(String[] args) {
		DataRow dr = new CMData();
		dr.put("set_code", "cms.001.001");
		dr.put("node_path", "/Root");
		dr.put("con_attr","1");
		dr.put("con_value","2");
		dr.put("query_attr","3");
		Parameter4XML objParam = new Parameter4XML();
		String strValue = objParam.getParamValue(dr);
		System.out.println(strValue);
	}

}
