/*
 * Writes one XML element whose CDATA body is the text of a separately formatted nested message.
 * The constructor sorts the configured attributes into the node name, the data name, a nest type
 * and up to three extension key/value pairs, and keeps the rest as output attributes. format
 * writes the start tag, reads a DataRow at the parent path plus the data name, resolves the nest
 * settings through getNestValue4Path, and passes them to the MsgFormat bean from MsgFactor. The
 * tags are written even when no data is found, which gives an empty CDATA section.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.xml;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgFactor;
import com.dallevan.platform.system.msg.msgformat.MsgFormat;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;

import java.util.Iterator;
import java.util.Map;

public class XmlFmtNestNode extends XmlFmtNode {
	/**
	 * Each nest setting is either a literal or a context path; an empty string means it is unset.
	 */
	private String nestType = "";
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

	public XmlFmtNestNode(Map attrs) {
		super(attrs);
		initAttrs(attrs);
	}

	/**
	 * Keys match without regard to case. A non-empty name attribute wins over dataName in either
	 * iteration order: if name comes first, dataName finds a node name already set, and if name
	 * comes later it overwrites.
	 */
	public void initAttrs(Map attrs){
		DataRow attrRow = new CMData("");
		//有些属性需要另外保存成新的属性
		for(Iterator iter = attrs.keySet().iterator();iter.hasNext();){
			String strAttr = (String)iter.next();
			if ("dataName".equalsIgnoreCase(strAttr)) {//设定数据
				if ("".equalsIgnoreCase(this.getNodeName())) {//没有节点名称时，采用数据名称
					this.setNodeName(attrs.get(strAttr) + "");
				}
				this.setDataName(attrs.get(strAttr)+"");				
			} else if ("name".equalsIgnoreCase(strAttr)) {//设定节点名称
				this.setNodeName(attrs.get(strAttr) + "");
			} else if ("nestType".equalsIgnoreCase(strAttr)) {
				this.setNestType(attrs.get(strAttr)+"");
			} else if ("nestExtendKeyAttr".equalsIgnoreCase(strAttr)) {
				this.setNestExtendKeyAttr(attrs.get(strAttr)+"");
			} else if ("nestExtendKeyValue".equalsIgnoreCase(strAttr)) {
				this.setNestExtendKeyValue(attrs.get(strAttr)+"");
			} else if ("nestExtendKeyAttr2".equalsIgnoreCase(strAttr)) {
				this.setNestExtendKeyAttr2(attrs.get(strAttr)+"");
			} else if ("nestExtendKeyValue2".equalsIgnoreCase(strAttr)) {
				this.setNestExtendKeyValue2(attrs.get(strAttr)+"");
			} else if ("nestExtendKeyAttr3".equalsIgnoreCase(strAttr)) {
				this.setNestExtendKeyAttr3(attrs.get(strAttr)+"");
			} else if ("nestExtendKeyValue3".equalsIgnoreCase(strAttr)) {
				this.setNestExtendKeyValue3(attrs.get(strAttr)+"");
			} else {
				// Keys not matched above become output attributes, which formatStart writes in the
				// row's key order.
				attrRow.put(strAttr, attrs.get(strAttr)+"");	
			}
		}
		super.setAttrRow(attrRow);//设定属性
	}
	
	/**
	 * Any exception, such as a non-DataRow value or a relative path with too many dots, gives -1;
	 * text already written stays in the writer.
	 */
	public CMReturn format(MsgFmtDefineInf aDefine, MsgFmtContextInf aCtx,	DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1L);		
		try{		
			if (objRtn.getValue() > 0) {
				objRtn = this.formatStart(aCtx);
			}
			if (objRtn.getValue() > 0) {
				Object oData = aCtx.get(aCtx.getParentDataPath(getId()) +"/"+this.getDataName());
				if (oData!=null) {
					String aNestType = this.getNestValue4Path(this.getNestType(), aCtx);
					String aNestExtendKeyAttr = this.getNestValue4Path(this.getNestExtendKeyAttr(), aCtx);
					String aNestExtendKeyAttr2 = this.getNestValue4Path(this.getNestExtendKeyAttr2(), aCtx);
					String aNestExtendKeyAttr3 = this.getNestValue4Path(this.getNestExtendKeyAttr3(), aCtx);
					
					String aNestExtendKeyValue = this.getNestValue4Path(this.getNestExtendKeyValue(), aCtx);
					String aNestExtendKeyValue2 = this.getNestValue4Path(this.getNestExtendKeyValue2(), aCtx);
					String aNestExtendKeyValue3 = this.getNestValue4Path(this.getNestExtendKeyValue3(), aCtx);
									
					DataRow aNestExtendRow = new CMData();
					// The test uses the raw setting, so a path that resolves to nothing still adds
					// an entry under the key "".
					if (!"".equals(this.getNestExtendKeyAttr())) {
						aNestExtendRow.put(aNestExtendKeyAttr, aNestExtendKeyValue);
					}
					if (!"".equals(this.getNestExtendKeyAttr2())) {
						aNestExtendRow.put(aNestExtendKeyAttr2, aNestExtendKeyValue2);
					}
					if (!"".equals(this.getNestExtendKeyAttr3())) {
						aNestExtendRow.put(aNestExtendKeyAttr3, aNestExtendKeyValue3);
					}
					// oData must be a DataRow. Anything else throws, and the method returns -1. A
					// "]]>" in the nested text closes the CDATA section, follows as escaped text and
					// reopens it, so the section does not end early.
					String aFmtValue = ((MsgFormat) MsgFactor.getInitBean("MsgFormat")).format(aNestType,(DataRow)oData,aNestExtendRow);
					if (!"".equals(aFmtValue)) {
						aCtx.getWrite().append(aFmtValue.replace("]]>", "]]>]]&gt;<![CDATA["));
					}
				} 
			}
			if (objRtn.getValue() > 0) {
				objRtn = this.formatEnd(aCtx);
			}
		}catch(Exception e){
			e.printStackTrace();
			objRtn.setValue(-1L, "");
		}
		return objRtn;
	}
	
	/**
	 * Text that contains "/" and does not start with "." is read as a full context path. Text
	 * starting with "." is read relative to this node's parent path. Anything else, including "",
	 * is returned unchanged. A missing context value gives "".
	 */
	private String getNestValue4Path(String aNestValue,MsgFmtContextInf aCtx) {
		Object oValue = null;
		if (!"".equals(aNestValue) && (aNestValue.indexOf("/")>-1) && (aNestValue.indexOf(".")!=0)){//包含'/'时说明全路径，但不是以'.'为开始''
			oValue = aCtx.getValue(aNestValue);			
		} else if (!"".equals(aNestValue) && aNestValue.indexOf(".")==0) {//以'.'为开始时说明相对路径
			String strDataPath = aNestValue.substring(1);
			// The first dot stands for the parent itself, and each further dot drops one trailing
			// segment. The remainder is appended with no separator, so it carries its own "/".
			// With parent "a/b", "./x" reads "a/b/x" and "../x" reads "a/x".
			String strParentDataPath = aCtx.getParentDataPath(getId())+"";
			while (strDataPath.indexOf(".")==0) {
				strParentDataPath = strParentDataPath.substring(0, strParentDataPath.lastIndexOf("/"));
				strDataPath = strDataPath.substring(1);
			}
			
			oValue = aCtx.getValue(strParentDataPath+strDataPath);
		} else {
			oValue = aNestValue;
		}
		return (oValue==null?"":oValue+"");
	}
	
	/**
	 * Closes the CDATA section opened by formatStart and ends the element with a newline; it
	 * always returns success.
	 */
	protected CMReturn formatEnd(MsgFmtContextInf aCtx){
		CMReturn objRtn = new CMReturn(1L);		
		if (objRtn.getValue() > 0) {
			aCtx.getWrite().append("]]></"+this.getNodeName()+">\n");						
			aCtx.getWrite().append("");
		}	
		return objRtn;
	}
	
	protected CMReturn formatStart(MsgFmtContextInf aCtx){
		CMReturn objRtn = new CMReturn(1L);		
		if (objRtn.getValue() > 0) {
			aCtx.getWrite().append("<"+this.getNodeName());						
		}
		if (objRtn.getValue() > 0 && this.getAttrRow()!=null) {
			for(Iterator iter=this.getAttrRow().getAttrs().iterator();iter.hasNext();){
				String aKey = iter.next()+"";
				aCtx.getWrite().append(" "+aKey+"=\""+this.getAttrRow().getString(aKey)+"\"");
			}
		}
		if (objRtn.getValue() > 0) {
			aCtx.getWrite().append("><![CDATA[");						
		}	
		// A node with child ids gets a newline after the opening CDATA marker.
		if (objRtn.getValue() > 0 && getChildArr()!=null && getChildArr().size()>0) {
			aCtx.getWrite().append("\n");						
		}				
		return objRtn;
	}
}
