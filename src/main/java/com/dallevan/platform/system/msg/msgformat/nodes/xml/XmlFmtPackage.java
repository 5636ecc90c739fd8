/*
 * Root element of the XML message. It writes the XML declaration before the root tag, and writes
 * its attributes as literal values. The rest of formatting is inherited from XmlFmtNode, and its
 * id is fixed to root in place of the generated one.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.xml;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;

import java.util.Iterator;
import java.util.Map;

/**
 * XmlFmtPackage 
 * 格式化XML文件的整体框架信息(节点)
 * 
 */
public class XmlFmtPackage extends XmlFmtNode {

	public XmlFmtPackage(Map attrs) {
		super(attrs);
		// super(attrs) already dispatches to this override, but the encoding field initializer
		// runs after super returns and resets encoding to empty, so parsing is repeated here.
		this.initAttrs(attrs);
		super.setId("root");
	}

	private String encoding = "";
	
	/**
	 * rootTagName sets both nodeName and dataName, and name sets only nodeName; if both are
	 * present, whichever the map iterates last wins. Other keys go into a new attribute row that
	 * replaces the inherited one.
	 */
	public void initAttrs(Map attrs) {
		DataRow attrRow = new CMData("");
		Iterator iter = attrs.keySet().iterator();
		while (iter.hasNext()) {
			String strAttr = (String) iter.next();
			if ("rootTagName".equalsIgnoreCase(strAttr)) {
				super.setNodeName(""+attrs.get(strAttr));
				super.setDataName(""+attrs.get(strAttr));
			}else if ("name".equalsIgnoreCase(strAttr)) {
				super.setNodeName(""+attrs.get(strAttr));
			} else if ("encoding".equalsIgnoreCase(strAttr)) {
				encoding = "" + attrs.get(strAttr);
			} else {
				attrRow.put(strAttr, attrs.get(strAttr) + "");
			}
		}
		super.setAttrRow(attrRow);	
	}
	
	protected CMReturn formatStart(MsgFmtContextInf aCtx) {
		CMReturn objRtn = new CMReturn(1);

		if (objRtn.getValue() > 0) {
			// The encoding declaration is written only when an encoding is configured.
			aCtx.getWrite().append("<?xml version=\"1.0\"");
			if (!"".equals(encoding)) {
				aCtx.getWrite().append(" encoding=\"").append(encoding).append("\"");
			}
			aCtx.getWrite().append("?>\n");
			aCtx.getWrite().append("<").append(super.getNodeName());
		}
		if (objRtn.getValue() > 0) {
			if (super.getAttrRow() != null) {
				Iterator iter = super.getAttrRow().getAttrs().iterator();
				while (iter.hasNext()) {
					String aKey = ""+iter.next();
					// Unlike XmlFmtNode, attribute values are written literally, with no path
					// lookup and no escaping.
					aCtx.getWrite().append(" ").append(aKey).append("=\"").append(super.getAttrRow().getString(aKey)).append("\"");
				}
			}
		}
		if (objRtn.getValue() > 0) {
			aCtx.getWrite().append(">");
		}
		if (objRtn.getValue() > 0) {
			if((super.getChildArr()!=null)&&(super.getChildArr().size()>0)){
				aCtx.getWrite().append("\n");
			}
		}
		return objRtn;
	}

}
