/*
 * Parses a nested message embedded in a field. parsor reads the raw text already stored in the
 * context at this node's path. It resolves the nested type and up to three extension key/value
 * pairs through getNestValue4Path and hands them to the MsgParsor bean obtained from MsgFactor. A
 * non-null result replaces the raw text at the same path. Missing text or any exception, including
 * ones from path resolution or the nested parse, gives a result of -1.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.paytext;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgFactor;
import com.dallevan.platform.system.msg.msgparsor.MsgParsor;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;

import java.util.Iterator;
import java.util.Map;

/** 
 * @description:  嵌套报文解析
 */
public class PayTextPsNestNode extends PayTextPsNode {	
	/**
	 * Nested message type passed to MsgParsor; like the key and value fields below, it may be a
	 * constant, an absolute context path or a dot-relative path.
	 */
	private String nestType = "";
	/**
	 * Each KeyAttr/KeyValue pair becomes one entry of the extension row, but only when its KeyAttr
	 * is configured non-empty.
	 */
	private String nestExtendKeyAttr = "";
	private String nestExtendKeyValue = "";
	private String nestExtendKeyAttr2 = "";
	private String nestExtendKeyValue2 = "";
	private String nestExtendKeyAttr3 = "";
	private String nestExtendKeyValue3 = "";
	
	
	public String getNestType() {
		return nestType;
	}


	public void setNestType(String nestType) {
		this.nestType = nestType;
	}


	public String getNestExtendKeyAttr() {
		return nestExtendKeyAttr;
	}


	public void setNestExtendKeyAttr(String nestExtendKeyAttr) {
		this.nestExtendKeyAttr = nestExtendKeyAttr;
	}


	public String getNestExtendKeyValue() {
		return nestExtendKeyValue;
	}


	public void setNestExtendKeyValue(String nestExtendKeyValue) {
		this.nestExtendKeyValue = nestExtendKeyValue;
	}


	public String getNestExtendKeyAttr2() {
		return nestExtendKeyAttr2;
	}


	public void setNestExtendKeyAttr2(String nestExtendKeyAttr2) {
		this.nestExtendKeyAttr2 = nestExtendKeyAttr2;
	}


	public String getNestExtendKeyValue2() {
		return nestExtendKeyValue2;
	}


	public void setNestExtendKeyValue2(String nestExtendKeyValue2) {
		this.nestExtendKeyValue2 = nestExtendKeyValue2;
	}


	public String getNestExtendKeyAttr3() {
		return nestExtendKeyAttr3;
	}


	public void setNestExtendKeyAttr3(String nestExtendKeyAttr3) {
		this.nestExtendKeyAttr3 = nestExtendKeyAttr3;
	}


	public String getNestExtendKeyValue3() {
		return nestExtendKeyValue3;
	}


	public void setNestExtendKeyValue3(String nestExtendKeyValue3) {
		this.nestExtendKeyValue3 = nestExtendKeyValue3;
	}	

	
	/** 
	 * 构造
	 * @param attrs
	 */
	public PayTextPsNestNode(Map attrs) {
		// super(attrs) already dispatches to this class's initAttrs, but the field initializers
		// above run after it and reset the nest fields to empty, so this second call is what keeps
		// them.
		super(attrs);
		initAttrs(attrs);
	}


	/**
	 * Keys are matched case-insensitively. Any other key, including base settings such as
	 * formatType or fixValue, goes into a new attrRow that replaces the base one rather than into
	 * the base fields.
	 */
	public void initAttrs(Map attrs){
		DataRow attrRow = new CMData();
		Iterator iter = attrs.keySet().iterator();
		while(iter.hasNext())
		{
			String strAttr = (String)iter.next();
			if("dataName".equalsIgnoreCase(strAttr))
			{
				setDataName(attrs.get(strAttr)+"");
			}else if("nestType".equalsIgnoreCase(strAttr))
			{
				setNestType(attrs.get(strAttr)+"");
			}else if("nestExtendKeyAttr".equalsIgnoreCase(strAttr))
			{
				setNestExtendKeyAttr(attrs.get(strAttr)+"");
			}else if("nestExtendKeyValue".equalsIgnoreCase(strAttr))
			{
				setNestExtendKeyValue(attrs.get(strAttr)+"");
			}else if("nestExtendKeyAttr2".equalsIgnoreCase(strAttr))
			{
				setNestExtendKeyAttr2(attrs.get(strAttr)+"");
			}else if("nestExtendKeyValue2".equalsIgnoreCase(strAttr))
			{
				setNestExtendKeyValue2(attrs.get(strAttr)+"");
			}else if("nestExtendKeyAttr3".equalsIgnoreCase(strAttr))
			{
				setNestExtendKeyAttr3(attrs.get(strAttr)+"");
			}else if("nestExtendKeyValue3".equalsIgnoreCase(strAttr))
			{
				setNestExtendKeyValue3(attrs.get(strAttr)+"");
			}else
			{
				attrRow.put(strAttr, attrs.get(strAttr)+"");
			}
		}
		super.setAttrRow(attrRow);
	}
	
	
	// 执行解析，aCtx为解析上下文，aDefine为报文定义，aExtend扩展参数
	public CMReturn parsor(MsgPsDefineInf aDefine,MsgPsContextInf aCtx,DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1L);
		StringBuffer sbIn = new StringBuffer();

