/*
 * Holds one row of attribute values keyed by name, and every key passes through getKey before it
 * is read or written, so with the default flag get("SET_CODE") and get("set_code") reach the same
 * entry. dataMap holds the values, while fields keeps keys in the order they were first put, and
 * toString follows that order. The typed getters all go through get and convert its string form.
 * view and convert build new rows that copy selected attributes under new names.
 */
package com.dallevan.platform.system.base;

import com.dallevan.platform.system.parse.Parse4XMLUtils;
import com.dallevan.platform.system.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 传输数据实现类
 * 
 */
public class CMData implements DataRow {

	/**
	 * Values by normalised key; a key may map to null, and get then returns the caller's default.
	 */
	private Map dataMap = new HashMap();
	// 字段名
	private List fields = new ArrayList();
	/**
	 * Created on the first update call, it collects only the attributes set through update,
	 * alongside the full row.
	 */
	private CMData updateData = null;
	/**
	 * Chooses key case in getKey: "l" lowercases, "u" uppercases, and any other value leaves keys
	 * as given.
	 */
	private String fieldUpperFlag = "l";//l：小写，u：大写

	public CMData() {
	}

	//	 获取update语句字段的方法
	public DataRow update(String aAttr, Object aValue) {
		// The value goes both into updateData and into this row, so it can be read through get
		// like any put value.
		if(updateData == null){
			updateData = new CMData();
		}
		updateData.put(aAttr, aValue);
		
		this.put(aAttr, aValue);
		return this;
	}
	
	public CMData(String aFieldUpperFlag) {
		// Lowercased so that "U" and "u" both select uppercase keys.
		this.fieldUpperFlag = aFieldUpperFlag.toLowerCase();
	}

	public Object get(String aAttr, Object aDefault) {
		Object objRtn = dataMap.get(getKey(aAttr));

		objRtn = (objRtn == null) ? aDefault : objRtn;
		return objRtn;
	}

	public Object get(String aAttr) {
		return get(aAttr, null);
	}

	public String getString(String aAttr, Object aDefault) {
		return "" + get(aAttr, aDefault);
	}

	public String getString(String aAttr) {
		return getString(aAttr, "");
	}

	public double getDouble(String aAttr, Object aDefault) {
		String strValue = "" + get(aAttr, aDefault);

		// An empty or "null" string form falls back to the default, e.g. a stored "" read with
		// getDouble(attr) parses "0" to 0.0; any other non-numeric text makes parseDouble throw
		// NumberFormatException.
		strValue = strValue.equals("") || strValue.equalsIgnoreCase("null") ? "" + aDefault : strValue;
		return Double.parseDouble(strValue);
	}

	public double getDouble(String aAttr) {
		return getDouble(aAttr, "0");
	}

	public long getLong(String aAttr, Object aDefault) {
		String strValue = "" + get(aAttr, aDefault);

		strValue = strValue.equals("") || strValue.equalsIgnoreCase("null") ? "" + aDefault : strValue;
		return Long.parseLong(strValue);
	}

	public long getLong(String aAttr) {
		return getLong(aAttr, "0");
	}

	public int getInt(String aAttr, Object aDefault) {
		String strValue = "" + get(aAttr, aDefault);

		strValue = strValue.equals("") || strValue.equalsIgnoreCase("null") ? "" + aDefault : strValue;
		return Integer.parseInt(strValue);
	}

	public int getInt(String aAttr) {
		return getInt(aAttr, "0");
	}

	public Date getDate(String aAttr, Object aDefault) {
		Object objRtn = get(aAttr, aDefault);

		Date dRtn = null;

		if (objRtn == null) {

		} else if (objRtn instanceof Date) {
			dRtn = (Date) objRtn;
		} else {
			String strDate = objRtn + "";

			// The format is picked by length alone: 10 characters are read as yyyy-MM-dd, 19 as
			// yyyy-MM-dd HH:mm:ss, and any other length yields null.
			if (strDate.length() == 10) {
				dRtn = Parse4XMLUtils.parseDate(strDate, "yyyy-MM-dd");
			} else if (strDate.length() == 19) {
				dRtn = Parse4XMLUtils.parseDate(strDate, "yyyy-MM-dd HH:mm:ss");
			}
		}
		return dRtn;
	}

	public Date getDate(String aAttr) {
		return getDate(aAttr, null);
	}

	public DataRow put(Map aMap) {
		if (aMap != null) {

			Iterator iter = aMap.keySet().iterator();

			while (iter.hasNext()) {
				String strAttr = (String) iter.next();
				put(strAttr, aMap.get(strAttr));
			}
			return this;
		}
		return this;
	}

	public DataRow put(DataRow aRow) {
		if (aRow != null) {
			Map objMap = aRow.getAttrValues();
			put(objMap);
		}
		return this;
	}

