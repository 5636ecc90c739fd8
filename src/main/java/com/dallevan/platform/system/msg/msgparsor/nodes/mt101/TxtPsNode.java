package com.dallevan.platform.system.msg.msgparsor.nodes.mt101;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgValueFormatInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsNodeInf;
import com.dallevan.platform.system.parse.Parse4XMLUtils;
import com.dallevan.platform.system.utils.RefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @title      报文解析节点
 */
public class TxtPsNode implements MsgPsNodeInf {

	private static Logger logger = Logger.getLogger(TxtPsNode.class);
	/**
	 * 构造函数 
	 * @param attrs 节点属性
	 */
	public TxtPsNode (Map attrs) {
		initAttrs(attrs);
		this.id = new Date().getTime()+"_"+Math.random();
	}	
	
	private DataRow attrRow = new CMData();
	/** 当前节点对应报文的长度 */
	private String size;
	/** 当前节点对应数据名称 */
	private String dataName;
	/** 当前节点对应id*/
	private String id;	
	/** 数据类型，或格式化类的全路径类名称 */
	private String formatType = "";       
	 /** 格式化 字 */
	private String formatSimple = "";        
	/** 固定值  */
	private String fixValue = "";       
	/** 默认值  */
	private String defaultValue = "";       
	/** 跳过位数  */
	private String jumpSize = "";       
	
	/** 子节点信息 */
	private  ArrayList childArr = new ArrayList ();
	
	/**
	 * 获取 defaultValue
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * 设置 defaultValue
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * 获取 jumpSize
	 * @return the jumpSize
	 */
	public String getJumpSize() {
		return jumpSize;
	}

	/**
	 * 设置 jumpSize
	 * @param jumpSize the jumpSize to set
	 */
	public void setJumpSize(String jumpSize) {
		this.jumpSize = jumpSize;
	}
	
	/**
	 * 获取 fixValue
	 * @return the fixValue
	 */
	public String getFixValue() {
		return fixValue;
	}

	/**
	 * 设置 fixValue
	 * @param fixValue the fixValue to set
	 */
	public void setFixValue(String fixValue) {
		this.fixValue = fixValue;
	}
	
	/**
	 * 获取 formatType
	 * @return the formatType
	 */
	protected String getFormatType() {
		return formatType;
	}

	/**
	 * 设置 formatType
	 * @param formatType the formatType to set
	 */
	protected void setFormatType(String formatType) {
		this.formatType = formatType;
	}
	
	/**
	 * 获取 formatSimple
	 * @return the formatSimple
	 */
	protected String getFormatSimple() {
		return formatSimple;
	}

	/**
	 * 设置 formatSimple
	 * @param formatSimple the formatSimple to set
	 */
	protected void setFormatSimple(String formatSimple) {
		this.formatSimple = formatSimple;
	}
	
	/**
	 * 获取 childArr
	 * @return the childArr
	 */
	protected ArrayList getChildArr() {
		return childArr;
	}

	/**
	 * 设置 childArr
	 * @param childArr the childArr to set
	 */
	protected void setChildArr(ArrayList childArr) {
		this.childArr = childArr;
	}
	
	
	/**
	 * 获取 dataName
	 * @return the dataName
	 */
	protected  String getDataName() {
		return dataName;
	}

	/**
	 * 设置 dataName
	 * @param dataName the dataName to set
	 */
	protected  void setDataName(String dataName) {
		this.dataName = dataName;
	}

	/**
	 * 获取 size
	 * @return the size
	 */
	protected  String getSize() {
		return size;
	}

	/**
	 * 设置 size
	 * @param size the size to set
	 */
	protected  void setSize(String size) {
		this.size = size;
	}

	/**
	 * 获取 attrRow
	 * @return the attrRow
	 */
	public DataRow getAttrRow() {
		return attrRow;
	}
	
	/**
	 * 设置 attrRow
	 * @param attrRow the attrRow to set
	 */
	public void setAttrRow(DataRow attrRow) {
		this.attrRow = attrRow;
	}
	
	/**
	 * 获取 id
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * 设置 id
	 * @param id the id to set
	 */
	protected void setId(String id) {
		this.id = id;
	}
	
	/**
	 * 属性初始化
	 */
	public void initAttrs(Map attrs) {

		Iterator iter = attrs.keySet().iterator();
		while (iter.hasNext()) {
			String strAttr = (String) iter.next();
			if ("dataName".equalsIgnoreCase(strAttr)) {
				setDataName("" + attrs.get(strAttr));
			}else if("size".equalsIgnoreCase(strAttr)){
				setSize("" + attrs.get(strAttr));
			}else if("formatType".equalsIgnoreCase(strAttr)){
				setFormatType("" + attrs.get(strAttr));
			}else if("formatSimple".equalsIgnoreCase(strAttr)){
				setFormatSimple("" + attrs.get(strAttr));
			}else if("fixValue".equalsIgnoreCase(strAttr)){
				setFixValue("" + attrs.get(strAttr));
			}else if("defaultValue".equalsIgnoreCase(strAttr)){
				setDefaultValue("" + attrs.get(strAttr));
			}else if("jumpSize".equalsIgnoreCase(strAttr)){
				setJumpSize("" + attrs.get(strAttr));
			}else {
				attrRow.put(strAttr, "" + attrs.get(strAttr));
			}
		}
	}	
	