		try {				
			// 1.获取当前接口报文体
			if (objRtn.getValue() > 0) {
				Object oSbIn = null;
				if(!"".equals(aCtx.getParentDataPath(this.getId()))){
					oSbIn = aCtx.getValue((aCtx.getParentDataPath(this.getId())+"/"+super.getDataName()));
				}else{
					oSbIn = aCtx.getValue(super.getDataName());
				}				
							
				if (oSbIn != null) {			
					sbIn = new StringBuffer(oSbIn+"");
				} else {
					// Without stored text the node fails and the nested parse is skipped.
					objRtn.setValue(-1L, "");
				}
			}	
			
			// 2.调用相关嵌套报文的解析得到解析Map对象
			if (objRtn.getValue() > 0) {
				String aNestType = getNestValue4Path(this.getNestType(),aCtx);
				String aNestExtendKeyAttr = getNestValue4Path(this.getNestExtendKeyAttr(),aCtx);
				String aNestExtendKeyAttr2 = getNestValue4Path(this.getNestExtendKeyAttr2(),aCtx);
				String aNestExtendKeyAttr3 = getNestValue4Path(this.getNestExtendKeyAttr3(),aCtx);
				String aNestExtendKeyValue = getNestValue4Path(this.getNestExtendKeyValue(),aCtx);
				String aNestExtendKeyValue2 = getNestValue4Path(this.getNestExtendKeyValue2(),aCtx);
				String aNestExtendKeyValue3 = getNestValue4Path(this.getNestExtendKeyValue3(),aCtx);
				DataRow aNestExtendRow = new CMData();
				// The check uses the configured attribute, not its resolved form, so a path that
				// resolves to nothing still adds an entry under an empty key.
				if(!"".equals(this.getNestExtendKeyAttr())){
					aNestExtendRow.put(aNestExtendKeyAttr, aNestExtendKeyValue);
				}
				if(!"".equals(this.getNestExtendKeyAttr2())){
					aNestExtendRow.put(aNestExtendKeyAttr2, aNestExtendKeyValue2);
				}	
				if(!"".equals(this.getNestExtendKeyAttr3())){
					aNestExtendRow.put(aNestExtendKeyAttr3, aNestExtendKeyValue3);
				}
				DataRow aPsRow = ((MsgParsor)MsgFactor.getInitBean("MsgParsor")).parsor(aNestType, sbIn, aNestExtendRow);
				
				// A null nested result leaves the raw text in the context and still counts as
				// success.
				if(aPsRow != null){
					if(!"".equals(aCtx.getParentDataPath(this.getId()))){
						aCtx.put((aCtx.getParentDataPath(this.getId())+"/"+super.getDataName()), aPsRow);
					}else{
						aCtx.put(super.getDataName(), aPsRow);
					}	
				}
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
			objRtn.setValue(-1L, "");
		}

		return objRtn;
	}
	
	
	// 以"."开头的值为相对路径，每多一个"."向上退一级父路径；含"/"的值为绝对路径；其他为常量
	private String getNestValue4Path(String aNestValue,MsgPsContextInf aCtx){
		Object oValue = null ;
		if(!"".equals(aNestValue) && aNestValue.indexOf("/") > -1 && aNestValue.indexOf(".") != 0){
			oValue = aCtx.get(aNestValue);
		}else if(!"".equals(aNestValue) && aNestValue.indexOf(".") == 0){
			String strDataPath = aNestValue.substring(1);
			String strParentDataPath = aCtx.getParentDataPath(this.getId())+"";
			while(strDataPath.indexOf(".") == 0){
				strParentDataPath = strParentDataPath.substring(0,strParentDataPath.lastIndexOf("/"));
				strDataPath = strDataPath.substring(1);
			}
			oValue = aCtx.get(strParentDataPath+strDataPath);
		}else{
			oValue = aNestValue;
		}
		
		// An unresolved path yields an empty string, never null.
		return (oValue == null ? "" : (oValue+""));
	}
}
