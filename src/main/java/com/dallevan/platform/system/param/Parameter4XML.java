/*
 * Reads parameter values from the XML file that ParamAgent maps to a set_code. getParamValue
 * returns one attribute value from the node chosen by node_path and the con_attr/con_value
 * condition. getParamValues returns the query_attr attribute of every matching node, one
 * attr_value row each. Each call parses the file again; nothing is cached between calls.
 */
package com.dallevan.platform.system.param;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.parse.Parse4XMLUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * @file Parameter4XML.java
 * @description XML实现参数取值的接口实现类
 */
public class Parameter4XML implements ParameterInterface{
	private static Logger logger = Logger.getLogger(Parameter4XML.class);

	/**
	 * @param DataRow aIn 包含数据如下：<br/>
	 *  set_code  配置代码
	 * 	node_path  XML的相对XPATH，即以rootElement为起点的XPATH
	 * 	con_attr  与con_value一起获取一个节点的名
	 * 	con_value 与con_attr意义相同 
	 *  query_attr 查询属性名
	 * @return String 返回 读取到的参数值
	 */
	public String getParamValue(DataRow aIn){
		String strRtn="";

		String aSetCode = aIn.getString( "set_code" );
		String aPath = aIn.getString( "node_path" );
		String aKeyConAttr = aIn.getString( "con_attr" );
		String aKeyConValue = aIn.getString( "con_value" );
		String aQueryAttr = aIn.getString( "query_attr" );

		String aConfFileName = ParamAgent.getConfFileName(aSetCode);

		// When no file is configured for the set_code, the method skips parsing and returns "".
		if (aConfFileName != null && !aConfFileName.equals("")){
			Document objDoc = null;
			try{
				objDoc = Parse4XMLUtils.fileToDoc(aConfFileName);
				// The condition pair is passed separately here, unlike getParamValues, which
				// builds it into the path itself.
				strRtn = Parse4XMLUtils.queryChildAttrValue(objDoc.getRootElement(), aPath, aKeyConAttr, aKeyConValue, aQueryAttr);
			}catch(Exception e){
				e.printStackTrace();
				logger.debug(e);
				// Any parse or query failure gives "" rather than an exception.
				strRtn="";
			}
		}
		return strRtn;
	}
	/**
	 * @param DataRow aIn 包含数据如下：<br/>
	 *  set_code  配置代码
	 * 	node_path  XML的相对XPATH，即以rootElement为起点的XPATH
	 * 	con_attr  与con_value一起获取一个节点的名
	 * 	con_value 与con_attr意义相同 
	 *  query_attr 查询属性名
	 * @return DataList 以DataRow为结构的List，其中DataRow包含的列名为：<br/>
	 *  attr_value 对应set_code的node_path中con_attr与con_value标识的节点的query_attr属性的值（节点集合）
	 */

	public DataList getParamValues(DataRow aIn){
		DataList objList = new CMDataList();
		String aSetCode = aIn.getString( "set_code" );
		String aPath = aIn.getString( "node_path" );
		String aKeyConAttr = aIn.getString( "con_attr" );
		String aKeyConValue = aIn.getString( "con_value" );
		String aQueryAttr = aIn.getString( "query_attr" );
		String aConfFileName = ParamAgent.getConfFileName(aSetCode);

		if (aConfFileName != null && !aConfFileName.equals("")){
			Document objDoc = null;
			try{
				objDoc = Parse4XMLUtils.fileToDoc(aConfFileName);
				String strPath = aPath;
				// Example: node_path "/Items/Item" with con_attr "code" and con_value "A" becomes
				// "/Items/Item[@code='A']". With no con_attr, every node on the path matches.
				if (aKeyConAttr != null && !aKeyConAttr.equals("")){
					strPath += "[@" + aKeyConAttr + "='" + aKeyConValue + "']";
				}
				List rtnList = Parse4XMLUtils.queryChildren(objDoc.getRootElement(), strPath);
				Iterator iterator = rtnList.iterator();
				while (iterator.hasNext()) {
					Element obj = (Element) iterator.next();
					DataRow aRow = new CMData();
					// A node without the query_attr attribute yields a row whose attr_value is
					// null, because JDOM returns null for a missing attribute.
					aRow.put( "attr_value", obj.getAttributeValue( aQueryAttr ) );
					objList.add( aRow );
				}
				return objList;
			}catch(Exception e){
				e.printStackTrace();
				logger.debug(e);
			}
		}
		// On an empty file name this is an empty list. On an exception it holds whatever rows were
		// added before the failure.
		return objList;
	}
}
