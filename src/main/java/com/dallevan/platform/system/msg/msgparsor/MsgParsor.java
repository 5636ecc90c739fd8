/*
 * Parses incoming message text by routing it through two maps built at construction. One holds
 * selectors keyed by message type and the other holds parser definitions keyed by server code;
 * both kinds are created reflectively from rows returned by MsgParsorServiceFactory. For each
 * call, the selector for the type picks a server code from the extension row, and the definition
 * with that code either parses the text or supplies its template path. A failure at any step is
 * recorded as -1 in a CMReturn rather than thrown. init(type, code) can add or replace a single
 * selector and definition after construction, and the static helpers and main load sample input
 * for a manual run.
 */
package com.dallevan.platform.system.msg.msgparsor;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.MsgFormat;
import com.dallevan.platform.system.msg.msgparsor.core.module.MsgParsorServiceFactory;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineSelectorInf;
import com.dallevan.platform.system.utils.RefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 消息解析主类，获取消息，根据类型选择相应的消息解析器，进行消息解析
 * @filename		：MsgParsor.java
 * @description		：消息解析
 */
public class MsgParsor {
	private static Logger logger = Logger.getLogger(MsgParsor.class);
	/**
	 * Keys come from the "type" column; values are instances of the class named in "select_url".
	 */
	private Map aSelectorMaps = new HashMap();//消息解析器选择器
	/**
	 * Keys come from the "server_code" column; values are instances of the class named in
	 * "server_url".
	 */
	private Map aDefineMaps = new HashMap();//消息解析器
	/**
	 * Created when the class loads, so the factory configuration is read on first use of
	 * MsgParsor.
	 */
	private static MsgParsor instance = new MsgParsor();//消息解析器
	/**
	 * 消息解析器单例
	 * @return
	 */
	public static MsgParsor getInstance(){
		return MsgParsor.instance;
	}
	/**
	 * 获取报文模板所在文件路径
	 * @param aType
	 * @param aExtendRow
	 * @return
	 */
	public String getMsgFilePath(String aType,DataRow aExtendRow){
		// Returns "" when the selector, the server code or the definition is missing, or when an
		// exception occurs; the CMReturn status never leaves this method.
		String aPath = "";
		CMReturn objRtn = new CMReturn(1);
		MsgPsDefineSelectorInf aMsgPsDefineSelector = null;
		MsgPsDefineInf aMsgPsDefine = null;
		try{
			if(objRtn.getValue() > 0){
				aMsgPsDefineSelector = (MsgPsDefineSelectorInf)this.aSelectorMaps.get(aType);
				if(aMsgPsDefineSelector == null){
					objRtn.setValue(-1,""+aType+"");
				}
			}
			if(objRtn.getValue() > 0){
				String aDefineServiceCode = aMsgPsDefineSelector.getDefineImp(aType,aExtendRow);
				if(!"".equals(aDefineServiceCode)){
					aMsgPsDefine = (MsgPsDefineInf)this.aDefineMaps.get(aDefineServiceCode);
					if(aMsgPsDefine != null){
						aPath = aMsgPsDefine.getPath();
					}else{
						objRtn.setValue(-1,""+aType+"");
					}
				}else{
					objRtn.setValue(-1,""+aType+"");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
			objRtn.setValue(-1,"");
		}
		return aPath;
	}
	/**
	 * 初始化函数,把数据库中配置的解析器选择器，解析器信息，根据类名放入重用MAP
	 */
	public MsgParsor(){
		// Each new MsgParsor loads all configuration again, separately from the shared instance.
		this.init();
	}
	/**
	 * Looks up the selector and the definition independently, so parsing only succeeds if the
	 * server code the selector chooses is aDefineCode or an already loaded definition.
	 */
	public void init(String aDefineType,String aDefineCode){
		this.initSelectMap(aDefineType);
		this.initDefineMap(aDefineCode);
	}
	/**
	 * 消息解析
	 * @param aType
	 * @param aIn
	 * @param aExtend
	 * @return
	 */
	public DataRow parsor(String aType,StringBuffer aIn,DataRow aExtend){
		// A null result means failure; on success aRead holds what the definition filled in.
		CMReturn objRtn = new CMReturn(1);
		DataRow aRead = new CMData();
		objRtn = this.parsor(aType, aIn, aRead, aExtend);
		if(objRtn.getValue() <= 0){
			aRead = null;
		}
		return aRead;
	}
	/**
	 * 消息解析
	 * @param aType
	 * @param aIn
	 * @param aRead
	 * @param aExtend
	 * @return
	 */
	public CMReturn parsor(String aType,StringBuffer aIn,DataRow aRead,DataRow aExtend){
		// Each stage is gated on objRtn being positive, so a later step runs only if the earlier
		// one succeeded; aRead is filled in place.
		CMReturn objRtn = new CMReturn(1);
		MsgPsDefineSelectorInf aMsgPsDefineSelector = null;
		MsgPsDefineInf aMsgPsDefine = null;
		try{
			if(objRtn.getValue() > 0){
				aMsgPsDefineSelector = (MsgPsDefineSelectorInf)this.aSelectorMaps.get(aType);
				if(aMsgPsDefineSelector == null){
					objRtn.setValue(-1,""+aType+"");
				}
			}
			if(objRtn.getValue() > 0){
				String aDefineServiceCode = aMsgPsDefineSelector.getDefineImp(aType,aExtend);
				if(!"".equals(aDefineServiceCode)){
					aMsgPsDefine = (MsgPsDefineInf)this.aDefineMaps.get(aDefineServiceCode);
					if(aMsgPsDefine != null){
						// The definition's own CMReturn becomes the result, so its value decides
						// success.
						objRtn = aMsgPsDefine.parsor(aIn, aRead);
					}else{
						objRtn.setValue(-1,""+aType+"");
					}
				}else{
					objRtn.setValue(-1,""+aType+"");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
			// Any exception overrides the status with -1 and an empty message.
			objRtn.setValue(-1,"");
		}
		return objRtn;
	}
	
	/**
	 * 初始化函数,把数据库中配置的解析器选择器，解析器信息，根据类名放入重用MAP
	 */
	public void init(){
		this.initSelectMap();
		this.initDefineMap();
	}
	/**
	 * 初始函数,把数据库中配置的解析器选择器信息，根据类名放入重用MAP
	 */
	private void initSelectMap(){
		// Each row is wrapped in its own try, so one bad row does not stop the others from
		// loading.
		DataList aTypeList = MsgParsorServiceFactory.getSelectList();
		if(aTypeList != null && aTypeList.size() > 0){
			for(int i = 0;i < aTypeList.size();i ++){
				try {
					DataRow argRow = aTypeList.get(i);
					// Selector classes must have a constructor taking a DataRow, and they receive
					// their own config row.
					Class[] argsClass = new Class[]{Class.forName("com.dallevan.platform.system.base.DataRow")};
					Object[] args = new Object[]{argRow};
					MsgPsDefineSelectorInf aMsgPsDefineSelector = (MsgPsDefineSelectorInf)RefUtils.newInstance(argRow.getString("select_url"),argsClass, args);
					if(aMsgPsDefineSelector != null){
						// A later row with the same type replaces the earlier selector.
						this.aSelectorMaps.put(argRow.getString("type"), aMsgPsDefineSelector);
						logger.info(MsgParsor.class+".initSelectMap."+argRow.getString("type")+""); 
					}else{
						logger.info(MsgParsor.class+".initSelectMap."+argRow.getString("type")+""); 
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					logger.info(e);
				} catch (Exception e) {
					e.printStackTrace();
					logger.info(e);
				}
			}
		}
	}
	/**
	 * 初始函数,把数据库中配置的类名放入重用MAP
	 */
	private void initDefineMap(){
		DataList aDefineList = MsgParsorServiceFactory.getDefineList();
		for(int i = 0;aDefineList != null && i < aDefineList.size();i ++){
			try {
				DataRow aDefineRow = aDefineList.get(i);
				Class[] argsClass = new Class[]{Class.forName("com.dallevan.platform.system.base.DataRow")};
				Object[] args = new Object[]{aDefineRow};
				// Rows with an empty or missing server_url are skipped without logging.
				if(aDefineRow.getString("server_url") != null && !"".equals(aDefineRow.getString("server_url"))){
					MsgPsDefineInf aMsgDefine = (MsgPsDefineInf)RefUtils.newInstance(aDefineRow.getString("server_url"),argsClass, args);
					if(aMsgDefine != null){
						this.aDefineMaps.put(aDefineRow.getString("server_code"), aMsgDefine);
						logger.info(MsgParsor.class+".initDefineMap."+aDefineRow.getString("server_code")+" \u02b5\ufffd\ufffd\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd");
					}else{
						logger.info(MsgParsor.class+".initDefineMap."+aDefineRow.getString("server_code")+"");
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				logger.info(e);
			} catch (Exception e) {
				e.printStackTrace();
				logger.info(e);
			}
		}
	}
	/**
	 * 初始函数,把数据库中配置的解析器选择器信息，根据类名放入重用MAP
	 */
	private void initSelectMap(String aDefineType){
		try {
			// A null row adds nothing.
			DataRow argRow = MsgParsorServiceFactory.getSelectRow(aDefineType);
			if(argRow != null){
				Class[] argsClass = new Class[]{Class.forName("com.dallevan.platform.system.base.DataRow")};
				Object[] args = new Object[]{argRow};
				MsgPsDefineSelectorInf aMsgPsDefineSelector = (MsgPsDefineSelectorInf)RefUtils.newInstance(argRow.getString("select_url"),argsClass, args);
				if(aMsgPsDefineSelector != null){
					this.aSelectorMaps.put(aDefineType, aMsgPsDefineSelector);
					logger.info(MsgParsor.class+".initSelectMap."+aDefineType+""); 
				}else{
					logger.info(MsgParsor.class+".initSelectMap."+aDefineType+""); 
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			logger.info(e);
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
		}
	}
	/**
	 * 初始函数,把数据库中配置的类名放入重用MAP
	 */
	private void initDefineMap(String aDefineCode){
		try {
			DataRow aDefineRow = MsgParsorServiceFactory.getDefineRow(aDefineCode);
			if(aDefineRow != null){
				Class[] argsClass = new Class[]{Class.forName("com.dallevan.platform.system.base.DataRow")};
				Object[] args = new Object[]{aDefineRow};
				// Same rules as initDefineMap: no server_url means no definition is added.
				if(aDefineRow.getString("server_url") != null && !"".equals(aDefineRow.getString("server_url"))){
					MsgPsDefineInf aMsgDefine = (MsgPsDefineInf)RefUtils.newInstance(aDefineRow.getString("server_url"),argsClass, args);
					if(aMsgDefine != null){
						this.aDefineMaps.put(aDefineRow.getString("server_code"), aMsgDefine);
						logger.info(MsgParsor.class+".initDefineMap."+aDefineRow.getString("server_code")+" \u02b5\ufffd\ufffd\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd");
					}else{
						logger.info(MsgParsor.class+".initDefineMap."+aDefineRow.getString("server_code")+"");
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			logger.info(e);
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
		}
	}
	
	/**
	 * Reads a fixed local XML file and pretty-prints it with a one-space indent and expanded empty
	 * elements, to produce sample parser input.
	 */
	private static StringBuffer getExampleStr4XML() throws JDOMException, IOException{
		StringBuffer aIn = new StringBuffer();
		SAXBuilder builder = new SAXBuilder();//一个SAX解析器 
        //读取一XML文件，并返回指向该文件的Jdom doc对象
        Document objDoc = builder.build(new File("E:\\workspace\\201106_STD\\mind\\com\\mind\\platform\\system\\msg\\msgparsor\\1.xml"));
        Format format = Format.getPrettyFormat();
        format.setEncoding("");
        format.setIndent(" ");
        format.setExpandEmptyElements(true);
        XMLOutputter outPut = new XMLOutputter(format);
        aIn.append(outPut.outputString(objDoc));
        return aIn;
	}
	private static StringBuffer getExampleStr4ReportXML() throws JDOMException, IOException{
		StringBuffer aIn = new StringBuffer();
		SAXBuilder builder = new SAXBuilder();//一个SAX解析器 
        //读取一XML文件，并返回指向该文件的Jdom doc对象
        Document objDoc = builder.build(new File("E:\\workspace\\201106_STD\\src\\config\\report\\define\\JustTestReport.xml"));
        Format format = Format.getPrettyFormat();
        format.setEncoding("");
        format.setIndent(" ");
        format.setExpandEmptyElements(true);
        XMLOutputter outPut = new XMLOutputter(format);
        aIn.append(outPut.outputString(objDoc));
        return aIn;
	}
	/**
	 * Reads the file in 1024-byte chunks and decodes each chunk separately with the platform
	 * default charset.
	 */
	private static StringBuffer getExampleStr4MT101() throws JDOMException, IOException{
		StringBuffer aIn = new StringBuffer();
		FileInputStream in = new FileInputStream(new File("F:\\work\\msg_mind\\src\\com\\mind\\platform\\system\\msg\\msgparsor\\txt1.txt"));
		byte[] buffer = new byte[1024];
		int size = 0;
		while((size = in.read(buffer,0,buffer.length)) != -1){
			aIn.append(new String(buffer,0,size));
		}
		in.close();
        return aIn;
	}
	
	/**
	 * Formats a SIGN message with MsgFormat and parses it back using the same extension row (code
	 * "0001"), so both directions are selected with the same key values.
	 */
	public static void main(String[] args) throws JDOMException, IOException {
		MsgParsor aParsor = new MsgParsor();
		StringBuffer aIn = new StringBuffer();
		DataRow aRead = new CMData();
		{
			aIn = new StringBuffer(new MsgFormat().format("SIGN", MsgFormat.getSignExampleData4XML1(), new CMData().put("code", "0001")));
			System.out.println("\ufffd\ufffd\ufffd\ufffdSIGN\ufffd\ufffd\ufffd\u013f\ufffd\u02bc\ufffd\ufffd################################");
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u05b7\ufffd#############################"+aIn);
			aRead = aParsor.parsor("SIGN",aIn,new CMData().put("code", "0001"));
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013d\ufffd\ufffd#########################");
			System.out.println(aRead);
		}
	}
}
