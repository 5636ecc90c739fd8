/*
 * Reads the message-format configuration from /config/msg/MSGConfig.xml, which is parsed once, and
 * turns its Selectors, SelectDefines, Defines and Nodes sections into DataRow, DataList and Map
 * results through XPath queries. Each method that queries this configuration returns an empty
 * result when it failed to load. These methods also catch and print their own exceptions instead
 * of throwing them. getRootNodeRow parses a separate file and returns its first element as a row
 * whose node_object holds the live Element, which getChildrenNode takes to descend one level per
 * call. printXml copies a file's text to a Writer.
 */
package com.dallevan.platform.system.msg.msgformat.core.module;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.parse.Parse4XMLUtils;
import com.dallevan.platform.system.utils.XMLParsor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MsgFormatService4XML implements MsgFormatServiceInterface {
	/**
	 * Built once when the class loads and shared by all instances; fileToDocJar returns null on
	 * any load or parse failure, which is why every config query checks it first.
	 */
	private static Document doc = fileToDocJar("/config/msg/MSGConfig.xml");
	
	public DataList getSelectList() {
		DataList aList = new CMDataList();
		try {
			if (null != doc) {
				// Only selectors with using_flag='1' are listed; an attribute missing from an
				// element is stored as null.
				List aElementList = Parse4XMLUtils.queryChildren(doc, "/Root/Format/Selectors/Selector[@using_flag='1']");
				for (int i = 0; aElementList != null && i < aElementList.size(); i++) {
					Element aElement = (Element)aElementList.get(i);
					DataRow aRow = new CMData();
					aRow.put("select_url", aElement.getAttributeValue("select_url"));
					aRow.put("type", aElement.getAttributeValue("type"));
					aRow.put("extend_key", aElement.getAttributeValue("extend_key"));
					aRow.put("extend_key2", aElement.getAttributeValue("extend_key2"));
					aRow.put("extend_key3", aElement.getAttributeValue("extend_key3"));
					aList.add(aRow);
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aList;
	}
	
	public DataRow getSelectRow(String aDefineType) {
		DataRow aRow = new CMData();
		try {
			if (null != doc) {
				// The selector must be active and match aDefineType; any exception while filling
				// the row is printed, and the row keeps whatever keys were put before it, possibly
				// none.
				Element aElement = Parse4XMLUtils.queryChild(doc, "/Root/Format/Selectors/Selector[@using_flag='1' and @type='"+aDefineType+"']");
				aRow.put("select_url", aElement.getAttributeValue("select_url"));
				aRow.put("type", aElement.getAttributeValue("type"));
				aRow.put("extend_key", aElement.getAttributeValue("extend_key"));
				aRow.put("extend_key2", aElement.getAttributeValue("extend_key2"));
				aRow.put("extend_key3", aElement.getAttributeValue("extend_key3"));
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aRow;
	}
	
	public DataList getSelectDefineList(DataRow aIn) {
		DataList aList = new CMDataList();
		try {
			if (null != doc) {
				// aIn supplies the type to match and up to three extend key names that choose
				// which attributes are copied.
				List aElementList = Parse4XMLUtils.queryChildren(doc, "/Root/Format/SelectDefines/SelectDefine[@type='"+aIn.getString("type")+"']");
				for (int i = 0; aElementList != null && i < aElementList.size(); i++) {
					Element aElement = (Element)aElementList.get(i);
					List aAttrList = aElement.getAttributes();
					DataRow aRow = new CMData();
					for (int j = 0; aAttrList != null && j < aAttrList.size(); j ++) {
						Attribute aAttribute = (Attribute)aAttrList.get(j);
						// An attribute is kept only when its name equals a non-empty extend_key,
						// extend_key2 or extend_key3 from aIn, or is server_code; all others are
						// dropped. Example: with extend_key "region" and the others empty,
						// attributes type="A", region="north", server_code="S1" give the row
						// region=north, server_code=S1.
						if (null != aIn.getString("extend_key") && !"".equals(aIn.getString("extend_key")) && aIn.getString("extend_key").equals(aAttribute.getName())) {
							aRow.put(aIn.getString("extend_key"), aAttribute.getValue());
						} else if (null != aIn.getString("extend_key2") && !"".equals(aIn.getString("extend_key2")) && aIn.getString("extend_key2").equals(aAttribute.getName())){
							aRow.put(aIn.getString("extend_key2"), aAttribute.getValue());
						} else if (null != aIn.getString("extend_key3") && !"".equals(aIn.getString("extend_key3")) && aIn.getString("extend_key3").equals(aAttribute.getName())){
							aRow.put(aIn.getString("extend_key3"), aAttribute.getValue());
						} else if ("server_code".equals(aAttribute.getName())) {
							aRow.put("server_code", aAttribute.getValue());
						}
					}
					aList.add(aRow);
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aList;
	}

	public DataList getDefineList() {
		DataList aList = new CMDataList();
		try {
			if (null != doc) {
				// Only defines with using_flag='1' are listed, each reduced to the same five
				// attributes that getDefineRow reads.
				List aElementList = Parse4XMLUtils.queryChildren(doc, "/Root/Format/Defines/Define[@using_flag='1']");
				for (int i = 0; aElementList != null && i < aElementList.size(); i++) {
					Element aElement = (Element)aElementList.get(i);
					DataRow aRow = new CMData();
					aRow.put("server_code", aElement.getAttributeValue("server_code"));
					aRow.put("path", aElement.getAttributeValue("path"));
					aRow.put("context_url", aElement.getAttributeValue("context_url"));
					aRow.put("schema", aElement.getAttributeValue("schema"));
					aRow.put("server_url", aElement.getAttributeValue("server_url"));
					aList.add(aRow);
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aList;
	}

	public DataRow getDefineRow(String aDefineCode) {
		DataRow aRow = new CMData();
		try {
			if (null != doc) {
				// Looks up by server_code among active defines; on failure the partly filled row
				// is returned, as in getSelectRow.
				Element aElement = Parse4XMLUtils.queryChild(doc, "/Root/Format/Defines/Define[@using_flag='1' and @server_code='"+aDefineCode+"']");
				aRow.put("server_code", aElement.getAttributeValue("server_code"));
				aRow.put("path", aElement.getAttributeValue("path"));
				aRow.put("context_url", aElement.getAttributeValue("context_url"));
				aRow.put("schema", aElement.getAttributeValue("schema"));
				aRow.put("server_url", aElement.getAttributeValue("server_url"));
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aRow;
	}
	
	public DataRow getNodeRow() {
		return null;
	}

	public Map getNodeUrlMap(String aSchema) {
		Map aMap = new HashMap();
		try {
			if (null != doc) {
				// aSchema is used as an element name under Nodes; a later node with the same
				// node_name replaces the earlier url in the map.
				List aElementList = Parse4XMLUtils.queryChildren(doc, "/Root/Format/Nodes/"+aSchema+"/Node");
				for (int i = 0; aElementList != null && i < aElementList.size(); i++) {
					Element aElement = (Element)aElementList.get(i);
					aMap.put(aElement.getAttributeValue("node_name"), aElement.getAttributeValue("node_url"));
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aMap;
	}
	public DataRow getRootNodeRow(String aPath) {
		DataRow aRow = new CMData();
		try {
			// This local document shadows the static configuration and is parsed from aPath on
			// every call.
			Document doc = fileToDoc(aPath);
			if (doc != null) {
				// Only the first child of the root becomes the row; a root with no children throws
				// inside the try, leaving an empty row.
				Element aElement = (Element)doc.getRootElement().getChildren().get(0);
				aRow.put("node_class", aElement.getName());
				// Keeping the Element itself lets callers pass node_object to getChildrenNode to
				// reach the next level.
				aRow.put("node_object", aElement);
				List aAttrList = aElement.getAttributes();
				Map aAttrValueMap = new HashMap();
				for (int i = 0; aAttrList != null && i < aAttrList.size(); i ++) {
					Attribute aAttr = (Attribute)aAttrList.get(i);
					aAttrValueMap.put(aAttr.getName(), aAttr.getValue());
				}
				aRow.put("node_attr_map", aAttrValueMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aRow;
	}
	
	public DataList getChildrenNode(Object obj) {
		DataList aList = new CMDataList();
		try {
			// Anything other than a JDOM Element, including null, yields an empty list.
			if (null != obj && obj instanceof Element) {
				List aElementList = ((Element)obj).getChildren();
				for (int i = 0; null != aElementList && i < aElementList.size(); i++) {
					Element aElement = (Element)aElementList.get(i);
					DataRow aRow = new CMData();
					aRow.put("node_class", aElement.getName());
					aRow.put("node_object", aElement);
					List aAttrList = aElement.getAttributes();
					Map aAttrValueMap = new HashMap();
					// Each child's attributes are copied into a fresh name-to-value map, so later
					// changes to the map do not touch the Element.
					for (int j = 0; aAttrList != null && j < aAttrList.size(); j ++) {
						Attribute aAttr = (Attribute)aAttrList.get(j);
						aAttrValueMap.put(aAttr.getName(), aAttr.getValue());
					}
					aRow.put("node_attr_map", aAttrValueMap);
					aList.add(aRow);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aList;
	}
	
	public static Document fileToDoc(String filePath) {
		Document objDoc = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			// no external entities or DTDs are resolved while parsing
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The path is first tried on the file system with every slash turned into a backslash;
			// if no such file exists, it is read as a classpath resource using the path unchanged.
			if (new File(filePath.replace("/", "\\")).exists()) {
				objDoc = builder.build(new File(filePath.replace("/", "\\")));
			} else {
				objDoc = builder.build(MsgFormatService4XML.class
						.getResourceAsStream(filePath));
			}
		} catch (Exception e) {
			// Any failure, including a parse error or a missing resource, is printed and null is
			// returned.
			e.printStackTrace();
		}
		return objDoc;
	}
	
	/**
	 * Same steps as fileToDoc; the shared static configuration document is loaded through this
	 * method.
	 */
	public static Document fileToDocJar(String filePath) {
		Document objDoc = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			// no external entities or DTDs are resolved while parsing
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			if (new File(filePath.replace("/", "\\")).exists()) {
				objDoc = builder.build(new File(filePath.replace("/", "\\")));
			} else {
				objDoc = builder.build(MsgFormatService4XML.class
						.getResourceAsStream(filePath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objDoc;
	}
	
	
	/**
	 * 主要功能：以文本的格式定向输出当前的文档
	 */
	public void printXml(Writer aOut, String aPath) {
		BufferedReader br = null;
		try {
			// As in fileToDoc, a file-system path with backslashes is tried before the classpath
			// resource, which here is resolved through XMLParsor.
			if (new File(aPath.replace("/", "\\")).exists()) {
				br = new BufferedReader(new FileReader(new File(aPath
						.replace("/", "\\"))));
			} else {
				br = new BufferedReader(new InputStreamReader(XMLParsor.class
						.getResourceAsStream(aPath)));
			}
			if (br != null) {
				String str = br.readLine();
				while (str != null) {
					// Lines containing "<?xml" are skipped so the declaration is not written;
					// readLine drops line terminators, so the remaining lines are written back to
					// back with no separators.
					if (str.indexOf("<?xml") < 0) {
						aOut.append(str);
					}
					str = br.readLine();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed whether or not copying succeeded.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
