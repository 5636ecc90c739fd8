package com.dallevan.platform.system.param;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.utils.StringUtils;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * @file Parameter4Properties.java
 * @description Properties实现参数取值的接口实现类
 */
public class Parameter4Properties implements ParameterInterface{
	private static Logger logger = Logger.getLogger(Parameter4Properties.class);
	
	private Map objMap4Properties = null;

	private Properties objProperties = null; 

	/**
	 * @param DataRow aIn 包含数据如下：<br/>
	 *  set_code  配置代码
	 * 	node_path  在此实现里表示property的name
	 * @return String 返回 读取到的参数值
	 */
	public String getParamValue(DataRow aIn){
		// prepair sets objProperties to this set_code's file, so it must run before each read.
		prepair(aIn);

		String aPath = aIn.getString( "node_path" );
		
		// Returns null when the property is absent; con_attr, con_value and query_attr are ignored
		// here.
		return objProperties.getProperty( aPath );
	}
	/**
	 * @param DataRow aIn 包含数据如下：<br/>
	 *  set_code  配置代码
	 * 	node_path  在此实现里表示property的name
	 * @return DataList 以DataRow为结构的List，其中DataRow包含的列名为：<br/>
	 *  attr_value 存储从*.properties取到的值
	 */
	public DataList getParamValues(DataRow aIn){
		//读取
		String strList = getParamValue(aIn);
		//生成返回集合
		DataList objRtn = null;
		// A missing or empty value yields null rather than an empty list.
		if (strList != null && !strList.equals("")){
			objRtn = new CMDataList();
			//分拆
			Iterator iterator = StringUtils.toIterator(strList, ",");
			while (iterator.hasNext()) {

				String keyValue = (String) iterator.next();
				DataRow aRow = new CMData();
				// Each comma-separated item becomes one row under attr_value.
				aRow.put( "attr_value", keyValue );
				objRtn.add( aRow );
			}
			return objRtn;
		}
		return objRtn;

	}

	/**
	 * 打开并读取文件 
	 * @param DataRow aIn 包含数据如下：<br/>
	 * set_code 配置代码
	 */
	public void prepair(DataRow aIn){
		// Caches one Properties per set_code once its file has loaded; a file that fails to load is
		// logged and read again on the next lookup.
		String aSetCode = aIn.getString( "set_code" );

		String fileName = ParamAgent.getConfFileName( aSetCode );

		//如果映射表为null则创建新的映射表
		if ( objMap4Properties == null ){
			objMap4Properties = new HashMap();

		}

		//同一文件仅读取一次
		if ( objMap4Properties.containsKey( aSetCode ) ){

			objProperties = (Properties)objMap4Properties.get( aSetCode );

		}else{

			objProperties = new Properties();
			
			try {
				FileInputStream objIn = new FileInputStream(fileName);
				objProperties.load(objIn);
				objIn.close();

				objMap4Properties.put( aSetCode, objProperties );
			} catch (Exception e) {
				logger.error(e, e);
			}

		}

	}
}
