/*
 * Root node: its id is fixed to "root", and rootTagName becomes its data name.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.mt101;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataRow;

import java.util.Iterator;
import java.util.Map;

/**
 * @title      报文解析根节点
 */
public class TxtPsPackage extends TxtPsNode {
	/**
	 * 构造函数
	 * @param attrs 节点属性
	 */
	public TxtPsPackage (Map attrs) {
		 /** 调用父类构造函数 */
		 super(attrs);		
		 // The superclass constructor's initAttrs call already dispatches to this override; this
		 // call rebuilds the same attribute row.
		 initAttrs(attrs);
		 /**  设置节点解析id  */
		 super.setId("root");
	}


	/**
	 * 属性初始化
	 */
	public void initAttrs(Map attrs) {

		// A fresh row replaces the inherited one, so repeated calls do not pile up keys.
		DataRow attrRow = new CMData();
		Iterator iter = attrs.keySet().iterator();
		while (iter.hasNext()) {
			String strAttr = (String) iter.next();
			if ("rootTagName".equalsIgnoreCase(strAttr)) {
				setDataName("" + attrs.get(strAttr));
			}  else {
				attrRow.put(strAttr, "" + attrs.get(strAttr));
			}
		}
		 setAttrRow(attrRow);
	}	
}
