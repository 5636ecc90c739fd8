/*
 * Renders one configured element of an XML message into the context's writer, and renders its
 * children recursively. initAttrs sorts the definition's attributes into node settings, or into
 * attrRow for output attributes. format writes the opening tag through formatStart and then works
 * out where its data lives. It then either recurses into its children, looked up by id through the
 * definition, or writes a single leaf value through formatValue, and closes with formatEnd. Parent
 * data paths are kept in the context under each node's id, and a parent sets each child's path
 * just before formatting that child, so children depend on that order.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.xml;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgValueFormatInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtNodeInf;
import com.dallevan.platform.system.parse.Parse4XMLUtils;
import com.dallevan.platform.system.utils.RefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * XmlFmtNode
 * 
 * XML格式化信息的基础节点
 * 
 */
public class XmlFmtNode implements MsgFmtNodeInf {

	private static Logger logger = Logger.getLogger(XmlFmtNode.class);

	public XmlFmtNode(Map attrs) {
		this.initAttrs(attrs);
		// The id is assigned after initAttrs. The context uses it as the key for this node's
		// parent data path, and the definition resolves children by it.
		this.id = "" + (new Date()).getTime() + "_" + Math.random();
	}

	/**
	 * Attributes written on the opening tag. Each value is either literal text or a data path that
	 * formatStart resolves.
	 */
	private DataRow attrRow = new CMData("");

	/**
	 * 节点名称
	 */
	private String nodeName = "";
	
	/**
	 * 对应数据项名称
	 */
	private String dataName;
	/**
	 * formatType chooses the branch in formatValue: double, long, date, a class name containing a
	 * dot, or anything else for plain text. formatSimple is the pattern passed along with it.
	 */
	private String formatType = "";
	private String formatSimple = "";
	
	/**
	 * 取固定值
	 */
	private String fixValue = "";
	
	/**
	 * 取默认值
	 */
	private String defaultValue = ""; 
	
	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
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

	private String id;
	
	/**
	 * 是否不依据数据发送,1:是。0：否
	 */
	private String unDataFlag = "";

	/**
	 * 数据值的获取路径
	 * 1、子路径如：packageData/file/fileName
	 * 2、父寻址：以点号开头，每个点号向上一层
	 * 3、直接命名：fileName
	 * 
	 */
	private String dataPath = "";
	
	public String getFixValue() {
		return fixValue;
	}

	public void setFixValue(String fixValue) {
		this.fixValue = fixValue;
	}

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

	/**
	 * Holds child node ids, not node objects; format resolves each id through the definition's
	 * queryNode.
	 */
	private ArrayList childArr = new ArrayList();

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

	protected String getNodeName() {
		return nodeName;
	}