	/**
	 * 增加子节点
	 */
	public void addChild(String aNodeId) {
		childArr.add(aNodeId);
	}
	
	/**
	 * 获取子节点
	 */
	public ArrayList getChildNodes(){
		return childArr;
	}
	
	/**
	 * 节点 解析实现   
	 */
	public CMReturn parsor(MsgPsDefineInf  define,
			MsgPsContextInf aCtx, DataRow aExtend) {
		 
		CMReturn objRtn = new CMReturn(1);
		try { 
			if (objRtn.getValue() > 0) {
					if (childArr != null && childArr.size() > 0) {
						
						/**  解析 当前节点下的 子节点信息  */
						  int i = 0;
						  while(objRtn.getValue() > 0 && i < childArr.size()){
							  /**  初始化 子节点实现类    */
							MsgPsNodeInf aChildNode = define
									.queryNode(""+childArr.get(i));
							if(!"".equals(aCtx.getParentDataPath(getId()))){
								aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(getId())
															+  "/" +  dataName);
							}else{
								aCtx.setParentDataPath(aChildNode.getId(),  dataName);
							}
							 /**  父节点将上下文信息传递给 解析实例    */
							objRtn =	aChildNode.parsor(define, aCtx,
								new CMData());
						  i++;
						  }
					} else {
						/**  将节点对应的字段值  解出  */
						   Object oValue = null;
						   if(!"".equals(getFixValue())){
							   /**  获取 固定值   */
						        oValue = getFixValue();
						   }else if(!"".equals(getJumpSize())){
							   /**  按照一定长度跳过  */
							   oValue = aCtx.getValue(size+getJumpSize()) ;
						   }else{
							   /**  取原始报文对应的字段值  */
						       oValue = aCtx.getValue(size) ;
						   }
						   /** 如果没有解析到值，默认值中获取 */
						   if(oValue==null){
							   oValue = getDefaultValue();
						   }
						    
						   /**  获取当前节点的父节点路径   */
						   if(!"".equals(aCtx.getParentDataPath(getId()))){
						    	/** 将 字段节点对应的数据，写入到 执行的 并节点下  */
							    aCtx.put(aCtx.getParentDataPath(getId())+"/"+dataName, parsorValue(oValue));
						   }else{
							    /** 将 字段节点对应的数据，写入到 执行的 并节点下  */
							    aCtx.put(dataName, oValue);
						   }
					}
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.info(e);
			objRtn.setValue(-1, "");
		}
		 
		return objRtn;
	}
	
	/**
	 * 值的格式化解析    具体的 父类TxtPsNode 中实现，子类中可以 扩展 重定义该方法
	 * @return
	 */
	protected Object  parsorValue(Object aValue){
		 String aFormatType =  formatType ;
		 String aFormatSimple =  formatSimple ;
		 Object objRtn ="" ;
		 if(aFormatType.equalsIgnoreCase("double")){
			   aValue = aValue==null||"".equals((""+aValue).trim())?"0":(""+aValue).trim();
			   objRtn = Double.parseDouble((""+aValue).replaceAll(",", ""));
		   }else if (aFormatType.equalsIgnoreCase("long")){
			   aValue = aValue==null||"".equals((""+aValue).trim())?"0":(""+aValue).trim();
			   objRtn = Long.parseLong((""+aValue).replaceAll(",", ""));
		   }else if(aFormatType.equalsIgnoreCase("date")){
			   aValue = aValue==null?"":(""+aValue).trim();
			   if(!"".equals(aFormatSimple)){
				    objRtn = Parse4XMLUtils.parseDate(""+aValue, aFormatSimple);
			   }else{
				   objRtn = Parse4XMLUtils.parseDate(""+aValue, "yyyy-MM-dd");
			   }
		   }else if(!"".equals(aFormatType) && aFormatType.indexOf(".") > -1){
			   /** 自定义的 文本格式化 */
			   MsgValueFormatInf aFormatValue = (MsgValueFormatInf)RefUtils.newInstance(aFormatType);
	    	   if("".equals(aFormatSimple)){
	    		   objRtn = aFormatValue.foramtValue(aValue);
	    	   }else{
	    		   objRtn = aFormatValue.foramtValue(aValue, aFormatSimple);
	    	   }
		   }else{
			   objRtn =aValue==null?"":(""+aValue).trim();
		   }
		 return objRtn;
	 }
}
