/*
 * Base parse node: the constructor loads configuration attributes into fields and assigns a unique
 * id, and parsor either walks child nodes or stores one value in the shared parse context. A node
 * with child ids is a container: each child is looked up in the definition by id, given this
 * node's path as its parent path keyed by the child's id, and parsed in order until one returns a
 * non-positive result. A node without children is a leaf that picks a value and stores it at
 * parent path + "/" + dataName.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.paytext;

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

/** 
 * @description: 报文解析节点基类（正向）
 */
public class PayTextPsNode implements MsgPsNodeInf {
	
	/** 
	 * 构造
	 * @param attrs
	 */
	public PayTextPsNode(Map attrs) {	
		// initAttrs is overridable, so a subclass version runs here before that subclass's own
		// field initializers.
		initAttrs(attrs);
		
		// 设置ID
		id = new Date().getTime() + "_" + Math.random();
	}
	
	// 属性解析结果
	private DataRow attrRow = new CMData();
	// 数据映射名称
	private String dataName;
	/**
	 * Unique per instance (timestamp plus a random number); the context keys each node's parent
	 * path by this id.
	 */
	private String id;
	/**
	 * Selects the conversion in parsorValue; formatSimple supplies its pattern or extra argument.
	 */
	private String formatType = "";
	private String formatSimple = "";
	/**
	 * Constant value that, when non-empty, takes precedence over jumpIndex and defaultValue for a
	 * leaf.
	 */
	private String fixValue = "";
	/**
	 * Context path read for a leaf when neither fixValue nor jumpIndex is set.
	 */
	private String defaultValue = "";
	private String unDataFlag = "";
	private String dataPath = "";
	/**
	 * Context key whose entry a leaf copies when fixValue is empty.
	 */
	private String jumpIndex = "";	
	
	
	public String getJumpIndex() {
		return jumpIndex;
	}


	public void setJumpIndex(String jumpIndex) {
		this.jumpIndex = jumpIndex;
	}