	protected void setNodeName(String nodeName) {
		this.nodeName = nodeName;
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
	 * Keys match ignoring case, and every value is stored by string concatenation, so a null value
	 * becomes the text "null". A non-empty name wins over dataName for nodeName whatever the
	 * iteration order, because dataName only fills nodeName while it is still empty. Keys that
	 * match nothing here become output attributes.
	 */
	public void initAttrs(Map attrs) {
		Iterator iter = attrs.keySet().iterator();
		while (iter.hasNext()) {
			String strAttr = (String) iter.next();
			if ("dataName".equalsIgnoreCase(strAttr)) {
				if ("".equalsIgnoreCase(this.getNodeName())) {
					this.setNodeName("" + attrs.get(strAttr));
				}
				this.setDataName("" + attrs.get(strAttr));
			} else if ("name".equalsIgnoreCase(strAttr)) {
				this.setNodeName("" + attrs.get(strAttr));
			} else if ("formatType".equalsIgnoreCase(strAttr)) {
				this.setFormatType("" + attrs.get(strAttr));
			} else if ("formatSimple".equalsIgnoreCase(strAttr)) {
				this.setFormatSimple("" + attrs.get(strAttr));
			} else if ("fixValue".equalsIgnoreCase(strAttr)) {
				this.setFixValue("" + attrs.get(strAttr));
			} else if ("defaultValue".equalsIgnoreCase(strAttr)) {
				this.setDefaultValue("" + attrs.get(strAttr));
			} else if ("unDataFlag".equalsIgnoreCase(strAttr)) {
				this.setUnDataFlag("" + attrs.get(strAttr));
			} else if ("dataPath".equalsIgnoreCase(strAttr)) {
				this.setDataPath("" + attrs.get(strAttr));
			} else {
				// Keys that contain this two-character marker have their first character dropped
				// before they are stored as an attribute name.
				if(strAttr.indexOf("\ufffd\ufffd")>-1){
					attrRow.put(strAttr.substring(1), attrs.get(strAttr) + "");
				}else{
					attrRow.put(strAttr, attrs.get(strAttr) + "");
				}
			}
		}
	}

	public void addChild(String aNodeId) {
		childArr.add(aNodeId);
	}

	public ArrayList getChildNodes() {
		return childArr;
	}

	/**
	 * Returns the result of the last step run: 1 on success, or -1 after any exception. A child's
	 * non-positive result stops the child loop and skips the closing tag.
	 */
	public CMReturn format(MsgFmtDefineInf aDefine, MsgFmtContextInf aCtx,
			DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1);
		try {

			if (objRtn.getValue() > 0) {
				objRtn = this.formatStart(aCtx);
			}

			// "."表示当前父节点
			// ".."表示上一层的父节点

			// 处理数据
			if ((objRtn.getValue() > 0)&&(!"".equals(this.getDataPath()))&&(!".".equals(this.getDataPath()))) {
				// Each leading dot drops one segment from parent path + "/", and the rest must
				// start with "/". Example: parent "a/b", dataPath "../x" gives parent "a" and
				// dataName "x", on every run. More dots than segments makes substring
				// throw, which gives -1.
				if (this.getDataPath().indexOf(".") == 0) { // 以点号开头
					String strDataPath = this.getDataPath();
					String strParentDataPath = aCtx.getParentDataPath(this.getId())
							+ "/";
					while (strDataPath.indexOf(".") == 0) {
						strDataPath = strDataPath.substring(1);
						strParentDataPath = strParentDataPath.substring(0,strParentDataPath.lastIndexOf("/"));
					}
					// The resolved parent is stored back under this node's id, replacing the path
					// the parent node set, so the child loop and the value lookup below use it.
					aCtx.setParentDataPath(this.getId(),strParentDataPath.substring(0));
					// substring(1) drops the slash that has to follow the dots. The resulting
					// dataName replaces any value that initAttrs set.
					this.setDataName(strDataPath.substring(1));
				} else if (this.getDataPath().indexOf("/") > -1) { // 有“/”分割
					// A path containing slashes is taken as absolute: packageData/file/fileName
					// sets the parent to packageData/file and dataName to fileName.
					aCtx.setParentDataPath(this.getId(),this.getDataPath().substring(0, this.getDataPath().lastIndexOf("/")));
					this.setDataName(this.getDataPath().substring(this.getDataPath().lastIndexOf("/") + 1));
				} else { // 直接命名，表示父节点类同
					// A plain name keeps whatever parent path the caller set for this node.
					this.setDataName(this.getDataPath());
				}
			}
			// 当本节点的值不依赖于数据，则需要判断子节点
			if ((objRtn.getValue() > 0)&&("1".equals(this.getUnDataFlag()))) {
				// With unDataFlag "1", dataName adds no level to the path and no data is read:
				// children inherit this node's parent path unchanged, and a leaf writes only
				// fixValue or defaultValue.
				if ((childArr != null) && (childArr.size() > 0)) {
					MsgFmtNodeInf aChildNode;
					for (int i = 0; (objRtn.getValue() > 0)&&(i < childArr.size()); i++) {
						// Each child gets a new empty CMData as its extend row; format in this
						// class does not read that argument.
						CMData parentData = new CMData();
						aChildNode = aDefine.queryNode("" + childArr.get(i));
						aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(this.getId())+"");
						objRtn = aChildNode.format(aDefine, aCtx,parentData);
					}
				}else{
					if (!"".equals(this.getFixValue())) {
						// Fixed and default values are formatted but not escaped, unlike values
						// read from data.
						aCtx.getWrite().append(this.formatValue(this.getFixValue()));
					}else if(!"".equals(this.getDefaultValue())){
						aCtx.getWrite().append(this.formatValue(this.getDefaultValue()));
					}
				}
			}else{
				if (objRtn.getValue() > 0) {
					if ((childArr != null) && (childArr.size() > 0)) {
						MsgFmtNodeInf aChildNode;
						for (int i = 0; (objRtn.getValue() > 0)&&(i < childArr.size()); i++) {
							CMData parentData = new CMData();
							aChildNode = aDefine.queryNode("" + childArr.get(i));
							// A child's parent path is this node's parent plus dataName. For
							// example, parent a/b with dataName c gives a/b/c, while an empty
							// parent gives just c with no leading slash.
							if(!"".equals(aCtx.getParentDataPath(this.getId()))){
								aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(this.getId())+"/"+dataName);
							}else{
								aCtx.setParentDataPath(aChildNode.getId(), dataName);
							}
							objRtn = aChildNode.format(aDefine, aCtx, parentData);
						}
					} else {
						Object aNodeValue = null;
						boolean fromData = false;
						// fixValue takes precedence over data, and only values read from the
						// context are escaped.
						if (!"".equals(this.getFixValue())) {
							aNodeValue = this.getFixValue();
						} else {
							fromData = true;
							if(!"".equals(aCtx.getParentDataPath(this.getId()))){
								aNodeValue = aCtx.getValue(aCtx.getParentDataPath(this.getId()) + "/" + dataName);
							}else{
								aNodeValue = aCtx.getValue(dataName);
							}
						}
						// A null lookup falls back to defaultValue; if that is empty too, nothing
						// is written and the element stays empty.
						if (aNodeValue != null) {
							if (fromData) {
								aCtx.getWrite().append(escapeXml(this.formatValue(aNodeValue)));
							} else {
								aCtx.getWrite().append(this.formatValue(aNodeValue));
							}
						} else {
							if(!"".equals(this.getDefaultValue())){
								aCtx.getWrite().append(this.formatValue(this.getDefaultValue()));
							}
						}
					}
				}
			}
			