	public DataRow put(String aAttr, Object aValue) {
		String strKey = getKey(aAttr);
		// A key is appended to fields only once, so putting an attribute again keeps its original
		// column position.
		if (!dataMap.containsKey(strKey)) {
			fields.add(strKey);
		}

		dataMap.put(strKey, aValue);
		return this;
	}

	public DataRow put(String aAttr, int aValue) {
		put(aAttr, new Integer(aValue));
		return this;
	}

	public DataRow put(String aAttr, long aValue) {
		put(aAttr, new Long(aValue));
		return this;
	}

	public DataRow put(String aAttr, double aValue) {
		put(aAttr, new Double(aValue));

		return this;
	}

	/**
	 * Returns the internal list itself, not a copy, so changes made by callers change this row's
	 * field order.
	 */
	public List getAttrs() {
		return fields;
	}

	public Map getAttrValues() {
		return dataMap;
	}

	public DataRow view(String aFields) {
		DataRow objRtn = new CMData();

		Iterator iter = StringUtils.toIterator(aFields, ",");

		while (iter.hasNext()) {
			String strKey = (String) iter.next();
			strKey = strKey.trim();

			// An entry written as "source alias" is split, with the source taken from before the
			// first space and the new name from after the last, so "user_name as name" copies
			// user_name under name. Entries without a space keep their name, and missing sources
			// are stored as null.
			int iIndex = strKey.lastIndexOf(" ");
			String strKeyNew = "";

			if (iIndex > 0) {
				strKeyNew = strKey.substring(iIndex + 1).trim();
				strKey = strKey.substring(0, strKey.indexOf(" ")).trim();
			} else {
				strKeyNew = strKey;
			}

			objRtn.put(strKeyNew, this.get(strKey));
		}

		return objRtn;
	}

	private String getKey(String aAttr) {
		String strKey = aAttr;
		if (fieldUpperFlag.equals("l")) {
			strKey = strKey.toLowerCase();
		} else if (fieldUpperFlag.equals("u")) {
			strKey = strKey.toUpperCase();
		}

		return strKey;
	}

	public String toString() {
		String strSep = "\t";

		StringBuffer sbRtn = new StringBuffer();

		Iterator iter = fields.iterator();

		int i = 0;
		while (iter.hasNext()) {
			String strField = iter.next() + "";
			String strValue = getString(strField);

			// Tabs inside a value become spaces so that the tab separator still marks exactly one
			// boundary between columns.
			strValue = StringUtils.replace(strValue, "\t", " ");

			if (i > 0) {
				sbRtn.append(strSep);
			}
			sbRtn.append(strValue);
			i++;
		}
		return sbRtn.toString();
	}

	public DataRow convert(String aFields, String aSep, String aSplit) {
		DataRow objRtn = new CMData();

		Iterator iter = StringUtils.toIterator(aFields, aSep);

		while (iter.hasNext()) {
			String strKey = (String) iter.next();
			strKey = strKey.trim();

			// 从后向前寻找分离符
			int iIndex = strKey.lastIndexOf(aSplit);
			String strKeyNew = "";

			// Splits entries the same way as view(String), with caller-chosen separators: with
			// aSep ";" and aSplit ":", "a:x;b" puts a's value under x and b's under b. A split
			// text found at position 0 is not treated as a separator.
			if (iIndex > 0) {
				strKeyNew = strKey.substring(iIndex + aSplit.length()).trim();

				strKey = strKey.substring(0, strKey.indexOf(aSplit)).trim();
			} else {
				strKeyNew = strKey;
			}

			objRtn.put(strKeyNew, this.get(strKey));
		}

		return objRtn;
	}

	public DataRow view(Map<String, String> aMap) throws Exception {
		DataRow objRtn = new CMData();
		if (aMap!=null) {
			Iterator<String> keyIt = aMap.keySet().iterator();
			while (keyIt.hasNext()) {
				String strKey = keyIt.next();
				String func = aMap.get(strKey);
				// Map keys are target names with all whitespace removed; map values name either a
				// source attribute or an expression containing func_.
				strKey = strKey.replaceAll("\\s*", "");

				if (func == null || "".equals(func)) {
					continue;
				}

				if( func.indexOf("func_") > -1){
					// The expression is wrapped in braces and substituted through
					// StringUtils.replace using the table from
					// DataRowFuncCreator.getSqlFuncs(this). Only a result matching the numeric
					// pattern is stored, as a Double, so any other result leaves the target
					// absent.
					String strValue  = StringUtils.replace("{" + func + "}", "{", "}",
							DataRowFuncCreator.getSqlFuncs(this));
					if(!"".equals(strValue) && strValue.matches("^\\-?\\d*\\.?\\d*[l|d|f]?\\b")){
						objRtn.put(strKey,Double.parseDouble(strValue));
					}
					
				}else{
					objRtn.put(strKey, this.get(func));
				}
			
			}
		}

		return objRtn;

	}

}
