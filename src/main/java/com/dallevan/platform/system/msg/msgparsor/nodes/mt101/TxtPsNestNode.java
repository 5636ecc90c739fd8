package com.dallevan.platform.system.msg.msgparsor.nodes.mt101;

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
 * @title      报文解析节点之嵌套解析
 */
public class TxtPsNestNode extends TxtPsNode {
	
	/** 嵌套报文类型 */
	private String nestType = "";
	
	/** 嵌套报文附加 信息 */
	private String nestExtendKeyAttr = "";
	/** 嵌套报文附加 信息 */
	private String nestExtendKeyAttr2 = "";
    /** 嵌套报文附加 信息 */
	private String nestExtendKeyAttr3 = "";
	/** 嵌套报文附加 信息 */
	private String nestExtendKeyValue = "";
    /** 嵌套报文附加 信息 */
	private String nestExtendKeyValue2 = "";
    /** 嵌套报文附加 信息 */
	private String nestExtendKeyValue3 = "";
	
	/**
	 * 获取 nestType
	 * @return the nestType
	 */
	public String getNestType() {
		return nestType;
	}

	/**
	 * 设置 nestType
	 * @param nestType the nestType to set
	 */
	public void setNestType(String nestType) {
		this.nestType = nestType;
	}

	/**
	 * 获取 nestExtendKeyAttr
	 * @return the nestExtendKeyAttr
	 */
	public String getNestExtendKeyAttr() {
		return nestExtendKeyAttr;
	}

	/**
	 * 设置 nestExtendKeyAttr
	 * @param nestExtendKeyAttr the nestExtendKeyAttr to set
	 */
	public void setNestExtendKeyAttr(String nestExtendKeyAttr) {
		this.nestExtendKeyAttr = nestExtendKeyAttr;
	}

	/**
	 * 获取 nestExtendKeyValue
	 * @return the nestExtendKeyValue
	 */
	public String getNestExtendKeyValue() {
		return nestExtendKeyValue;
	}

	/**
	 * 设置 nestExtendKeyValue
	 * @param nestExtendKeyValue the nestExtendKeyValue to set
	 */
	public void setNestExtendKeyValue(String nestExtendKeyValue) {
		this.nestExtendKeyValue = nestExtendKeyValue;
	}
	/**
	 * 获取 nestExtendKeyAttr2
	 * @return the nestExtendKeyAttr2
	 */
	public String getNestExtendKeyAttr2() {
		return nestExtendKeyAttr2;
	}

	/**
	 * 设置 nestExtendKeyAttr2
	 * @param nestExtendKeyAttr2 the nestExtendKeyAttr2 to set
	 */
	public void setNestExtendKeyAttr2(String nestExtendKeyAttr2) {
		this.nestExtendKeyAttr2 = nestExtendKeyAttr2;
	}

	/**
	 * 获取 nestExtendKeyValue2
	 * @return the nestExtendKeyValue2
	 */
	public String getNestExtendKeyValue2() {
		return nestExtendKeyValue2;
	}

	/**
	 * 设置 nestExtendKeyValue2
	 * @param nestExtendKeyValue2 the nestExtendKeyValue2 to set
	 */
	public void setNestExtendKeyValue2(String nestExtendKeyValue2) {
		this.nestExtendKeyValue2 = nestExtendKeyValue2;
	}

	/**
	 * 获取 nestExtendKeyAttr3
	 * @return the nestExtendKeyAttr3
	 */
	public String getNestExtendKeyAttr3() {
		return nestExtendKeyAttr3;
	}

	/**
	 * 设置 nestExtendKeyAttr3
	 * @param nestExtendKeyAttr3 the nestExtendKeyAttr3 to set
	 */
	public void setNestExtendKeyAttr3(String nestExtendKeyAttr3) {
		this.nestExtendKeyAttr3 = nestExtendKeyAttr3;
	}

	/**
	 * 获取 nestExtendKeyValue3
	 * @return the nestExtendKeyValue3
	 */
	public String getNestExtendKeyValue3() {
		return nestExtendKeyValue3;
	}

	/**
	 * 设置 nestExtendKeyValue3
	 * @param nestExtendKeyValue3 the nestExtendKeyValue3 to set
	 */
	public void setNestExtendKeyValue3(String nestExtendKeyValue3) {
		this.nestExtendKeyValue3 = nestExtendKeyValue3;
	}

	/**
	 * 嵌套报文处理
	 * @param attrs
	 */
	public TxtPsNestNode(Map attrs) {
		 super(attrs);
		 initAttrs(attrs);
	}

