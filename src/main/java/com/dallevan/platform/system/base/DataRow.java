/*
 * Declares a row of named attributes: typed getters that return a caller default for absent
 * values, put methods that return the row for chaining, projections that copy chosen attributes
 * under new names into a new row, and update for tracked changes.
 */
package com.dallevan.platform.system.base;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 数据行接口
 * 
 */
public interface DataRow {

	Object get(String aAttr, Object aDefault);

	Object get(String aAttr);

	String getString(String aAttr, Object aDefault);

	String getString(String aAttr);

	double getDouble(String aAttr, Object aDefault);

	double getDouble(String aAttr);

	long getLong(String aAttr, Object aDefault);

	long getLong(String aAttr);

	int getInt(String aAttr, Object aDefault);

	int getInt(String aAttr);

	Date getDate(String aAttr, Object aDefault);

	Date getDate(String aAttr);

	DataRow put(Map aMap);

	DataRow put(DataRow aRow);

	DataRow put(String aAttr, Object aValue);

	DataRow put(String aAttr, int aValue);

	DataRow put(String aAttr, long aValue);

	DataRow put(String aAttr, double aValue);

	List getAttrs();

	Map getAttrValues();

	DataRow view(String aFields);

	DataRow convert(String aFields, String aSep, String aSplit);

	DataRow view(Map<String, String> aMap) throws Exception;

	DataRow update(String aAttr, Object aValue);
}
