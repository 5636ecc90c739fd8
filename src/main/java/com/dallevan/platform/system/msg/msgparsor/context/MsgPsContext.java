/*
 * Parses the incoming XML text into a JDOM document once, at construction, and then answers
 * slash-separated path lookups against it. put writes into the DataRow passed in, which getRead
 * hands back, so get and getValue only ever see the XML and put only the row. Paths share one
 * syntax: segment 0 is skipped and the walk starts at the root element, "name[n]" picks the
 * zero-based nth child or list entry of that name, and a trailing "(attr)" names an attribute. Two
 * maps remember a parent data path and a parent node path per id for callers.
 */
package com.dallevan.platform.system.msg.msgparsor.context;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MsgPsContext implements MsgPsContextInf{
	private StringBuffer in = null;
	private DataRow read = null; 
	/**
	 * Starts as an empty Document, so when parsing fails below this field keeps that empty
	 * document rather than null.
	 */
	private Document doc = new Document();
	private Map parentDataPathMap = new HashMap();
	private Map parentNodePathMap = new HashMap();

	public MsgPsContext(StringBuffer in,DataRow read,String encoding){
		this.read = read;        
		this.in = in;		
    	try {        		
			SAXBuilder builder = new SAXBuilder();
			// external entities and DTDs are not resolved
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Without a configured encoding the text is read as UTF-8, the XML default.
			this.doc = builder.build(new ByteArrayInputStream(in.toString().getBytes("".equals(encoding) ? "UTF-8" : encoding)));   			
		} catch (JDOMException e) {
			// Errors are only printed, so the object is still built and later lookups run against
			// the empty document.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}		 
	
	/**
	 * Walks from the root element through every segment but the last, then returns the List of all
	 * children matching the last segment, not a single value. A trailing "(...)" is cut off before
	 * splitting, so an attribute suffix is ignored here. Example: "Msg/Body/Item[1]/Line" skips
	 * "Msg", takes the first Body under the root, then the second Item under it, and returns all
	 * its Line children. A missing plain child ends the walk with null, as does a one-segment
	 * path. An index beyond the matching children makes List.get throw.
	 */
	public Object get(String path) {	
		Object value = null; 
		Element element = doc.getRootElement();
		String[] strAttr = null;
		if(path.indexOf("(")>-1&&(path.indexOf(")")==(path.length()-1))){
			strAttr = path.substring(0,path.lastIndexOf("(")).split("/");
		}else{
			strAttr = path.split("/");
		}
		if (strAttr.length > 0) {
			for (int i = 1; (element != null) && (i < strAttr.length); i++) {
				if ((strAttr.length > 1) && (i < (strAttr.length - 1))) {
					if ((strAttr[i].indexOf("[") > -1) && (strAttr[i].indexOf("]") > -1)) {
						int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")));
						String list_key = strAttr[i].substring(0, strAttr[i].indexOf("["));
						element = (Element)element.getChildren(list_key).get(list_num);
					}
					else {						
						element = element.getChild(strAttr[i]);
					}
				}
				else {					
					value = element.getChildren(strAttr[i]);
				}
			}
		}
		else {
			value = element.getChildren(strAttr[0]);
		}
		return value;
	}
	
	/**
	 * Uses the same walk as get, but resolves the last segment to one element and returns a
	 * String. That is the named attribute for "name(attr)", otherwise the element's text content
	 * via Element.getValue, which joins the text of all its descendants. Example:
	 * "Msg/Body/Item[1](id)" returns the id attribute of the second Item under Body, and
	 * "Msg/Body/Item" returns the text of the first Item. A missing element or attribute gives
	 * null.
	 */
	public Object getValue(String path) {
		Object value = null;		
		Element element = doc.getRootElement();
		String[] strAttr = path.split("/");
		if (strAttr.length > 0) {
			for (int i = 1; (element != null) && (i < strAttr.length); i++) {
				if ((strAttr.length > 1) && (i < (strAttr.length - 1))) {
					if ((strAttr[i].indexOf("[") > -1) && (strAttr[i].indexOf("]") > -1)) {
						int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")));
						String list_key = strAttr[i].substring(0, strAttr[i].indexOf("["));
						element = (Element)element.getChildren(list_key).get(list_num);
					}
					else {						
						element = element.getChild(strAttr[i]);
					}
				}
				else {	
					Element valueElement = null;
					if ((strAttr[i].indexOf("[") > -1) && (strAttr[i].indexOf("]") > -1)) {
						int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")));
						String list_key = strAttr[i].substring(0, strAttr[i].indexOf("["));
						valueElement = (Element)element.getChildren(list_key).get(list_num);
					}else if(strAttr[i].indexOf("(")>-1&&(strAttr[i].indexOf(")")==(strAttr[i].length()-1))){
						valueElement = element.getChild(strAttr[i].substring(0, strAttr[i].indexOf("(")));
					}else{					
						valueElement = element.getChild(strAttr[i]);
					}
					// Tested again after the element is chosen, so an index and an attribute can
					// combine, as in "Item[1](id)".
					if(valueElement!=null&&strAttr[i].indexOf("(")>-1&&(strAttr[i].indexOf(")")==(strAttr[i].length()-1))){
						value = valueElement.getAttributeValue(strAttr[i].substring(strAttr[i].indexOf("(")+1,strAttr[i].indexOf(")")));
					}else if(valueElement!=null){
						value = valueElement.getValue();
					}
				}
			}
		}
		else {
			Element valueElement = null;
			if ((strAttr[0].indexOf("[") > -1) && (strAttr[0].indexOf("]") > -1)) {
				int list_num = Integer.parseInt(strAttr[0].substring(strAttr[0].indexOf("[") + 1, strAttr[0].indexOf("]")));
				String list_key = strAttr[0].substring(0, strAttr[0].indexOf("["));
				valueElement = (Element)element.getChildren(list_key).get(list_num);
			}
			else{
				valueElement = element.getChild(strAttr[0]);
			}
			if(valueElement!=null&&strAttr[0].indexOf("(")>-1&&(strAttr[0].indexOf(")")==(strAttr[0].length()-1))){
				value = valueElement.getAttributeValue(strAttr[0].substring(strAttr[0].indexOf("(")+1,strAttr[0].indexOf(")")));
			}else if(valueElement!=null){
				value = valueElement.getValue();
			}
		}
		return value;
	}
	
	public DataRow getRead(){
		return read;
	}
	
	/**
	 * Walks the DataRow tree the same way, but nothing is created on the way down, so every
	 * intermediate segment must already hold a DataRow or a DataList. A plain last segment is
	 * stored with DataRow.put under that key.
	 */
	public void put(String key, Object value) {
		DataRow currentRow = read;
		String[] strAttr = key.split("/");
		if (strAttr.length > 0) {
			for (int i = 1; i < strAttr.length; i++) {
				if ((strAttr.length > 1) && (i < (strAttr.length - 1))) {
					if ((strAttr[i].indexOf("[") > -1) && (strAttr[i].indexOf("]") > -1)) {
						int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")));
						String list_key = strAttr[i].substring(0, strAttr[i].indexOf("["));
						currentRow = ((DataList)currentRow.get(list_key)).get(list_num);
					}
					else {
						currentRow = (DataRow)currentRow.get(strAttr[i]);
					}
				}
				else if ((strAttr[i].indexOf("[") > -1) && (strAttr[i].indexOf("]") > -1)) {
					int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")));
					String list_key = strAttr[i].substring(0, strAttr[i].indexOf("["));
					if (list_num > 0)
						((DataList)currentRow.get(list_key)).add((CMData)value);
					else {
						currentRow.put(list_key, new CMDataList().add((CMData)value));
					}
				} else {
					currentRow.put(strAttr[i], value);
				}
			}
		}else {
			currentRow.put(strAttr[0], value);
		}	
	}
	
	/**
	 * Unknown ids yield "" rather than null; the same holds for the node-path getter.
	 */
	public Object getParentDataPath(String id) {
		return parentDataPathMap.get(id)==null?"":parentDataPathMap.get(id);
	}
	
	public void setParentDataPath(String id,String parentDataPath) {
		parentDataPathMap.put(id, parentDataPath);
	}
	
	public Object getParentNodePath(String id){
		return parentNodePathMap.get(id)==null?"":parentNodePathMap.get(id);
	}
	
	public void setParentNodePath(String id,String parentNodePath) {
		parentNodePathMap.put(id,parentNodePath);
	}
}
