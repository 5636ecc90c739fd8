/*
 * Declares an indexed collection of DataRow objects with a shared column list, used for row
 * access, per-attribute value iteration, row replacement and clearing.
 */
package com.dallevan.platform.system.base;

import java.util.Iterator;
import java.util.List;

/**
 * 数据行（DataRow）的集合的接口
 * 
 */
public interface DataList {
	List getAttrs();

	void setAttrs(List aAttrs);

	DataRow get(int aIndex);

	int size();

	DataList add(DataRow aData);

	Iterator valueIterator(String aKey);

	/**
	 * 改变某一行的值
	 * 
	 * @param aDataRow
	 *            DataRow
	 * @param aRowIndex
	 *            int 行号（从0开始）
	 */
	void setDataRow(DataRow aDataRow, int aRowIndex);

	void clear();
}
