/*
 * Embeds a separately formatted message inside the current one. initAttrs takes the nest type and
 * up to three key attribute/value pairs from the node attributes and keeps the rest as the
 * attribute row. format reads the DataRow at this node's data path and resolves each setting
 * through getNestValue4Path as a context path or a literal. It passes them to the MsgFormat bean
 * and writes the result wrapped in square brackets.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.paytext;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgFactor;
import com.dallevan.platform.system.msg.msgformat.MsgFormat;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;

import java.util.Iterator;
import java.util.Map;

/**
 * <p>Title: 报文组装_报文附加节点定义</p>
 * <p>Description: 报文组装_报文附加节点定义</p>
 */
public class PayTextFmtNestNode extends PayTextFmtNode {

	/**
	 * Message format name handed to MsgFormat; each field here may be a literal or a path resolved
	 * by getNestValue4Path.
	 */
	private String nestType = "";
	/**
	 * The three attr/value pairs become entries in the extend row passed to the nested format; a
	 * pair is used only when its attr is configured.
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


	public PayTextFmtNestNode(Map attrs){
		super(attrs);
		initAttrs(attrs);
	}
	
	/**
	 * 初始化节点属性
	 */
	@Override
	public void initAttrs(Map attrs) {
		String strAttr = "";
		// A fresh attribute row replaces the one set by the superclass and holds only the keys not
		// matched below.
		DataRow attrRow = new CMData();
		Iterator iter = attrs.keySet().iterator();
		while (iter.hasNext()){
			strAttr = (String)iter.next();
			// Keys are matched ignoring case, and values are turned into strings with +"", so a
			// null value becomes "null".
			if ("dataName".equalsIgnoreCase(strAttr)){
				setDataName(attrs.get(strAttr)+"");
				}
			else if ("nestType".equalsIgnoreCase(strAttr)){
				setNestType(attrs.get(strAttr)+"");
				}
			else if ("nestExtendKeyAttr".equalsIgnoreCase(strAttr)){
				setNestExtendKeyAttr(attrs.get(strAttr)+"");
				}
			else if ("nestExtendKeyValue".equalsIgnoreCase(strAttr)){
				setNestExtendKeyValue(attrs.get(strAttr)+"");
				}
			else if ("nestExtendKeyAttr2".equalsIgnoreCase(strAttr)){
				setNestExtendKeyAttr2(attrs.get(strAttr)+"");
				}
			else if ("nestExtendKeyValue2".equalsIgnoreCase(strAttr)){
				setNestExtendKeyValue2(attrs.get(strAttr)+"");
				}
			else if ("nestExtendKeyAttr3".equalsIgnoreCase(strAttr)){
				setNestExtendKeyAttr3(attrs.get(strAttr)+"");
				}
			else if ("nestExtendKeyValue3".equalsIgnoreCase(strAttr)){
				setNestExtendKeyValue3(attrs.get(strAttr)+"");
				}
			else {
				attrRow.put(strAttr, attrs.get(strAttr)+"");
			}
		}
		super.setAttrRow(attrRow);
	}
	

	@Override
	public CMReturn format(MsgFmtDefineInf aDefine, MsgFmtContextInf aCtx, DataRow aExtend) {
		Object oData = null;
		CMReturn objRtn = new CMReturn(1);
		try {
			// 取格式化值
			if (objRtn.getValue() > 0) {
				// A null value writes nothing and still returns 1.
				oData = aCtx.get(aCtx.getParentDataPath(getId()) + "/" + this.getDataName());
				if(oData != null){
					String aNestType = this.getNestValue4Path(getNestType(), aCtx);
					String aNestExtendKeyAttr = this.getNestValue4Path(getNestExtendKeyAttr(), aCtx);
					String aNestExtendKeyAttr2 = this.getNestValue4Path(getNestExtendKeyAttr2(), aCtx);
					String aNestExtendKeyAttr3 = this.getNestValue4Path(getNestExtendKeyAttr3(), aCtx);
					String aNestExtendKeyValue = this.getNestValue4Path(getNestExtendKeyValue(), aCtx);
					String aNestExtendKeyValue2 = this.getNestValue4Path(getNestExtendKeyValue2(), aCtx);
					String aNestExtendKeyValue3 = this.getNestValue4Path(getNestExtendKeyValue3(), aCtx);
					DataRow aNestExtendRow = new CMData();
					// Presence is checked on the configured attr, while the resolved attr becomes
					// the key.
					if(!"".equals(getNestExtendKeyAttr()))
						aNestExtendRow.put(aNestExtendKeyAttr, aNestExtendKeyValue);
					if(!"".equals(getNestExtendKeyAttr2()))
						aNestExtendRow.put(aNestExtendKeyAttr2, aNestExtendKeyValue2);
					if(!"".equals(getNestExtendKeyAttr3()))
						aNestExtendRow.put(aNestExtendKeyAttr3, aNestExtendKeyValue3);
					// The data must be a DataRow; anything else throws a ClassCastException, which
					// is caught below and returned as -1.
					String aFmtValue = ((MsgFormat)MsgFactor.getInitBean("MsgFormat")).format(aNestType, (DataRow)oData, aNestExtendRow);
					// An empty nested result adds neither a separator nor brackets.
					if(!"".equals(aFmtValue)){
						if(!"".equals(aCtx.getWrite().toString()) 
								&& !"\n".equals(aCtx.getWrite().substring(aCtx.getWrite().length()-1))){
							aCtx.getWrite().append(aDefine.queryNode("root").getAttrRow().getString("Separator"));
						}
						aCtx.getWrite().append("[").append(aFmtValue).append("]");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			objRtn.setValue(-1, "");
		}
		return objRtn;
	}

	/**
	 * 根据PATH路径或固定值取外层报文中的对应的真实值
	 * 扩展属性路径支持同级节点路径
	 */
	private String getNestValue4Path(String aNestValue, MsgFmtContextInf aCtx){
		Object oValue = null;
		// A value containing "/" and not starting with "." is an absolute context path, and one
		// starting with "." is relative to this node's parent path; anything else, including "",
		// is returned as a literal.
		if(!"".equals(aNestValue) && aNestValue.indexOf("/") > -1
				&& aNestValue.indexOf(".") != 0){
			oValue = aCtx.getValue(aNestValue);
		}else if(!"".equals(aNestValue) && aNestValue.indexOf(".") == 0){
			// The first dot stands for the parent itself and each further dot drops one trailing
			// segment: with parent "a/b", "./x" reads "a/b/x" and "../x" reads "a/x".
			String strDataPath = aNestValue.substring(1);
			String strParentDataPath = aCtx.getParentDataPath(getId())+"";
			while(strDataPath.indexOf(".")==0){
				strDataPath = strDataPath.substring(1);
				// More dots than segments makes lastIndexOf return -1, and substring then throws.
				strParentDataPath = strParentDataPath.substring(0,strParentDataPath.lastIndexOf("/"));
			}
			oValue = aCtx.getValue(strParentDataPath + strDataPath);
		}else
			oValue = aNestValue;
		// A path with no value yields "".
		return oValue == null ? "" : oValue+"";
	}
}