	public String getDefaultValue() {
		return defaultValue;
	}


	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}


	public String getUnDataFlag() {
		return unDataFlag;
	}


	public void setUnDataFlag(String unDataFlag) {
		this.unDataFlag = unDataFlag;
	}


	public String getDataPath() {
		return dataPath;
	}


	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}


	public String getFixValue() {
		return fixValue;
	}


	public void setFixValue(String fixValue) {
		this.fixValue = fixValue;
	}
	
	
	// 子节点数组
	private ArrayList childArr = new ArrayList();


	protected String getFormatType() {
		return formatType;
	}


	protected void setFormatType(String formatType) {
		this.formatType = formatType;
	}
	

	protected String getFormatSimple() {
		return formatSimple;
	}


	protected void setFormatSimple(String formatSimple) {
		this.formatSimple = formatSimple;
	}



	protected ArrayList getChildArr() {
		return childArr;
	}


	protected void setChildArr(ArrayList childArr) {
		this.childArr = childArr;
	}


	protected String getDataName() {
		return dataName;
	}


	protected void setDataName(String dataName) {
		this.dataName = dataName;
	}


	public DataRow getAttrRow() {
		return attrRow;
	}


	public void setAttrRow(DataRow attrRow) {
		this.attrRow = attrRow;
	}


	public String getId() {
		return id;
	}	
	

	protected void setId(String id) {
		this.id = id;
	}


	/**
	 * Known keys are matched case-insensitively into fields; every other key is kept in attrRow as
	 * a string, and a null value becomes the text "null" through string concatenation.
	 */
	public void initAttrs(Map attrs){
		Iterator iter = attrs.keySet().iterator();
		while(iter.hasNext())
		{
			String strAttr = (String)iter.next();
			if("dataName".equalsIgnoreCase(strAttr))
			{
				setDataName(attrs.get(strAttr)+"");
			}else if("formatType".equalsIgnoreCase(strAttr))
			{
				setFormatType(attrs.get(strAttr)+"");
			}else if("formatSimple".equalsIgnoreCase(strAttr))
			{
				setFormatSimple(attrs.get(strAttr)+"");
			}else if("fixValue".equalsIgnoreCase(strAttr))
			{
				setFixValue(attrs.get(strAttr)+"");
			}else if("defaultValue".equalsIgnoreCase(strAttr))
			{
				setDefaultValue(attrs.get(strAttr)+"");
			}else if("unDataFlag".equalsIgnoreCase(strAttr))
			{
				setUnDataFlag(attrs.get(strAttr)+"");
			}else if("dataPath".equalsIgnoreCase(strAttr))
			{
				setDataPath(attrs.get(strAttr)+"");
			}else if("jumpIndex".equalsIgnoreCase(strAttr))
			{
				setJumpIndex(attrs.get(strAttr)+"");
			}else if(strAttr.indexOf("\ufffd\ufffd") > -1)
			{
 			    attrRow.put(strAttr.substring(1), attrs.get(strAttr)+"");
			}else
			{
				attrRow.put(strAttr, attrs.get(strAttr)+"");
			}
		}
	}
	

	/**
	 * Child ids are appended in order, and parsor visits them in that order; a repeated id is
	 * parsed again.
	 */
	public void addChild(String aNodeId){
		childArr.add(aNodeId);
	}

	
	public ArrayList getChildNodes(){
		return childArr;
	}
	
	
	// 执行解析，aCtx为解析上下文，aDefine为报文定义，aExtend扩展参数
	public CMReturn parsor(MsgPsDefineInf aDefine,MsgPsContextInf aCtx,DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1L);

		try {			
			if (objRtn.getValue() > 0) {
				// 1.如果childArr有值，则说明当前节点为格式节点，需要进行子节点解析
				if(childArr != null && childArr.size() > 0){
					// 循环调用节点定义的各子节点的解析方法
					for (int i = 0; objRtn.getValue() > 0 && i < childArr.size(); i++) {
						MsgPsNodeInf aChildNode = aDefine.queryNode(childArr.get(i)+"");
						if(!"".equals(aCtx.getParentDataPath(this.getId()))){
							aCtx.setParentDataPath(aChildNode.getId(),(aCtx.getParentDataPath(this.getId())+"/"+dataName));
						}else{
							aCtx.setParentDataPath(aChildNode.getId(),dataName);
						}
						objRtn = aChildNode.parsor(aDefine,aCtx,new CMData());						
					}
				}else{
					// 2.非格式节点，进行正常信息节点解析
					Object oValue = null;
					if(!"".equals(this.getFixValue())){
						oValue = this.getFixValue();
					}else if(!"".equals(this.getJumpIndex())){
						oValue = aCtx.get(this.getJumpIndex());
					}else{
					    oValue = aCtx.getValue(this.getDefaultValue());
					}
					// Below the root the value goes through parsorValue; at the root it is stored
					// unconverted.
					if(!"".equals(aCtx.getParentDataPath(this.getId()))){
						aCtx.put((aCtx.getParentDataPath(this.getId())+"/"+dataName), parsorValue(oValue));
					}else{
						aCtx.put(dataName, oValue);
					}
				}
			}		
			
		} catch (Exception e) {
			// Any failure, such as a number that does not parse in parsorValue, is printed and
			// turned into a -1 result.
			e.printStackTrace();
			objRtn.setValue(-1L, "");
		}
		
		return objRtn;
	}

	
	/**
	 * Trace: formatType "double" with " 1,234.50 " trims and drops commas to give 1234.5; "long"
	 * with null gives 0; "date" uses formatSimple or yyyy-MM-dd.
	 */
	protected Object parsorValue(Object aValue){
		String aFormatType = formatType;
		String aFormatSimple = formatSimple;
		
		Object objRtn = "";
		if(aFormatType.equalsIgnoreCase("double")){
			aValue = (aValue == null ? "0" : aValue.toString().trim());
			objRtn = Double.parseDouble(aValue.toString().replaceAll(",", ""));
		}else if(aFormatType.equalsIgnoreCase("long")){
			aValue = (aValue == null ? "0" : aValue.toString().trim());
			objRtn = Long.parseLong(aValue.toString().replaceAll(",", ""));
		}else if(aFormatType.equalsIgnoreCase("date")){
			aValue = (aValue == null ? "" : aValue.toString().trim());
			if(!"".equals(aFormatSimple))
				objRtn = Parse4XMLUtils.parseDate(aValue.toString(),aFormatSimple);
			else
				objRtn = Parse4XMLUtils.parseDate(aValue.toString(),"yyyy-MM-dd");
		}else if(!"".equals(aFormatType) && aFormatType.indexOf(".") > -1){
			// A formatType containing "." is treated as a class name, instantiated on every call
			// and cast to MsgValueFormatInf.
			MsgValueFormatInf aFormatValue = (MsgValueFormatInf)RefUtils.newInstance(aFormatType);
			if("".equals(aFormatSimple))
				objRtn = aFormatValue.foramtValue(aValue);
			else
				objRtn = aFormatValue.foramtValue(aValue,aFormatSimple);
		}else{
			// Any other format, including an empty one, yields the trimmed string, with null
			// becoming an empty string.
			objRtn = (aValue == null ? "" : aValue.toString().trim());
		}
		return objRtn;
	}
}
