/*
 * Parses an XML document with JDOM, keeps it, and reads values from it by slash-separated paths of
 * child element names below the root. A load method must succeed before any lookup, since every
 * lookup starts from the stored document. fetch copies one element's attributes and its direct
 * children's text into a DataRow, while query builds one such row per child of an element and
 * hands each row to the result object's add(DataRow) through reflection. Both file and stream
 * loaders turn off external general and parameter entity resolution before parsing.
 */
package com.dallevan.platform.system.utils;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLParsor {
	/**
	 * Null until a load succeeds; getElement dereferences it, so lookups must come after loading.
	 */
	private Document doc = null;

	public XMLParsor() {
	}

	public void load(InputStream aIn) throws IOException {
		Document objDoc;
		try {
			SAXBuilder objBuilder = new SAXBuilder();
			// do not resolve external entities
			objBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			objBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			objDoc = objBuilder.build(aIn);
			setDoc(objDoc);
		} catch (JDOMException e) {
			e.printStackTrace();
			// A parse error is printed and rethrown as an IOException, so callers only ever catch
			// IOException.
			throw new IOException("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd");
		}
	}

	public void loadRes(String aFile) throws IOException {
		// The resource is resolved from the classpath root through the class loader, and its stream
		// is closed whether parsing succeeds or fails.
		InputStream objIn = XMLParsor.class.getClassLoader().getResourceAsStream(aFile);
		try {
			load(objIn);
		} finally {
			if (objIn != null) objIn.close();
		}
	}

	public void load(String aFile) throws IOException {
		SAXBuilder objBuilder = new SAXBuilder();
		// do not resolve external entities
		objBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		objBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		FileInputStream objIn = new FileInputStream(aFile);
		try {
			Document objDoc = objBuilder.build(objIn);
			setDoc(objDoc);
		} catch (JDOMException e) {
			e.printStackTrace();
			throw new IOException("\ufffd\ufffd\u0221\ufffd\u013c\ufffd\ufffd\ucce3\ufffd\ufffd");
		} finally {
			// The file stream is closed whether parsing succeeds or fails.
			objIn.close();
		}
	}

	/**
	 * aPath must name an existing element and aResult must expose add(DataRow); each child becomes
	 * one row of its attributes plus its own children's text, added in document order.
	 */
	public void query(String aPath, Object aResult) throws Exception {
		Element objEl = getElement(aPath);
		List objCEls = objEl.getChildren();
		Element objCEl;
		DataRow objRow;
		for (int i = 0; i < objCEls.size(); i++) {
			objCEl = (Element) objCEls.get(i);
			objRow = getAttributes(objCEl);
			DataRow objChilds = getChilds(objCEl);
			objRow.put(objChilds);
			addRow(aResult, objRow);
		}
	}

	private void addRow(Object aResult, DataRow aData) throws Exception {
		// The add method is found through reflection, so any list type with add(DataRow) can
		// collect the rows.
		Method objMethod = RefUtils.getMethod(aResult, "add", new Class[] { DataRow.class });
		RefUtils.invokeMethod(aResult, objMethod, new Object[]{aData});
	}

	public void fetch(String aPath, DataRow aResult) {
		Element objEl = getElement(aPath);
		DataRow objAttrs = getAttributes(objEl);
		aResult.put(objAttrs);
		DataRow objChilds = getChilds(objEl);
		aResult.put(objChilds);
	}

	/**
	 * Returns the element's text, or the string form of aDefault when the path matches nothing, so
	 * aDefault must be non-null in that case.
	 */
	public String getElementValue(String aPath, Object aDefault) {
		String strRtn = "";
		Element objEl = getElement(aPath);
		if (objEl != null) {
			strRtn = objEl.getText();
		} else
			strRtn = aDefault.toString();
		return strRtn;
	}

	/**
	 * One getChild per segment starting at the root, so the root's own name is not part of the
	 * path: Common/defaultContext means the root's first Common child, then that element's first
	 * defaultContext child. Null is returned as soon as a segment has no match.
	 */
	public Element getElement(String aPath) {
		Iterator it = StringUtils.toIterator(aPath, "/");
		Element objElement = doc.getRootElement();
		while (objElement != null && it.hasNext()) {
			String strName = "" + it.next();
			objElement = objElement.getChild(strName);
			if (null == objElement)
				break;
		}
		return objElement;
	}

	private DataRow getAttributes(Element aEl) {
		DataRow objRtn = new CMData();
		Attribute objAttr;
		Iterator it = aEl.getAttributes().iterator();
		while (it.hasNext()) {
			objAttr = (Attribute) it.next();
			String strName = objAttr.getName();
			String strValue = objAttr.getValue();
			objRtn.put(strName, strValue);
		}
		return objRtn;
	}

	/**
	 * Maps each direct child's name to its own text only, so a grandchild's value does not appear
	 * in the row.
	 */
	private DataRow getChilds(Element aEl) {
		DataRow objRtn = new CMData();
		Iterator it = aEl.getChildren().iterator();
		Element objChild;
		while (it.hasNext()) {
			objChild = (Element) it.next();
			String strName = objChild.getName() + "";
			String strValue = objChild.getText();
			objRtn.put(strName, strValue);
		}
		return objRtn;
	}

	private DataRow getAttributes(String aPath) {
		DataRow objRtn = null;
		Element objEl = getElement(aPath);
		if (objEl != null)
			objRtn = getAttributes(objEl);
		return objRtn;
	}

	private String getAttribute(Element aEl, String aAttr) {
		String strRtn = aEl.getAttributeValue(aAttr);
		return strRtn;
	}

	private Document getDoc() {
		return doc;
	}

	private void setDoc(Document doc) {
		this.doc = doc;
	}

	/**
	 * Loads a fixed configuration file and prints a sample element value, one fetched row and a
	 * query result list to standard output.
	 */
	public static void main(String[] args) {
		XMLParsor objParsor = new XMLParsor();
		try {
			objParsor.load("F:/work/workspace/codes/trunk/Setup/database/conf/ConConfig.xml");
			System.out.println("test:1111111111111111111");
			String test = objParsor.getElementValue("Common/defaultContext", "");
			System.out.print("test:" + test);
			DataRow objData = new CMData();
			objParsor.fetch("DBTypes/DBType", objData);
			DataList objList = new CMDataList();
			objParsor.query("DBTypes", objList);
			System.out.print("objData:\n" + objData);
			System.out.print("objList:\n" + objList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
