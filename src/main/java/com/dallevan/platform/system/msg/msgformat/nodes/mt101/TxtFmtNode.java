/*
 * Renders one node of a fixed-width text message layout, either as a padded or cut field or by
 * handing off to its child nodes in order. Attributes from a map set the node's layout settings,
 * and unknown keys are kept in attrRow. format resolves the data path, picks a value, passes it
 * through formatValue and formatSize, and appends the result to the context's writer. Child nodes
 * are looked up by id in the layout definition, and each child's parent data path is stored in the
 * context under the child's id before its own format runs. The byte encoding always comes from the
 * attrRow of the node registered as "root".
 */
package com.dallevan.platform.system.msg.msgformat.nodes.mt101;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgValueFormatInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtNodeInf;
import com.dallevan.platform.system.parse.Parse4XMLUtils;
import com.dallevan.platform.system.utils.RefUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class TxtFmtNode implements MsgFmtNodeInf{
	private static Logger logger = Logger.getLogger(TxtFmtNode.class);
	public TxtFmtNode(Map attrs){
		initAttrs(attrs);
		// The id keys this node's parent data path in the context, so each node needs its own
		// value; it mixes the current millis with Math.random(), and TxtFmtPackage replaces it
		// with "root".
		id = (new Date()).getTime()+"_"+Math.random();
	}
	/**
	 * Holds attributes that have no field of their own; TxtFmtPackage replaces it with all of its
	 * attributes, and format reads "encoding" from the root node's copy.
	 */
	private DataRow attrRow = new CMData();
	private String dataName;
	/**
	 * Field width in bytes, parsed by formatSize; the empty default makes parseInt throw, so a
	 * leaf without a size makes format return -1.
	 */
	private String size = "";
	private String formatType = "";
	private String formatSimple = "";
	private String fixValue = "";
	private String align = "";
	private String id;
	/**
	 * Padding text, appended once per missing byte, so a value longer than one character pads
	 * beyond the width.
	 */
	private String align_char = " ";
	private String unDataFlag = "";//"1": value comes only from fixValue/defaultValue, not from the data
	/**
	 * When set, format overwrites dataName and this node's context parent path from it before any
	 * value is looked up.
	 */
	private String dataPath = "";
	private String defaultValue = "";
	
	public String getUnDataFlag() {
		return unDataFlag;
	}
	public void setUnDataFlag(String unDataFlag) {
		this.unDataFlag = unDataFlag;
	}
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
	public String getFixValue() {
		return fixValue;
	}
	public void setFixValue(String fixValue) {
		this.fixValue = fixValue;
	}
	protected String getAlign_char() {
		return align_char;
	}
	protected void setAlign_char(String alignChar) {
		align_char = alignChar;
	}
	protected String getSize() {
		return size;
	}
	protected void setSize(String size) {
		this.size = size;
	}
	protected String getAlign() {
		return align;
	}
	protected void setAlign(String align) {
		this.align = align;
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
	 * Ids of child nodes, resolved through the layout definition; a non-empty list makes format
	 * delegate to the children and write nothing itself.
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
	public void initAttrs(Map attrs){
		Iterator iter = attrs.keySet().iterator();
		while(iter.hasNext()){
			String strAttr = (String)iter.next();
			// Keys match case-insensitively. Any other key goes into attrRow, with its first
			// character dropped when it contains the marker string. Values are stored through +"",
			// so a null value becomes the text "null".
			if("dataName".equalsIgnoreCase(strAttr))
				setDataName(attrs.get(strAttr)+"");
			else if("size".equalsIgnoreCase(strAttr))
				setSize(attrs.get(strAttr)+"");
			else if("formatType".equalsIgnoreCase(strAttr))
				setFormatType(attrs.get(strAttr)+"");
			else if("formatSimple".equalsIgnoreCase(strAttr))
				setFormatSimple(attrs.get(strAttr)+"");
			else if("align".equalsIgnoreCase(strAttr))
				setAlign(attrs.get(strAttr)+"");
			else if("align_char".equalsIgnoreCase(strAttr))
				setAlign_char(attrs.get(strAttr)+"");
			else if("fixValue".equalsIgnoreCase(strAttr))
				setFixValue(attrs.get(strAttr)+"");
			else if("defaultValue".equalsIgnoreCase(strAttr))
				setDefaultValue(attrs.get(strAttr)+"");
			else if("unDataFlag".equalsIgnoreCase(strAttr))
				setUnDataFlag(attrs.get(strAttr)+"");
			else if("dataPath".equalsIgnoreCase(strAttr))
				setDataPath(attrs.get(strAttr)+"");
			else if(strAttr.indexOf("\ufffd\ufffd")>-1)
				attrRow.put(strAttr.substring(1), attrs.get(strAttr)+"");
			else
				attrRow.put(strAttr, attrs.get(strAttr)+"");
		}
	}
	public void addChild(String aNodeId){
		childArr.add(aNodeId);
	}
	public ArrayList getChildNodes(){
		return childArr;
	}
	/**
	 * Returns 1 on success, or the first non-positive child result, which also stops the child
	 * loop. Any exception is logged and turns the result into -1 with an empty message. aExtend is
	 * not read.
	 */
	public CMReturn format(MsgFmtDefineInf aDefine, MsgFmtContextInf aCtx, DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1L);
		try{
			//处理DataPath值
			if ((objRtn.getValue() > 0) && (!("".equals(getDataPath()))) && (!(".".equals(getDataPath())))) {
				// A leading-dot path is relative to parentPath + "/". Each dot drops one trailing
				// segment, and the "/" after the dots is then removed. Example: with parent
				// "a/b", "./x" gives parent "a/b" and name "x", while "../x" gives parent "a".
				// Each dot needs a "/" left to drop, and the dots must be
				// followed by "/" and a name; otherwise an exception makes the result -1.
				if (getDataPath().indexOf(".") == 0) {
					String strDataPath = getDataPath();
					String strParentDataPath = aCtx.getParentDataPath(getId()) + "/";
					while (strDataPath.indexOf(".") == 0) {
						strParentDataPath = strParentDataPath.substring(0, strParentDataPath.lastIndexOf("/"));
						strDataPath = strDataPath.substring(1);
					}

					aCtx.setParentDataPath(getId(), strParentDataPath.substring(0));
					setDataName(strDataPath.substring(1));
				} else if (getDataPath().indexOf("/") > -1) {
					// A path that contains "/" but does not start with a dot is taken as given,
					// e.g. "a/b/c" gives parent "a/b" and name "c".
					aCtx.setParentDataPath(getId(), getDataPath().substring(0, getDataPath().lastIndexOf("/")));
					setDataName(getDataPath().substring(getDataPath().lastIndexOf("/") + 1));
				} else {
					// A bare name is resolved under the parent path the node was given.
					setDataName(getDataPath());
				}
			}
			// With unDataFlag "1" no data is read: a leaf writes fixValue, else defaultValue, else
			// formatValue(null).
			if ((objRtn.getValue() > 0) && ("1".equals(getUnDataFlag()))) {
				if ((childArr == null) || (childArr.size() <= 0))
				{
					Object aNodeValue = null;
					if (!("".equals(getFixValue()))) {
						aNodeValue = getFixValue();
					} else if (!("".equals(getDefaultValue()))) {
						aNodeValue = getDefaultValue();
					}
					aCtx.getWrite().append(formatSize(formatValue(aNodeValue), aDefine.queryNode("root").getAttrRow().getString("encoding")));
				}
				else
				{
					int i = 0;
					while ((objRtn.getValue() > 0) && (i < childArr.size())) {
						MsgFmtNodeInf aChildNode = aDefine.queryNode(childArr.get(i)+"");
						// Children of a flag-"1" node inherit this node's parent path unchanged,
						// so this node's dataName adds no path level.
						aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(getId()) + "");
						objRtn = aChildNode.format(aDefine, aCtx, new CMData());
						i++;
					}
				}
			}
			else if (objRtn.getValue() > 0) {
				if ((childArr == null) || (childArr.size() <= 0))
				{
					Object aNodeValue = null;
					// fixValue wins over data; otherwise the value at parentPath/dataName is read,
					// or the bare dataName when the parent path is empty, and defaultValue only
					// replaces a null.
					if (!("".equals(getFixValue()))) {
						aNodeValue = getFixValue();
					} else if (!("".equals(aCtx.getParentDataPath(getId())))) {
						aNodeValue = aCtx.getValue(aCtx.getParentDataPath(getId()) + "/" + dataName);
					} else {
						aNodeValue = aCtx.getValue(dataName);
					}
					if ((aNodeValue == null) && (!("".equals(getDefaultValue())))) {
						aNodeValue = getDefaultValue();
					}
					aCtx.getWrite().append(formatSize(formatValue(aNodeValue), aDefine.queryNode("root").getAttrRow().getString("encoding")));
				}
				else
				{
					int i = 0;
					while ((objRtn.getValue() > 0) && (i < childArr.size())) {
						MsgFmtNodeInf aChildNode = aDefine.queryNode(childArr.get(i)+"");
						if (!("".equals(aCtx.getParentDataPath(getId())))) {
							// Here this node's dataName becomes one level of the children's parent
							// path, e.g. parent "doc" and dataName "hdr" give the children
							// "doc/hdr".
							aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(getId()) + "/" + dataName);
						} else {
							aCtx.setParentDataPath(aChildNode.getId(), dataName);
						}
						objRtn = aChildNode.format(aDefine, aCtx, new CMData());
						i++;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.info(e);
			objRtn.setValue(-1, "");
		}
		return objRtn;
	}
	/**
	 * Chooses by formatType, case-insensitively. double and long use Parse4XMLUtils.formatNumber
	 * with formatSimple or a grouped default pattern, and date formats only real Date values. A
	 * type containing "." is a class name, instantiated on each call, and anything else is plain
	 * text.
	 */
	protected String formatValue(Object aValue){
		String aFormatType = this.formatType,aFormatSimple = this.formatSimple;
		String strRtn = "";
		if(aFormatType.equalsIgnoreCase("double")){
			// A missing double is formatted as "0", while a missing long is passed on as empty
			// text.
			aValue = aValue== null ? "0":aValue;
			if(!"".equals(aFormatSimple))
				strRtn = Parse4XMLUtils.formatNumber(aValue+"", aFormatSimple);
			else
				strRtn = Parse4XMLUtils.formatNumber(aValue+"", "#,##0.00");
		}else if(aFormatType.equalsIgnoreCase("long")){
			aValue = aValue== null ? "":aValue;
			if(!"".equals(aFormatSimple))
				strRtn = Parse4XMLUtils.formatNumber(aValue+"", aFormatSimple);
			else
				strRtn = Parse4XMLUtils.formatNumber(aValue+"", "#,##0");
		}else if(aFormatType.equalsIgnoreCase("date")){
			aValue = aValue== null ? "":aValue;
			// Values that are not Date objects, date strings included, are written unchanged.
			if(aValue instanceof Date){
				if(!"".equals(aFormatSimple))
					strRtn = Parse4XMLUtils.formatDate((Date)aValue, aFormatSimple);
				else
					strRtn = Parse4XMLUtils.formatDate((Date)aValue, "yyyy-MM-dd");
			}else strRtn = aValue+"";
		}else if(!"".equals(aFormatType)&&aFormatType.indexOf(".")>-1){
			// The class must implement MsgValueFormatInf; otherwise the cast throws and format
			// reports -1.
			MsgValueFormatInf aFormatValue = (MsgValueFormatInf)RefUtils.newInstance(aFormatType);
			if("".equals(aFormatSimple))
				strRtn = aFormatValue.foramtValue(aValue);
			else
				strRtn = aFormatValue.foramtValue(aValue,aFormatSimple);
		}else{
			strRtn = aValue== null ? "":aValue+"";
		}
		return strRtn;
	}
	/**
	 * Width and cutting are measured in bytes of the encoding, but padding is added as text.
	 * Example: with size 5, "ABCDEFG" left-aligned keeps "ABCDE" and right-aligned keeps "CDEFG";
	 * "AB" right-aligned with a space pad gives "   AB".
	 */
	protected String formatSize(String aValue,String aEncoding) throws UnsupportedEncodingException{
		int aFormatSize = Integer.parseInt(this.getSize());
		String aFormatAlign = this.getAlign();
		String strRtn = "";
		byte oriByte[] = aValue.getBytes(aEncoding);
		byte rtnByte[] = new byte[aFormatSize];
		int strSize = oriByte.length;
		if(aFormatSize<strSize){
			aValue = aValue== null ? "":aValue;
			if("right".equalsIgnoreCase(aFormatAlign))
				for(int i=0;i<aFormatSize;i++)
					rtnByte[i] = oriByte[strSize-aFormatSize+i];
			else
				for(int i=0;i<aFormatSize;i++)
					rtnByte[i] = oriByte[i];
			// The kept bytes are decoded back with the same encoding.
			strRtn = new String(rtnByte,aEncoding);
		}else if(aFormatSize>strSize){
			aValue = aValue== null ? "":aValue;
			// The byte shortfall is the pad count, e.g. width 10 and a 3-byte value give 7 pads.
			int subSize = aFormatSize - strSize;
			StringBuffer sb = new StringBuffer();
			if("right".equalsIgnoreCase(aFormatAlign)){
				for(int i=0;i<subSize;i++)
					sb.append(this.getAlign_char());
				sb.append(aValue);
			}else{
				sb.append(aValue);
				for(int i=0;i<subSize;i++)
					sb.append(this.getAlign_char());
			}
			strRtn = sb.toString();
		}else
			strRtn = aValue== null ? "":aValue+"";
		return strRtn;
	}
}