	/**
	 * 属性初始化
	 */
	public void initAttrs(Map attrs) {

		DataRow attrRow = new CMData();
		Iterator iter = attrs.keySet().iterator();
		while (iter.hasNext()) {
			String strAttr = (String) iter.next();
			if ("dataName".equalsIgnoreCase(strAttr)) {
				setDataName("" + attrs.get(strAttr));
			}else if("size".equalsIgnoreCase(strAttr)){
				setSize("" + attrs.get(strAttr));
			}else if("nestType".equalsIgnoreCase(strAttr)){
				setNestType("" + attrs.get(strAttr));
			}else if("nestExtendKeyAttr".equalsIgnoreCase(strAttr)){
				setNestExtendKeyAttr("" + attrs.get(strAttr));
			}else if("nestExtendKeyValue".equalsIgnoreCase(strAttr)){
				setNestExtendKeyValue("" + attrs.get(strAttr));
			}else if("nestExtendKeyAttr2".equalsIgnoreCase(strAttr)){
				setNestExtendKeyAttr2("" + attrs.get(strAttr));
			}else if("nestExtendKeyValue2".equalsIgnoreCase(strAttr)){
				setNestExtendKeyValue2("" + attrs.get(strAttr));
			}else if("nestExtendKeyAttr3".equalsIgnoreCase(strAttr)){
				setNestExtendKeyAttr3("" + attrs.get(strAttr));
			}else if("nestExtendKeyValue3".equalsIgnoreCase(strAttr)){
				setNestExtendKeyValue3("" + attrs.get(strAttr));
			}else {
				attrRow.put(strAttr, "" + attrs.get(strAttr));
			}
		}
		super.setAttrRow(attrRow);
	}
	
	/**
	 * 自定义解析实现
	 */
	public CMReturn parsor(MsgPsDefineInf aDefine,
			MsgPsContextInf aCtx, DataRow aExtend) {
		 
		CMReturn objRtn = new CMReturn(1);
		StringBuffer sbIn = new StringBuffer();
		try{
			if(objRtn.getValue()>0){
				Object oSbIn = null;
				if(getSize()!=null&&!"".equals(getSize())&&!"null".equals(getSize())){
					oSbIn=aCtx.getValue(getSize());
				}else{
					oSbIn =aCtx.getValue("");
				}
				if(oSbIn != null){
					sbIn = new StringBuffer(""+oSbIn);
				}else{
					objRtn.setValue(-1, "");
				}
			}
			if (objRtn.getValue() > 0) {
				/** 嵌套报文的类型 */
                String aNestType = getNestValue4Path(getNestType(),aCtx);
				/** 嵌套子报文的 附加信息的KEY */
				String aNestExtendKeyAttr = getNestValue4Path(getNestExtendKeyAttr(),aCtx);
				/** 嵌套子报文的 附加信息的KEY */
                String aNestExtendKeyAttr2 = getNestValue4Path(getNestExtendKeyAttr2(),aCtx);
                /** 嵌套子报文的 附加信息的KEY */
                String aNestExtendKeyAttr3 = getNestValue4Path(getNestExtendKeyAttr3(),aCtx);
				/** 嵌套子报文的 附加信息的值 */
				String aNestExtendKeyValue = getNestValue4Path(getNestExtendKeyValue(),aCtx);
                /** 嵌套子报文的 附加信息的值 */
                String aNestExtendKeyValue2 = getNestValue4Path(getNestExtendKeyValue2(),aCtx);
                /** 嵌套子报文的 附加信息的值 */
                String aNestExtendKeyValue3 = getNestValue4Path(getNestExtendKeyValue3(),aCtx);
                DataRow aNestExtendRow = new CMData();
				if(!"".equals(getNestExtendKeyAttr())){
					aNestExtendRow.put(aNestExtendKeyAttr,aNestExtendKeyValue);
				}
				if(!"".equals(getNestExtendKeyAttr2())){
					aNestExtendRow.put(aNestExtendKeyAttr2,aNestExtendKeyValue2);
				}
				if(!"".equals(getNestExtendKeyAttr3())){
					aNestExtendRow.put(aNestExtendKeyAttr3,aNestExtendKeyValue3);
				}
				/** 子报文的解析实现 */
				DataRow aPsRow = ((MsgParsor)MsgFactor.getInitBean("MsgParsor")).parsor(aNestType,sbIn,aNestExtendRow) ;
				if(aPsRow != null){
					if(!"".equals(aCtx.getParentDataPath(getId()))){
				    	/** 将 子报文 解析后的 对象内容 ，写入到 执行的父节点下  */
					    aCtx.put(aCtx.getParentDataPath(getId())+"/"+getDataName(), aPsRow);
					}else{
						 /** 将 子报文 解析后的 对象内容 ，写入到 执行的父节点下  */
						aCtx.put(getDataName(), aPsRow);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			objRtn.setValue(-1, "");
		}
		
		return objRtn;
	}
	
	/**
	 * 获取路径数据
	 * @param aNestValue
	 * @return
	 */
	private String getNestValue4Path(String aNestValue, MsgPsContextInf aCtx){
		Object oValue = null;
		if(!"".equals(aNestValue) && aNestValue.indexOf("/") >-1 && aNestValue.indexOf(".") != 0){
			oValue = aCtx.get(aNestValue);
		}else if(!"".equals(aNestValue) && aNestValue.indexOf(".") == 0){
			String strDataPath =aNestValue.substring(1);
			String strParentDataPath = aCtx.getParentDataPath(getId())+"";
			/** 每多一个前导 "." 向上退一级父路径 */
			while(strDataPath.indexOf(".") == 0){
				strParentDataPath = strParentDataPath.substring(0,strParentDataPath.lastIndexOf("/"));
				strDataPath =strDataPath.substring(1);
			}
			oValue = aCtx.get(strParentDataPath+ strDataPath);
		}else{
			oValue= aNestValue;
		}
		return oValue==null?"":oValue+"";
	}
}