			if (objRtn.getValue() > 0) {
				objRtn = this.formatEnd(aCtx);
			}
		} catch (Exception e) {
			// Any exception, including a substring failure from more dots than path segments, is
			// logged and becomes -1. Output already written stays in the writer.
			e.printStackTrace();
			this.logger.info(e);
			objRtn.setValue(-1, "");
		}
		return objRtn;
	}

	protected CMReturn formatEnd(MsgFmtContextInf aCtx) {
		CMReturn objRtn = new CMReturn(1);
		if (objRtn.getValue() > 0) {
			// Each closing tag ends with a newline, so the next sibling's opening tag starts on
			// its own line.
			aCtx.getWrite().append("</").append(nodeName).append(">\n");
		}
		return objRtn;
	}

	/**
	 * Writes the opening tag and its attributes. A newline follows only when there are children,
	 * so a leaf value sits on the same line as its tags.
	 */
	protected CMReturn formatStart(MsgFmtContextInf aCtx) {
		CMReturn objRtn = new CMReturn(1);

		if (objRtn.getValue() > 0) {
			aCtx.getWrite().append("<").append(nodeName);
		}
		if (objRtn.getValue() > 0) {
			if (attrRow != null) {
				Iterator iter = attrRow.getAttrs().iterator();
				while (iter.hasNext()) {
					String aKey = "" + iter.next();
					String aKeyPath = attrRow.getString(aKey);
					String aKeyValue = "";
					
					// "."表示父节点
					// ".."表示父-父节点，
					if (aKeyPath.indexOf(".") == 0) { // 以点号开头
						// Dots resolve as in format. For parent a/b, "../x" strips a/b/ down to a,
						// and the leftover /x supplies the slash, so the lookup is a/x; "./x"
						// looks up a/b/x.
						String strDataPath = aKeyPath;
						String strParentDataPath = aCtx.getParentDataPath(this.getId())
								+ "/";
						while (strDataPath.indexOf(".") == 0) {
							strDataPath = strDataPath.substring(1);
							strParentDataPath = strParentDataPath.substring(0,strParentDataPath.lastIndexOf("/"));
						}
						// A missing value gives an empty attribute; a value that is found is
						// escaped.
						aKeyValue = (aCtx.getValue(strParentDataPath + strDataPath)==null)?"":escapeXml(aCtx.getValue(strParentDataPath + strDataPath)+"");
					} else if (aKeyPath.indexOf("/") > -1) { // 有“/”分割
						// A path containing a slash is looked up as an absolute data path.
						aKeyValue = (aCtx.getValue(aKeyPath)==null)?"":escapeXml(aCtx.getValue(aKeyPath)+"");
					} else { // 直接命名，表示父节点类同
						// A value with neither a leading dot nor a slash is written literally,
						// without escaping.
						aKeyValue = aKeyPath;
					}
					
					aCtx.getWrite().append(" ").append(aKey).append("=\"")
							.append(aKeyValue).append("\"");
				}
			}
		}
		if (objRtn.getValue() > 0) {
			aCtx.getWrite().append(">");
		}
		if (objRtn.getValue() > 0) {
			if ((childArr != null) && (childArr.size() > 0)) {
				aCtx.getWrite().append("\n");
			}
		}
		return objRtn;
	}

	/**
	 * Replaces the five XML special characters with entities, and null gives an empty string. For
	 * example, a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeXml(String aText) {
		if (aText == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(aText.length());
		for (int i = 0; i < aText.length(); i++) {
			char c = aText.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Branches on formatType, ignoring case. For example, type double with no pattern formats
	 * through Parse4XMLUtils using #,##0.00, after a null value is first replaced by 0.00.
	 */
	protected String formatValue(Object aValue) {
		String aFormatType = formatType;
		String aFormatSimple = formatSimple;
		String strRtn = "";
		if (aFormatType.equalsIgnoreCase("double")) {
			aValue = (aValue == null) ? "0.00" : aValue;
			if (!"".equals(aFormatSimple)) {
				strRtn = Parse4XMLUtils.formatNumber("" + aValue, aFormatSimple);
			} else {
				strRtn = Parse4XMLUtils.formatNumber("" + aValue, "#,##0.00");
			}
		} else if ((aFormatType.equalsIgnoreCase("long"))) {
			aValue = (aValue == null) ? "0" : aValue;
			if (!"".equals(aFormatSimple)) {
				strRtn = Parse4XMLUtils.formatNumber("" + aValue, aFormatSimple);
			} else {
				strRtn = Parse4XMLUtils.formatNumber("" + aValue, "#,##0");
			}
		} else if ((aFormatType.equalsIgnoreCase("date"))) {
			aValue = (aValue == null) ? "" : aValue;
			// Only real Date objects are formatted, with yyyy-MM-dd as the default pattern; any
			// other value, such as a string, passes through as text.
			if (aValue instanceof Date) {
				if (!"".equals(aFormatSimple)) {
					strRtn = Parse4XMLUtils.formatDate((Date)aValue, aFormatSimple);
				} else {
					strRtn = Parse4XMLUtils.formatDate((Date)aValue, "yyyy-MM-dd");
				}
			} else {
				strRtn = "" + aValue;
			}
		} else if ((!"".equals(aFormatType) && (aFormatType.indexOf(".") > -1))) {
			MsgValueFormatInf aFormatValue = (MsgValueFormatInf) RefUtils
					.newInstance(aFormatType);
			if ("".equals(aFormatSimple)) {
				strRtn = aFormatValue.foramtValue(aValue);
			} else {
				strRtn = aFormatValue.foramtValue(aValue, aFormatSimple);
			}
		} else {
			// Unknown or empty types write the value as text, and null as an empty string.
			strRtn = (aValue == null) ? "" : "" + aValue;
		}
		return strRtn;
	}
}
