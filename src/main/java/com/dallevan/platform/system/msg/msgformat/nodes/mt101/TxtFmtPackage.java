/*
 * Defines the root layout node, whose id is fixed to "root" so other nodes can query its encoding;
 * rootTagName becomes dataName and every other attribute goes into attrRow.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.mt101;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataRow;

import java.util.Iterator;
import java.util.Map;

public class TxtFmtPackage extends TxtFmtNode {
	public TxtFmtPackage(Map attrs) {
		super(attrs);
		initAttrs(attrs);
		super.setId("root");
	}
	private String encoding = "";
	public void initAttrs(Map attrs){
		DataRow attrRow = new CMData();
		Iterator iter = attrs.keySet().iterator();
		while(iter.hasNext()){
			String strAttr = (String)iter.next();
			if("rootTagName".equalsIgnoreCase(strAttr))
				this.setDataName(attrs.get(strAttr)+"");
			else 
				attrRow.put(strAttr, attrs.get(strAttr)+"");
		}
		super.setAttrRow(attrRow);
	}
}
