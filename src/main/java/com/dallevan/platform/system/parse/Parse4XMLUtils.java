package com.dallevan.platform.system.parse;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataRow;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * The Class Parse4XMLUtils.
 * 
 */
public class Parse4XMLUtils {

	/** The code: gbk. */
	public static final String ENCODE_GBK = "GBK";

	/** The code: utf8. */
	public static final String ENCODE_UTF8 = "UTF-8";

	/** The code: utf-16. */
	public static final String ENCODE_UTF16 = "UTF-16";

	/** The code: gb2312. */
	public static final String ENCODE_GB2312 = "gb2312";

	/** The code: iso8859. */
	public static final String ENCODE_ISO8859 = "ISO8859-1";

	/** The format. */
	private static Format format = Format.getPrettyFormat();

	static {
		// 设置默认编码为UTF-8
		format.setEncoding(ENCODE_UTF8); // 设置XML文件的字符为UTF-8
	}

	/**
	 * 创建不解析外部实体的SAXBuilder.
	 * 
	 * @return the SAX builder
	 */
	private static SAXBuilder newBuilder() {

		// Every parse method in this class builds through here, so these two settings apply to all
		// of them.
		SAXBuilder builder = new SAXBuilder();

		// With both external entity features off, the parser does not read files or URLs named in
		// DOCTYPE entity declarations.
		builder.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);

