/*
 * Answers lookups against the message-parser config XML and turns XML nodes into DataRow, DataList
 * and Map values. A single Document is parsed from /config/msg/MSGConfig.xml when the class is
 * initialised and is shared by all instances. The selector, select-define, define and node-URL
 * queries each run a path query through Parse4XMLUtils against that document and copy named
 * attributes into rows. getRootNodeRow instead parses the file it is given, and its row's
 * node_object can be passed to getChildrenNode to walk that tree one level at a time. Each method
 * catches its exceptions, prints them and returns what it had built so far, usually an empty row,
 * list or map.
 */
package com.dallevan.platform.system.msg.msgparsor.core.module;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.parse.Parse4XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

//此类对 MSGConfig.xml 进行查询之用。
public class MsgParsorService4XML implements MsgParsorServiceInterface {
	/**
	 * Parsed once at class initialisation. If loading fails the field stays null, and every query
	 * method that reads it skips its body and returns an empty result.
	 */
	private static Document doc = MsgParsorService4XML.fileToDocJar("/config/msg/MSGConfig.xml");
	
	/**
	 * Lists each Selector with using_flag='1' as a row of its select_url, type and three extend
	 * keys. An attribute missing on an element is stored as null, since that is what JDOM's
	 * getAttributeValue returns for it.
	 */
	public DataList getSelectList() {
		DataList aList = new CMDataList();
		try {
			if (doc != null) {
				//取解析XML
				List aElementList = Parse4XMLUtils.queryChildren(doc, "/Root"+"/Parsor"+"/Selectors"+"/Selector[@using_flag='1']");
				for(int i=0;aElementList!=null && i<aElementList.size();i++){
					Element aElement = (Element)aElementList.get(i);

					DataRow aRow = new CMData();
					aRow.put("select_url",aElement.getAttributeValue("select_url"));
					aRow.put("type",aElement.getAttributeValue("type"));
					aRow.put("extend_key",aElement.getAttributeValue("extend_key"));
					aRow.put("extend_key2",aElement.getAttributeValue("extend_key2"));
					aRow.put("extend_key3",aElement.getAttributeValue("extend_key3"));

					aList.add(aRow);
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return aList;
	}

	/**
	 * Copies the same five fields as getSelectList, but only for the active Selector whose type
	 * equals aDefineType. If the lookup throws, the row is returned holding only what was put
	 * before the failure.
	 */
	public DataRow getSelectRow(String aDefineType) {
		DataRow aRow = new CMData();
		try {
			if (doc != null) {
				//取解析XML
				Element aElement = Parse4XMLUtils.queryChild(doc, "/Root"+"/Parsor"+"/Selectors"+"/Selector[@using_flag='1' and @type='"+aDefineType+"']");
					aRow.put("select_url",aElement.getAttributeValue("select_url"));
					aRow.put("type",aElement.getAttributeValue("type"));
					aRow.put("extend_key",aElement.getAttributeValue("extend_key"));
					aRow.put("extend_key2",aElement.getAttributeValue("extend_key2"));
					aRow.put("extend_key3",aElement.getAttributeValue("extend_key3"));
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return aRow;
	}

	/**
	 * Takes a row carrying type and extend_key to extend_key3, the shape getSelectRow builds, and
	 * returns one row per SelectDefine of that type. Each row keeps only server_code and the
	 * attributes whose names equal a non-empty extend key, stored under that name. For example,
	 * with extend_key=bank_no, an element with bank_no="01", server_code="S1" and other="x" yields
	 * {bank_no=01, server_code=S1}.
	 */
	public DataList getSelectDefineList(DataRow aIn) {
		DataList aList = new CMDataList();
		try {
			if (doc != null) {
				//取解析XML
				List aElementList = Parse4XMLUtils.queryChildren(doc, "/Root"+"/Parsor"+"/SelectDefines"+"/SelectDefine[@type='"+aIn.getString("type")+"']");
				for(int i=0;aElementList!=null && i<aElementList.size();i++){
					Element aElement = (Element)aElementList.get(i);
					List aAttrList = aElement.getAttributes();

					DataRow aRow = new CMData();
					for(int j=0;aAttrList!=null && j<aAttrList.size();j++){
						Attribute aAttribute = (Attribute)aAttrList.get(j);

						//取扩展KEY及server_code对应的属性
						if(aIn.getString("extend_key")!=null && !"".equals(aIn.getString("extend_key")) && aIn.getString("extend_key").equals(aAttribute.getName())){
							aRow.put(aIn.getString("extend_key"),aAttribute.getValue());
						}else if(aIn.getString("extend_key2")!=null && !"".equals(aIn.getString("extend_key2")) && aIn.getString("extend_key2").equals(aAttribute.getName())){
							aRow.put(aIn.getString("extend_key2"),aAttribute.getValue());
						}else if(aIn.getString("extend_key3")!=null && !"".equals(aIn.getString("extend_key3")) && aIn.getString("extend_key3").equals(aAttribute.getName())){
							aRow.put(aIn.getString("extend_key3"),aAttribute.getValue());
						}else if("server_code".equals(aAttribute.getName())){
							aRow.put("server_code",aAttribute.getValue());
						}
					}

					aList.add(aRow);
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return aList;
	}
	
	/**
	 * Lists each active Define as a row of its server_code, path, context_url, schema and
	 * server_url.
	 */
	public DataList getDefineList() {
		DataList aList = new CMDataList();
		try {
			if (doc != null) {
				//取解析XML
				List aElementList = Parse4XMLUtils.queryChildren(doc, "/Root"+"/Parsor"+"/Defines"+"/Define[@using_flag='1']");
				for(int i=0;aElementList!=null && i<aElementList.size();i++){
					Element aElement = (Element)aElementList.get(i);

					DataRow aRow = new CMData();
					aRow.put("server_code",aElement.getAttributeValue("server_code"));
					aRow.put("path",aElement.getAttributeValue("path"));
					aRow.put("context_url",aElement.getAttributeValue("context_url"));
					aRow.put("schema",aElement.getAttributeValue("schema"));
					aRow.put("server_url",aElement.getAttributeValue("server_url"));


					aList.add(aRow);
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return aList;
	}

	/**
	 * Looks up the one active Define whose server_code equals aDefineCode and copies the same five
	 * attributes that getDefineList does.
	 */
	public DataRow getDefineRow(String aDefineCode) {
		DataRow aRow = new CMData();
		try {
			if (doc != null) {
				//取解析XML
				Element aElement = Parse4XMLUtils.queryChild(doc, "/Root"+"/Parsor"+"/Defines"+"/Define[@using_flag='1' and @server_code='"+aDefineCode+"']");
					aRow.put("server_code",aElement.getAttributeValue("server_code"));
					aRow.put("path",aElement.getAttributeValue("path"));
					aRow.put("context_url",aElement.getAttributeValue("context_url"));
					aRow.put("schema",aElement.getAttributeValue("schema"));
					aRow.put("server_url",aElement.getAttributeValue("server_url"));
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return aRow;
	}
	
	/**
	 * Returns null; no row is built.
	 */
	public DataRow getNodeRow(){
		return null;
	}
	
	/**
	 * aSchema is used as an element name under /Root/Parsor/Nodes, and each Node child below it
	 * maps node_name to node_url. When node_name values repeat, the last one read wins: Nodes
	 * A->u1 then A->u2 give {A=u2}.
	 */
	public Map getNodeUrlMap(String aSchema) {
		Map aMap = new HashMap();
		try {
			if (doc != null) {
				//取解析XML
				List aElementList = Parse4XMLUtils.queryChildren(doc, "/Root"+"/Parsor"+"/Nodes"+"/"+aSchema+"/Node");
				for(int i=0;aElementList!=null && i<aElementList.size();i++){
					Element aElement = (Element)aElementList.get(i);
					
					aMap.put(aElement.getAttributeValue("node_name"),aElement.getAttributeValue("node_url"));
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return aMap;
	}

	//取XML到DOM中
	public DataRow getRootNodeRow(String aPath){
		// Parses aPath into a local Document, which shadows the static one, on every call. The row
		// then describes the root's first child element: node_class is its name, node_object is
		// the Element itself and node_attr_map holds its attributes by name.
		DataRow aRow = new CMData();
		try{
			//取解析XML
			Document doc = MsgParsorService4XML.fileToDoc(aPath);
			if(doc!=null){
				// get(0) throws when the root has no child elements, and the catch then returns
				// the row still empty.
				Element aElement = (Element)doc.getRootElement().getChildren().get(0);

				aRow.put("node_class",aElement.getName());
				aRow.put("node_object",aElement);

				//属性与属性值 MAp
				List aAttrList = aElement.getAttributes();
				Map aAttrValueMap = new HashMap();
				for(int i=0;aAttrList!=null && i<aAttrList.size();i++){
					Attribute aAttr = (Attribute)aAttrList.get(i);
					aAttrValueMap.put(aAttr.getName(),aAttr.getValue());
				}
				aRow.put("node_attr_map",aAttrValueMap);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return aRow;
	}
	
	/**
	 * Builds one row per direct child element of obj, in the same three-key shape as
	 * getRootNodeRow. A caller can therefore recurse by passing each row's node_object back in. An
	 * obj that is null or not an Element yields an empty list.
	 */
	public DataList getChildrenNode(Object obj){
		DataList aList = new CMDataList();
		try{
			if(obj!=null && obj instanceof Element){
				//取到子NODE列表
				List aElementList = ((Element)obj).getChildren();

				for(int i=0;aElementList!=null && i<aElementList.size();i++){
					Element aElement = (Element)aElementList.get(i);

					DataRow aRow = new CMData();
					aRow.put("node_class",aElement.getName());
					aRow.put("node_object",aElement);

					//属性与属性值 MAp
					List aAttrList = aElement.getAttributes();
					Map aAttrValueMap = new HashMap();
					for(int j=0;aAttrList!=null && j<aAttrList.size();j++){
						Attribute aAttr = (Attribute)aAttrList.get(j);
						aAttrValueMap.put(aAttr.getName(),aAttr.getValue());
					}

					aRow.put("node_attr_map",aAttrValueMap);
					aList.add(aRow);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return aList;
	}

	//取XML到DOC中
	public static Document fileToDoc(String filePath) {
		Document objDoc = null;
		try{
			SAXBuilder builder = new SAXBuilder();
			//禁止解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The path is first checked as a file on disk, with forward slashes turned into
			// backslashes. Otherwise the unmodified path is read as a classpath resource. A
			// missing resource or a parse error is printed, and null is returned.
			if(new File(filePath.replace("/","\\")).exists())
				objDoc = builder.build(new File(filePath.replace("/","\\")));
			else
				objDoc = builder.build(MsgParsorService4XML.class.getResourceAsStream(filePath));
		}catch(Exception e){
			e.printStackTrace();
		}
		return objDoc;
	}
	/**
	 * Performs the same steps as fileToDoc and is the loader used for the shared static document.
	 */
	public static Document fileToDocJar(String filePath) {
		Document objDoc = null;
		try{
			SAXBuilder builder = new SAXBuilder();
			//禁止解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			if(new File(filePath.replace("/","\\")).exists())
				objDoc = builder.build(new File(filePath.replace("/","\\")));
			else
				objDoc = builder.build(MsgParsorService4XML.class.getResourceAsStream(filePath));
		}catch(Exception e){
			e.printStackTrace();
		}
		return objDoc;
	}

}
