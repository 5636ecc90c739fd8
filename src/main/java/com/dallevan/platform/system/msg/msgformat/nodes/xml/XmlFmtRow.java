/*
 * Row node with no behaviour of its own; it formats exactly as XmlFmtNode does.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.xml;

import java.util.Map;

/**
 * XmlFmtRow 
 * Xml数据的行信息行的格式化信息描述
 *
 */
public class XmlFmtRow extends XmlFmtNode {

	public XmlFmtRow(Map attrs) {
		super(attrs);
	}
}
