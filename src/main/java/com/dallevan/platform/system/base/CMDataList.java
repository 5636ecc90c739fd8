/*
 * Keeps an ordered list of DataRow objects plus a separate copy of the column names, taken from
 * the first row added or from the first row of a list that is set, and toString prints that copy
 * as a header line. Rows are held by reference and never copied, and later rows are not checked
 * against the header.
 */
package com.dallevan.platform.system.base;

import com.dallevan.platform.system.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据列（DataRow）列表的实现类
 * 
 */
public class CMDataList implements DataList {
	private List datas = new ArrayList(); // 内部存放的是DataRow对象
	private List attrs = new ArrayList();

	public DataList setDatas(List datas) {
		if (datas != null && datas.size() > 0) {
			// The caller's list is adopted directly, so later changes to that list show up here.
			this.datas = datas;
			setAttrs(((DataRow) datas.get(0)).getAttrs());
		} else {
			this.datas = new ArrayList();
		}
		return this;
	}

	public DataList add(DataRow aData) {
		if (datas.size() <= 0) {
			// 设置字段
			setAttrs(aData.getAttrs());
		}
		datas.add(aData);
		return this;
	}

	public DataRow get(int aIndex) {
		return (DataRow) datas.get(aIndex);
	}

	public List getAttrs() {
		return attrs;
	}

	public void setAttrs(List aAttrs) {
		if (attrs != null) {
			attrs = new ArrayList();
			attrs.addAll(aAttrs);
		}
	}

	public int size() {

		return datas.size();
	}

	public Iterator valueIterator(String aKey) {
		class ValueIterator implements Iterator {
			private int index = -1;
			String strKey = "";

			public boolean hasNext() {
				// hasNext advances the position itself, so each next must follow exactly one
				// hasNext; calling hasNext twice skips a row.
				index++;
				if (index < datas.size()) {
					return true;
				}
				return false;
			}

			public Object next() {
				return get(index).get(strKey);
			}

			public void remove() {

			}

		}
		ValueIterator objRtn = new ValueIterator();
		objRtn.strKey = aKey;
		return objRtn;
	}

	public void setDataRow(DataRow aDataRow, int aRowIndex) {
		if (datas != null) {
			// aRowIndex must lie within the current size, or List.set throws
			// IndexOutOfBoundsException.
			datas.set(aRowIndex, aDataRow);
		}

	}

	public void clear() {
		if (datas != null) {
			datas.clear();
		}
		if (attrs != null) {
			attrs.clear();
		}
	}

	 public String toString() {

	    StringBuffer sbRtn = new StringBuffer();
	    String strRowSep = "\n";
	    sbRtn.append(StringUtils.formatIterator(getAttrs().iterator(), "\t"));
	    
	    Iterator iter = datas.iterator();
	    
	    while (iter.hasNext()) {
	    	DataRow item = (DataRow)iter.next();
	    	sbRtn.append(strRowSep);
	    	
	    	String strItem = item.toString();
	    	// Newlines inside a row are turned into spaces so that each row stays on one output
	    	// line.
	    	strItem = StringUtils.replace(strItem,"\n"," ");
	    	
	    	sbRtn.append(strItem);

	    }
	    return sbRtn.toString();
	  }
}