		return builder;
	}

	/**
	 * Stream to doc.
	 * 
	 * @param aIn
	 *            the a in
	 * @return the document
	 * @throws Exception
	 *             the exception
	 */
	public static Document streamToDoc(InputStream aIn) throws Exception {

		Document objDoc = null;

		SAXBuilder objBuilder = newBuilder();

		objDoc = objBuilder.build(aIn);

		// The stream is closed only after a successful build, so callers must not reuse it
		// afterwards.
		aIn.close();

		return objDoc;
	}

	/**
	 * file to doc.
	 * 
	 * @param filePath
	 *            the file path
	 * @return the document
	 * @throws Exception
	 *             the exception
	 */
	public static Document fileToDoc(String filePath) throws Exception {

		SAXBuilder builder = newBuilder();

		Document objDoc = builder.build(new File(filePath));

		return objDoc;
	}

	/**
	 * 根据文件生成Document.
	 * 
	 * @param aFile
	 *            the a file
	 * @return the document
	 * @throws Exception
	 *             the exception
	 */
	public static Document fileToDoc(File aFile) throws Exception {

		SAXBuilder builder = newBuilder();

		Document objDoc = builder.build(aFile);

		return objDoc;
	}

	/**
	 * add an Element.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPrePath
	 *            the a pre path
	 * @param aEName
	 *            the a e name
	 * @throws Exception
	 *             the exception
	 */
	public static void addElement(Object aDoc, String aPrePath, String aEName)
			throws Exception {

		// An absolute path such as "/DBRoot" is resolved from the document even when aDoc is an
		// element. If nothing matches, preElement is null and the next call throws
		// NullPointerException.
		Element preElement = (Element) XPath.selectSingleNode(aDoc, aPrePath);

		Element objElement = new Element(aEName);

		preElement.addContent(objElement);
	}

	/**
	 * add an Element.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPrePath
	 *            the a pre path
	 * @param aElement
	 *            the a element
	 * @throws Exception
	 *             the exception
	 */
	public static void addElement(Object aDoc, String aPrePath, Element aElement)
			throws Exception {

		Element preElement = (Element) XPath.selectSingleNode(aDoc, aPrePath);

		// JDOM rejects an element that already has a parent, so pass a detached or cloned element.
		preElement.addContent(aElement);
	}

	/**
	 * set the value of attribute.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aName
	 *            the a name
	 * @param aValue
	 *            the a value
	 * @throws Exception
	 *             the exception
	 */
	public static void setAttrValue(Object aDoc, String aPath, String aName,
			String aValue) throws Exception {

		((Element) XPath.selectSingleNode(aDoc, aPath)).setAttribute(aName,
				aValue);
	}

	/**
	 * set the value of attribute.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aQueryName
	 *            the a query name
	 * @param aQueryValue
	 *            the a query value
	 * @param aName
	 *            the a name
	 * @param aValue
	 *            the a value
	 * @throws Exception
	 *             the exception
	 */
	public static void setAttrValue(Object aDoc, String aPath,
			String aQueryName, String aQueryValue, String aName, String aValue)
			throws Exception {

		if (!"".equals(aQueryName)) {
			// Appends an attribute filter. For example, "/Root/Item" with "id" and "7" becomes
			// "/Root/Item[@id='7']". An empty aQueryName leaves the path unfiltered.
			aPath += "[@" + aQueryName + "='" + aQueryValue + "']";
		}

		Parse4XMLUtils.setAttrValue(aDoc, aPath, aName, aValue);
	}

	/**
	 * set the content of a element node.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aText
	 *            the a text
	 * @throws Exception
	 *             the exception
	 */
	public static void setText(Object aDoc, String aPath, String aText)
			throws Exception {

		((Element) XPath.selectSingleNode(aDoc, aPath)).setText(aText);
	}

	/**
	 * set the content of a element node.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aQueryName
	 *            the a query name
	 * @param aQueryValue
	 *            the a query value
	 * @param aText
	 *            the a text
	 * @throws Exception
	 *             the exception
	 */
	public static void setText(Object aDoc, String aPath, String aQueryName,
			String aQueryValue, String aText) throws Exception {

		if (!"".equals(aQueryName)) {
			aPath += "[@" + aQueryName + "='" + aQueryValue + "']";
		}

		Parse4XMLUtils.setText(aDoc, aPath, aText);
	}

	/**
	 * delete a node.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	public static boolean delChild(Object aDoc, String aPath) throws Exception {

		Element objElement = null;

		boolean isRemoved = false;

		objElement = (Element) XPath.selectSingleNode(aDoc, aPath);

		if (objElement != null) {
			// Only the first matching element is removed. The result is false when nothing
			// matches.
			isRemoved = objElement.getParentElement().removeContent(objElement);
		}

		return isRemoved;
	}

	/**
	 * delete a node.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aName
	 *            the a name
	 * @param aValue
	 *            the a value
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	public static boolean delChild(Object aDoc, String aPath, String aName,
			String aValue) throws Exception {
		List objElements = null;

		Element objElement = null;

		boolean isRemoved = false;

		if (!"".equals(aName)) {
			aPath += "[@" + aName + "=" + "'" + aValue + "']";
		}

		objElements = XPath.selectNodes(aDoc, aPath);
		// 如果不为空 则从父节点中删除
		if (objElements != null) {
			// Every match is removed. The result reflects only the last removal, so it is false
			// when the list is empty.
			for (int i = 0; i < objElements.size(); i++) {
				objElement = (Element) objElements.get(i);
				isRemoved = objElement.getParentElement()
						.removeContent(objElement);
			}
		} else
			return isRemoved;

		return isRemoved;
	}

	/**
	 * 根据xpath查询子节点(们).
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @return the list
	 * @throws Exception
	 *             the exception
	 */
	public static List queryChildren(Object aDoc, String aPath)
			throws Exception {

		List objList = null;

		objList = XPath.selectNodes(aDoc, aPath);

		return objList;
	}

	/**
	 * 根据xpath查询子节点(们).
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @return the list
	 * @throws Exception
	 *             the exception
	 */
	public static List queryChildrenWithoutParent(Object aDoc, String aPath)
			throws Exception {

		List objList = null;

		objList = XPath.selectNodes(aDoc, aPath);

		List objRtnList = new ArrayList();

		if (objList != null) {

			for (Iterator item = objList.iterator(); item.hasNext();) {
				Element e = (Element) item.next();

				// The clones have no parent, so they can be added to another tree. Changing them
				// does not touch aDoc.
				objRtnList.add(e.clone());
			}

			return objRtnList;
		}

		return objRtnList;
	}

	/**
	 * 根据xpath查询子节点.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @return the element
	 * @throws Exception
	 *             the exception
	 */
	public static Element queryChild(Object aDoc, String aPath) throws Exception {

		Element objElement = null;

		objElement = (Element) XPath.selectSingleNode(aDoc, aPath);

		return objElement;
	}

	/**
	 * 根据属性值查询子节点.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aName
	 *            the a name
	 * @param aValue
	 *            the a value
	 * @return the element
	 * @throws Exception
	 *             the exception
	 */
	public static Element queryChild(Object aDoc, String aPath, String aName,
			String aValue) throws Exception {

		Element objElement = null;

		if (!"".equals(aName)) {
			aPath += "[@" + aName + "='" + aValue + "']";
		}

		objElement = (Element) XPath.selectSingleNode(aDoc, aPath);

		return objElement;
	}

	/**
	 * 根据xpath查询字节点且不带Parent.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @return the element
	 * @throws Exception
	 *             the exception
	 */
	public static Element queryChildWithoutParent(Object aDoc, String aPath)
			throws Exception {

		Element objElement = null;

		// If nothing matches, clone is called on null and throws NullPointerException, unlike
		// queryChild, which returns null.
		objElement = (Element) ((Element) XPath.selectSingleNode(aDoc, aPath))
				.clone();

		return objElement;
	}

	/**
	 * 根据属性查询子节点，但子节点没有parent.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aName
	 *            the a name
	 * @param aValue
	 *            the a value
	 * @return the element
	 * @throws Exception
	 *             the exception
	 */
	public static Element queryChildWithoutParent(Object aDoc, String aPath,
			String aName, String aValue) throws Exception {

		Element objElement = null;

		if (!"".equals(aName)) {
			aPath += "[@" + aName + "='" + aValue + "']";
		}

		objElement = (Element) ((Element) XPath.selectSingleNode(aDoc, aPath))
				.clone();

		return objElement;
	}

	/**
	 * 根据xpath查询子结点内容.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String queryChildText(Object aDoc, String aPath)
			throws Exception {

		String strRtn = "";

		Element childElement = Parse4XMLUtils.queryChild(aDoc, aPath);

		if (childElement != null) {
			strRtn = childElement.getText();
		}

		return strRtn;
	}

	/**
	 * 根据属性值查询子节点内容.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aName
	 *            the a name
	 * @param aValue
	 *            the a value
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String queryChildText(Object aDoc, String aPath,
			String aName, String aValue) throws Exception {

		String strRtn = "";

		Element childElement = Parse4XMLUtils.queryChild(aDoc, aPath, aName,
				aValue);

		if (childElement != null) {
			strRtn = childElement.getText();
		}

		return strRtn;
	}

	/**
	 * query a attribute value .
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aQueryName
	 *            the a query name
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String queryChildAttrValue(Object aDoc, String aPath,
			String aQueryName) throws Exception {

		String strRtn = "";

		Element childElement = Parse4XMLUtils.queryChild(aDoc, aPath);

		if (childElement != null) {
			// getAttributeValue returns null when the attribute is absent, so the result can be
			// null rather than "".
			strRtn = childElement.getAttributeValue(aQueryName);
		}

		return strRtn;
	}

	/**
	 * The Method query a attribute's value.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aQueryName
	 *            the a query name
	 * @param defaultValue
	 *            the default value
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String queryChildAttrValue(Object aDoc, String aPath,
			String aQueryName, String defaultValue) throws Exception {

		String strRtn = "";

		Element childElement = Parse4XMLUtils.queryChild(aDoc, aPath);

		if (childElement != null) {
			strRtn = childElement.getAttributeValue(aQueryName);
		} else {
			// defaultValue is used only when the element is missing, not when the element exists
			// without the attribute.
			strRtn = defaultValue;
		}

		return strRtn;
	}

	/**
	 * The Method query a attribute's value.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aPath
	 *            the a path
	 * @param aName
	 *            the a name
	 * @param aValue
	 *            the a value
	 * @param aQueryName
	 *            the a query name
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String queryChildAttrValue(Object aDoc, String aPath,
			String aName, String aValue, String aQueryName) throws Exception {

		String strRtn = "";

		Element childElement = Parse4XMLUtils.queryChild(aDoc, aPath, aName,
				aValue);

		if (childElement != null) {
			strRtn = childElement.getAttributeValue(aQueryName);
		}

		return strRtn;
	}

	/**
	 * create xml.
	 * 
	 * @param aIn
	 *            the a in
	 * @param aOut
	 *            the a out
	 * @throws Exception
	 *             the exception
	 */
	public static void docToStream(Document aIn, OutputStream aOut)
			throws Exception {

		// Only the encoding is taken from the shared format, which setEncoding can change for all
		// callers. Indent and empty-element settings come from the overload.
		Parse4XMLUtils.docToStream(aIn, aOut, format.getEncoding());
	}

	/**
	 * create xml.
	 * 
	 * @param aIn
	 *            the a in
	 * @param aOut
	 *            the a out
	 * @param aEncoding
	 *            the a encoding
	 * @throws Exception
	 *             the exception
	 */
	public static void docToStream(Document aIn, OutputStream aOut,
			String aEncoding) throws Exception {
		// A fresh Format is built per call, so these settings never change the shared static
		// format.
		Format fmt = Format.getPrettyFormat(); // 美化模式
		fmt.setIndent(" "); // 设置XML文件的缩进为1个空格
		fmt.setExpandEmptyElements(true);// 设置xml时空元素也设置结束标记
		fmt.setEncoding(aEncoding); // 设置XML中的编码
		XMLOutputter outPut = new XMLOutputter(fmt);
		outPut.output(aIn, aOut);
	}

	/**
	 * 输出xml文件.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aFilePath
	 *            the a file path
	 * @throws Exception
	 *             the exception
	 */
	public static void docToFile(Document aDoc, String aFilePath)
			throws Exception {
		// Files default to gb2312, while docToString and elementToString default to GBK and
		// docToStream defaults to the shared format's encoding.
		docToFile(aDoc, aFilePath, ENCODE_GB2312);
	}

	/**
	 * 输出xml文件.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aFilePath
	 *            the a file path
	 * @param aEncoding
	 *            the a encoding
	 * @throws Exception
	 *             the exception
	 */
	public static void docToFile(Document aDoc, String aFilePath,
			String aEncoding) throws Exception {
		Format format = Format.getPrettyFormat(); // 美化模式
		format.setEncoding(aEncoding); // 设置XML中的编码
		format.setIndent(" "); // 设置XML文件的缩进为1个空格
		format.setExpandEmptyElements(true);// 设置xml时空元素也设置结束标记
		FileOutputStream fileOutputStream = null;
		try {
			XMLOutputter outputter = new XMLOutputter(format);

			fileOutputStream = new FileOutputStream(aFilePath);

			outputter.output(aDoc, fileOutputStream);

			// Closed here and again in finally. A second close on a FileOutputStream has no
			// effect, and the finally block also covers a failed output.
			fileOutputStream.close();
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * xml to string.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @param aEncoding
	 *            the a encoding
	 * @return the string
	 */
	public static String docToString(Document aDoc, String aEncoding) {

		Format format = Format.getPrettyFormat(); // 美化模式
		format.setEncoding(aEncoding); // 设置XML中的编码
		format.setIndent(" "); // 设置XML文件的缩进为1个空格
		format.setExpandEmptyElements(true);// 设置xml时空元素也设置结束标记

		XMLOutputter outPut = new XMLOutputter(format);
		// The encoding is only written into the XML declaration. The returned String is
		// characters, not encoded bytes.
		return outPut.outputString(aDoc);
	}

	/**
	 * xml to string.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @return the string
	 */
	public static String docToString(Document aDoc) {
		return docToString(aDoc, ENCODE_GBK);
	}

	/**
	 * xml to string.
	 * 
	 * @param aElement
	 *            the a element
	 * @param aEncoding
	 *            the a encoding
	 * @return the string
	 */
	public static String elementToString(Element aElement, String aEncoding) {

		Format format = Format.getPrettyFormat(); // 美化模式
		format.setEncoding(aEncoding); // 设置XML中的编码
		format.setIndent(" "); // 设置XML文件的缩进为1个空格
		format.setExpandEmptyElements(true);// 设置xml时空元素也设置结束标记

		XMLOutputter outPut = new XMLOutputter(format);
		return outPut.outputString(aElement);
	}

	/**
	 * xml to string.
	 * 
	 * @param aElement
	 *            the a element
	 * @return the string
	 */
	public static String elementToString(Element aElement) {
		// Defaults to GBK, as docToString does.
		return elementToString(aElement, ENCODE_GBK);
	}

	/**
	 * 把XML中/Root节点的名称和内容取出.
	 * 
	 * @param aDoc
	 *            the a doc
	 * @return the data row
	 * @throws Exception
	 *             the exception
	 */
	public static DataRow docToDataRow(Document aDoc) throws Exception {

		DataRow objRow = new CMData();

		Element root = aDoc.getRootElement();

		// The absolute path "/Root" matches only a document element named Root. Any other root
		// name yields an empty row.
		List childrenList = Parse4XMLUtils.queryChildren(root, "/Root");

		for (Iterator iter = childrenList.iterator(); iter.hasNext();) {

			Element item = (Element) iter.next();

			// Each matched element contributes its name as the key and its text as the value.
			objRow.put(item.getName(), item.getText());
		}

		return objRow;
	}

	/**
	 * 设置编码方式.
	 * 
	 * @param aEncode
	 *            GBK,UTF8,UTF16,ISO8859,GB2312
	 */
	public static void setEncoding(String aEncode) {
		 // This changes the static format shared by every thread. It affects all later calls to
		 // docToStream without an encoding.
		 format.setEncoding(aEncode);
	}

	/**
	 * string转InputStream.
	 * 
	 * @param aIn
	 *            the a in
	 * @return the input stream
	 */
	public static InputStream stringToInputStream(String aIn) {
		// The bytes use the platform default charset. The parser decodes them by the XML
		// declaration, so the two must agree for non-ASCII text.
		return new ByteArrayInputStream(aIn.getBytes());
	}

	/**
	 * string转InputStream.
	 * 
	 * @param aIn
	 *            the a in
	 * @param encoding
	 *            the encoding
	 * @return the input stream
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 */
	public static InputStream stringToInputStream(String aIn, String encoding)
			throws UnsupportedEncodingException {
		// encoding should match the encoding named in the string's XML declaration, or the parser
		// will misread non-ASCII text.
		return new ByteArrayInputStream(aIn.getBytes(encoding));
	}

	/**
	 * 把stream转换成string.
	 * 
	 * @param aIn
	 *            the a in
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String streamToString(InputStream aIn) throws Exception {

		StringBuffer sb = new StringBuffer();

		// This reader uses the platform default charset and does not close aIn.
		BufferedReader objIn = new BufferedReader(new InputStreamReader(aIn));

		String s = null;

		while ((s = objIn.readLine()) != null) {
			// readLine strips line terminators and each line gets "\r\n". For example, "a\nb"
			// becomes "a\r\nb\r\n".
			sb.append(s).append("\r\n");
		}

		return sb.toString();
	}

	/**
	 * string转Doc.
	 * 
	 * @param aIn
	 *            the a in
	 * @return the document
	 * @throws Exception
	 *             the exception
	 */
	public static Document stringToDoc(String aIn) throws Exception {
		return streamToDoc(stringToInputStream(aIn));
	}

	/**
	 * string转Doc.
	 * 
	 * @param aIn
	 *            the a in
	 * @param encoding
	 *            the encoding
	 * @return the document
	 * @throws Exception
	 *             the exception
	 */
	public static Document stringToDoc(String aIn, String encoding)
			throws Exception {
		return streamToDoc(stringToInputStream(aIn, encoding));
	}

	/**
	 * 重复提定次数.
	 * 
	 * @param aStr
	 *            the a str
	 * @param aSep
	 *            the a sep
	 * @param aRepeatNum
	 *            the a repeat num
	 * @return the string
	 */
	public static String repeat(String aStr, String aSep, int aRepeatNum) {

		StringBuffer sbRtn = new StringBuffer();

		// A null string or separator counts as empty.
		aStr = aStr == null ? "" : aStr.toString();
		aSep = aSep == null ? "" : aSep.toString();

		// aRepeatNum of zero or less gives "". For example, ("ab", ",", 3) gives "ab,ab,ab".
		for (int i = 0; i < aRepeatNum; i++) {
			if (i > 0)
				sbRtn.append(aSep);

			sbRtn.append(aStr);
		}

		return sbRtn.toString();
	}

	/**
	 * 数字格式化.
	 * 
	 * @param aNumber
	 *            the a number
	 * @param aFormat
	 *            the a format
	 * @return the string
	 */
	public static String formatNumber(String aNumber, String aFormat) {

		String strRtn = "";

		DecimalFormat objFormat = new DecimalFormat();

		objFormat.applyPattern(aFormat);

		// Non-numeric input throws NumberFormatException. Parsing through double loses precision
		// for integers beyond 2^53.
		double d = Double.parseDouble(aNumber);

		strRtn = objFormat.format(d);

		return strRtn;
	}

	/**
	 * 数值左侧补0至指定位数,如果数值大于指定位数，则取低位
	 * 此方法适合数值低位为需要的信息.
	 * 
	 * @param aOrigin
	 *            the a origin
	 * @param aBitNum
	 *            the a bit num
	 * @return the string
	 */
	public static String formatNumberPFZ(String aOrigin, int aBitNum) {

		String strRtn = "";

		String aFormat = Parse4XMLUtils.repeat("0", "", aBitNum);

		// Keeps only the low aBitNum digits. For example, "12345" with 3 gives 12345 % 1000 = 345,
		// so "345". "7" with 3 gives "007". The remainder keeps the sign, so "-12" with 3 gives
		// "-012".
		long lOrigin = Long.parseLong(aOrigin) % (long) Math.pow(10, aBitNum);

		strRtn = Parse4XMLUtils.formatNumber(lOrigin + "", aFormat);

		return strRtn;
	}

	/**
	 * 数值左侧补空格至指定位数,如果数值大于指定位数，则取低位.
	 * 
	 * @param aOrigin
	 *            the a origin
	 * @param aBitNum
	 *            the a bit num
	 * @return the string
	 */
	public static String formatNumberPFF(String aOrigin, int aBitNum) {

		String strRtn = "";

		String aFormat = "";

		int len = aOrigin.length();

		// len counts characters, including a sign or leading zeros. For example, "42" with 5 gives
		// three spaces and "42", and "007" with 5 gives two spaces and "007".
		if (len < aBitNum) {
			aFormat = Parse4XMLUtils.repeat("0", "", len);

			strRtn = Parse4XMLUtils.repeat(" ", "", aBitNum - len)
					+ formatNumberPFZ(aOrigin, len);
		} else {

			aFormat = Parse4XMLUtils.repeat("0", "", aBitNum);

			// Longer input keeps the low digits, zero-padded. For example, "123456" with 4 gives
			// "3456".
			long lOrigin = Long.parseLong(aOrigin)
					% (long) Math.pow(10, aBitNum);

			strRtn = Parse4XMLUtils.formatNumber(lOrigin + "", aFormat);
		}

		return strRtn;
	}

	/**
	 * 日期格式化为指定格式字符串.
	 * 
	 * @param aDate
	 *            the a date
	 * @param aFormat
	 *            the a format
	 * @return the string
	 */
	public static String formatDate(Date aDate, String aFormat) {

		String strRtn = "";

		// A null date gives "" rather than throwing.
		if (aDate != null) {
			SimpleDateFormat objFormat = new SimpleDateFormat(aFormat);

			strRtn = objFormat.format(aDate);
		}

		return strRtn;
	}

	/**
	 * 取当前时间，格式化为指定格式字符串.
	 * 
	 * @param aFormat
	 *            the a format
	 * @return the string
	 */
	public static String formatDate(String aFormat) {

		String strRtn = "";

		Date dDate = new Date();

		SimpleDateFormat objFormat = new SimpleDateFormat(aFormat);

		strRtn = objFormat.format(dDate);

		return strRtn;
	}

	/**
	 * 计算两个日期之间相差的天数.
	 * 
	 * @param dFrom
	 *            开始日期
	 * @param dTo
	 *            结束日期
	 * @return 相差天数
	 */
	public static int getDaysBt(Date dFrom, Date dTo) {

		long lRtn = 0;
		// Both dates are cut to local midnight first, so the time of day does not count. A null
		// date makes trunc return null, and getTime then throws.
		long lFrom = Parse4XMLUtils.trunc(dFrom, "yyyyMMdd").getTime();
		long lTo = Parse4XMLUtils.trunc(dTo, "yyyyMMdd").getTime();

		// Rounded to whole days, so a daylight-saving change between the dates (a day of 23 or 25
		// hours) does not lose or add a day. The result is negative when dTo is before dFrom.
		lRtn = Math.round((lTo - lFrom) / (1000.0 * 60 * 60 * 24));

		return (int) lRtn;
	}

	/**
	 * 按指定格式截取日期.
	 * 
	 * @param aDate
	 *            the a date
	 * @param aFormat
	 *            the a format
	 * @return the date
	 */
	public static Date trunc(Date aDate, String aFormat) {

		// Formatting and reparsing drops every field the pattern lacks. For example, "yyyyMMdd"
		// yields local midnight of the same day.
		return parseDate(formatDate(aDate, aFormat), aFormat);

	}

	/**
	 * 按指定格式截取当前时间.
	 * 
	 * @param aFormat
	 *            the a format
	 * @return the date
	 */
	public static Date trunc(String aFormat) {
		return parseDate(formatDate(new Date(), aFormat), aFormat);
	}

	/**
	 * 日期解析.
	 * 
	 * @param aData
	 *            the a data
	 * @param aFormat
	 *            the a format
	 * @return the date
	 */
	public static Date parseDate(String aData, String aFormat) {

		Date objDate = null;

		SimpleDateFormat objFormat = new SimpleDateFormat(aFormat);

		try {
			objDate = objFormat.parse(aData);

		} catch (Exception ex) {
			// Unparsable text yields null instead of an exception.
			objDate = null;
		}

		return objDate;
	}

	/**
	 * 月份增加或减少.
	 * 
	 * @param aDate
	 *            the a date
	 * @param iMonth
	 *            the i month
	 * @return the date
	 */
	public static Date addMonth(Date aDate, int iMonth) {

		Calendar objCa = Calendar.getInstance();

		objCa.setTime(aDate);

		// Calendar clamps the day. For example, the 31st plus one month lands on the last day of a
		// 30-day month.
		objCa.add(Calendar.MONTH, iMonth);

		return objCa.getTime();
	}

	/**
	 * 月度中天数增加或减少.
	 * 
	 * @param aDate
	 *            the a date
	 * @param iDay
	 *            the i day
	 * @return the date
	 */
	public static Date addDayOfMonth(Date aDate, int iDay) {

		Calendar objCa = Calendar.getInstance();

		objCa.setTime(aDate);

		// Overflowing the month rolls into the next month or year, and negative values go
		// backwards.
		objCa.add(Calendar.DAY_OF_MONTH, iDay);

		return objCa.getTime();
	}

	/**
	 * 示例：解析XML字符串，添加节点后输出.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {

		try {

			Format format = Format.getPrettyFormat();
			format.setIndent(" ");
			format.setExpandEmptyElements(true);

			XMLOutputter xp = new XMLOutputter(format);

			String str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DBRoot><A><B a=\"1\"></B><B a=\"2\"></B></A><DBCtxs><Ctx ctxCode=\"datasource\" default=\"Y\" id=\"java:/comp/env/jdbc/emdb\" dbType=\"Oracle\" implClass=\"com.dallevan.product.mpc.cm.op.DBDataSource\"/></DBCtxs></DBRoot>";

			Document doc = Parse4XMLUtils.stringToDoc(str);

			Element e = new Element("abc");

			// The absolute path is resolved from the document even though the root element is
			// passed.
			Parse4XMLUtils.addElement(doc.getRootElement(), "/DBRoot", e);

			// Content added after insertion still appears in the output, because e is the same
			// object now in the tree.
			e.addContent(new Element("cddd"));

			xp.output(doc, System.out);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 交换列表中两个位置的元素.
	 * 
	 * @param aList
	 *            the a list
	 * @param aOrigin
	 *            the a origin
	 * @param aTarget
	 *            the a target
	 */
	public void Swap(ArrayList aList, int aOrigin, int aTarget) {

		// Both indexes must be valid. Equal indexes leave the list unchanged.
		Object o = aList.get(aOrigin);

		aList.set(aOrigin, aList.get(aTarget));
		aList.set(aTarget, o);
	}

	/**
	 * 快速排序的划分，以aLow处的Long值为基准.
	 * 
	 * @param aList
	 *            the a list
	 * @param aLow
	 *            the a low
	 * @param aHigh
	 *            the a high
	 * @return 基准值的最终位置
	 */
	public int partition(ArrayList aList, int aLow, int aHigh) {

		// Every element in the range must be a Long, or unboxing throws ClassCastException.
		long pivot = (Long) aList.get(aLow);

		while (aLow < aHigh) {
			while (aLow < aHigh && ((Long) aList.get(aHigh)) >= pivot) {
				aHigh--;
			}
			// The pivot moves with these swaps, first to aHigh and then back to aLow. When the
			// indexes meet, it sits at the returned index, with no larger value before it and no
			// smaller value after it.
			Swap(aList, aLow, aHigh);
			while (aLow < aHigh && ((Long) aList.get(aLow)) <= pivot) {
				aLow++;
			}
			Swap(aList, aLow, aHigh);
		}

		return aLow;
	}

	/**
	 * 快速排序.
	 * 
	 * @param aList
	 *            arraylist
	 * @param aLow
	 *            排序开始
	 * @param aHigh
	 *            排序结束
	 */
	public void quickSort(ArrayList aList, int aLow, int aHigh) {

		// Bounds are inclusive, so sort a whole list with (list, 0, size - 1). Ranges of one
		// element or fewer are left alone.
		if (aLow < aHigh) {
			int n = partition(aList, aLow, aHigh);

			quickSort(aList, aLow, n);
			quickSort(aList, n + 1, aHigh);
		}
	}

}
