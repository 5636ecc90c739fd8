/*
 * Checks RefUtils copying between objects by property name. Typed bean values become text and
 * parse back. Columns of a result set fill a bean, with upper-case names matching lower-case
 * properties. DoubleKeyMap stores values under key paths and counts them.
 */
package com.dallevan.platform.system.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.Test;

public class RefUtilsTest {

	/**
	 * The nested beans are public static so that RefUtils can create and call them from another
	 * class.
	 */
	public static class ValueBean {
		private String name;
		private double amount;
		private int count;
		private java.sql.Date day;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public double getAmount() { return amount; }
		public void setAmount(double amount) { this.amount = amount; }
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
		public java.sql.Date getDay() { return day; }
		public void setDay(java.sql.Date day) { this.day = day; }
	}

	/**
	 * Has the same property names as ValueBean, all of them strings.
	 */
	public static class FormBean {
		private String name;
		private String amount;
		private String count;
		private String day;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getAmount() { return amount; }
		public void setAmount(String amount) { this.amount = amount; }
		public String getCount() { return count; }
		public void setCount(String count) { this.count = count; }
		public String getDay() { return day; }
		public void setDay(String day) { this.day = day; }
	}

	@Test
	public void valueBeanToFormBeanWritesText() {
		ValueBean value = new ValueBean();
		value.setName("n");
		value.setAmount(12.5);
		value.setCount(3);
		value.setDay(java.sql.Date.valueOf("2024-01-02"));
		FormBean form = new FormBean();
		RefUtils.valueBeanToFormBean(value, form);
		assertEquals("n", form.getName());
		// 12.5 is written with two decimals and the date as yyyy-MM-dd.
		assertEquals("12.50", form.getAmount());
		assertEquals("3", form.getCount());
		assertEquals("2024-01-02", form.getDay());
	}

	@Test
	public void formBeanToValueBeanParsesText() {
		FormBean form = new FormBean();
		form.setName("n");
		form.setAmount("7.25");
		// An empty string still writes a value: the preset 9 becomes 0 below.
		form.setCount("");
		form.setDay("2024/1/2");
		ValueBean value = new ValueBean();
		value.setCount(9);
		RefUtils.formBeanToValueBeanTo(form, value);
		assertEquals("n", value.getName());
		assertEquals(7.25, value.getAmount(), 0);
		assertEquals(0, value.getCount());
		// "2024/1/2" parses here, unlike CMData.getDate, which returns null for this form.
		assertEquals(java.sql.Date.valueOf("2024-01-02"), value.getDay());
	}

	@Test
	public void setValueToBeanCopiesResultSetColumns() throws Exception {
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(3);
		// Column names are upper case while bean properties are lower case, so the copy must match
		// names without regard to case.
		meta.setColumnName(1, "NAME");
		meta.setColumnType(1, Types.VARCHAR);
		meta.setColumnName(2, "AMOUNT");
		meta.setColumnType(2, Types.DOUBLE);
		meta.setColumnName(3, "DAY");
		meta.setColumnType(3, Types.DATE);
		CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
		rows.setMetaData(meta);
		// The row is built on the insert row and stored with insertRow. beforeFirst and next then
		// put the cursor on it for reading.
		rows.moveToInsertRow();
		rows.updateString(1, "n");
		rows.updateDouble(2, 4.5);
		rows.updateDate(3, java.sql.Date.valueOf("2024-01-02"));
		rows.insertRow();
		rows.moveToCurrentRow();
		rows.beforeFirst();
		rows.next();
		ValueBean value = new ValueBean();
		RefUtils.setValueToBean(value, rows);
		assertEquals("n", value.getName());
		assertEquals(4.5, value.getAmount(), 0);
		assertEquals(java.sql.Date.valueOf("2024-01-02"), value.getDay());
	}

	@Test
	public void doubleKeyMapStoresUnderKeyPaths() {
		DoubleKeyMap map = new DoubleKeyMap();
		// The value comes first and the keys after it, so "v1" sits under "a", then "b".
		map.putValue("v1", "a", "b");
		map.putValue("v2", "a", "c");
		map.putValue("v3", "d");
		assertEquals("v1", map.getValue("a", "b"));
		assertEquals(2, map.size("a"));
		// The counts are two entries under "a" and two top-level keys, "a" and "d".
		assertEquals(2, map.size());
		map.remove("a", "b");
		assertNull(map.getValue("a", "b"));
		// An unknown first key gives null rather than throwing.
		assertNull(map.getValue("x", "b"));
		assertEquals(1, map.size("a"));
	}
}
