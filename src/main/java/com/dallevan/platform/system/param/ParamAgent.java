package com.dallevan.platform.system.param;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.parse.Parse4XMLUtils;
import com.dallevan.platform.system.utils.RefUtils;

import java.io.File;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * @file ParamAgent.java
 * @description 参数管理代理
 */
public class ParamAgent{
	private static Logger logger = Logger.getLogger(ParamAgent.class);

	//实际使用的参数获取实例
	private static ParameterInterface objParam = null;

	static{
		logger.debug("test for ParamAgent.static");
		try{
			String paramType = getParamAttr("/Root/param","","","impl");
			objParam = (ParameterInterface)RefUtils.newInstance(paramType);
		}catch(Exception e){
			logger.error(e, e);
		}
		logger.debug("test for ParamAgent.static");
	}
	/**
	 * @param String aSetCode 配置代码
	 * @param String aPath 节点路径
	 * @param String aKeyAttr 条件属性名
	 * @param String aKeyValue 条件属性值
	 * @param String aQueryAttr 要取值的属性名
	 * @return String 返回 读取到的参数值
	 */
	public static String getValue(String aSetCode, String aPath, String aKeyAttr, String aKeyValue, String aQueryAttr){

		DataRow aRow = genParamRow(aSetCode, aPath, aKeyAttr, aKeyValue, aQueryAttr);
		return objParam.getParamValue(aRow);

	}
	/**
	 * 读取多个属性值
	 * @param String aSetCode 配置代码
	 * @param String aPath 节点路径
	 * @param String aAttr 条件属性名
	 * @param String aValue 条件属性值
	 * @param String aQueryAttr 要取值的属性名
	 * @return DataList
	 */

	public static DataList getValues(String aSetCode, String aPath, String aAttr, String aValue, String aQueryAttr){
		DataRow aRow = genParamRow(aSetCode, aPath, aAttr, aValue, aQueryAttr);
		return objParam.getParamValues(aRow);
	}

	/**
	 * 取得系统绝对路径
	 * @return String 返回系统配置文件路径
	 */
	public static String getSysPath(){
		// Returns the "classes" directory above Conf.xml, or the WEB-INF/lib directory when
		// Conf.xml sits inside a jar.
		String strRtn="";
		String jarFlag="0"; //  0：工程执行， 1：jar执行
		File file = null;
		try{
			file = new File(URLDecoder.decode(ParamAgent.class.getResource("/config/param/Conf.xml").getFile(),"UTF-8"));
		}catch(Exception ex){
			ex.printStackTrace();
			logger.debug(ex);
		}
		if (file.getPath().indexOf("jar!")!=-1){
			jarFlag="1";
		}else{
			jarFlag="0";
		}
		if (!jarFlag.equals("1")){
			while (!file.getName().endsWith("classes")) {
				file=file.getParentFile();
			}
			strRtn=file.getPath();
		}
		else{
			while (!file.getName().endsWith("WEB-INF")&&!file.getName().endsWith("lib")) {
				file=file.getParentFile();
			}
			if (file.getName().endsWith("lib")){
				file=file.getParentFile();
			}
			if (file.getPath().indexOf("file:")!=-1){
				// Drops the "file:/" prefix; "file:/opt/app/WEB-INF" yields "opt/app/WEB-INF/lib",
				// which the check below prefixes with "/".
				strRtn=file.getPath().substring(6)+"/lib";
			}else{
				strRtn=file.getPath()+"/lib";
			}
		}
		if (strRtn.trim().equals("")||strRtn.trim().endsWith("/")){
			strRtn="/";
		}

		// Prefixes "/" unless already rooted or starting with a drive letter like "C:"; a lone "/"
		// stops at the first test.
		if (!strRtn.trim().substring(0,1).equals("/") && !strRtn.trim().substring(1,2).equals(":")){
			strRtn = "/" + strRtn;
		}
		return strRtn;
	}

	/**
	 * @param String aSetCode 配置代码
	 * @param String aPath 节点路径
	 * @param String aAttr 属性名
	 * @param String aValue 属性值
	 * @param String aQueryAttr 查询属性名
	 * @return DataRow
	 */
	private static DataRow genParamRow(String aSetCode, String aPath, String aAttr, String aValue, String aQueryAttr){

		DataRow objRtn = new CMData();
		objRtn.put("set_code",aSetCode);
		objRtn.put("node_path",aPath);
		objRtn.put("con_attr",aAttr);
		objRtn.put("con_value",aValue);
		objRtn.put("query_attr",aQueryAttr);
		return objRtn;
	}
	/**
	 * @param String aPath 节点路径
	 * @param String aKeyAttr 条件属性名
	 * @param String aKeyValue 条件属性值
	 * @param String aQueryAttr 要取值的属性名
	 * @return String 返回 读取到的参数值
	 */
	public static String getParamAttr(String aPath, String aKeyAttr, String aKeyValue, String aQueryAttr){
		// Reads Conf.xml directly rather than through objParam, so the static block can call it
		// before objParam exists. Returns "" on any failure.
		String strRtn = "";
		String aConfFileName = getSysPath() + "/config/param/Conf.xml";
		System.out.println("===================="+aConfFileName);
		Document objDoc = null;
		try{
			objDoc = Parse4XMLUtils.fileToDoc(aConfFileName);
			if (aKeyAttr != null && !aKeyAttr.equals("")){
				// Turns the condition into an XPath predicate: code='X' gives
				// "/Root/ConfFiles/ConfFile[@code='X']".
				aPath += "[@" + aKeyAttr + "='" + aKeyValue + "']";
			}
			strRtn = Parse4XMLUtils.queryChildAttrValue(objDoc.getRootElement(), aPath, aQueryAttr);

		}catch(Exception e){
			e.printStackTrace();
			logger.debug(e);
		}
		return strRtn;
	}

	/**
	 * 取得PARAM文件路径
	 * @param String aSetCode 配置代码
	 * @return String 返回系统配置文件路径
	 */
	public static String getConfFileName(String aSetCode){
		//取得系统路径
		System.out.println("22222222222222222");
		// The path attribute is appended with no separator, so it must begin with "/".
		return getSysPath() + getParamAttr("/Root/ConfFiles/ConfFile","code",aSetCode,"path");

	}
}
