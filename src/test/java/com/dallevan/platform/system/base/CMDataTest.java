/*
 * Checks CMData rows and CMDataList lists. Keys match without regard to case, and typed getters
 * parse stored strings or fall back to 0 or "". view and convert copy values under new names, and
 * a list prints as tab-separated text. view with a map of expressions computes new fields through
 * func_ calls.
 */
package com.dallevan.platform.system.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class CMDataTest {

	@Test
	public void putAndTypedGetters() {
		// put returns the row, so calls chain; "Amount" is stored but read back as "AMOUNT" and
		// "amount".
		DataRow row = new CMData().put("Amount", "12.5").put("count", 3).put("Day", "2024-01-02");
		assertEquals("12.5", row.getString("AMOUNT"));
		assertEquals(12.5, row.getDouble("amount"), 0);
		assertEquals(3, row.getInt("count"));
		// A missing key reads as 0 from the numeric getters and as "" from getString, never as
		// null.
		assertEquals(0L, row.getLong("missing"));
		assertEquals("", row.getString("missing"));
		Calendar day = Calendar.getInstance();
		day.setTime(row.getDate("day"));
		assertEquals(2024, day.get(Calendar.YEAR));
		assertEquals(2, day.get(Calendar.DAY_OF_MONTH));
		// The slash form does not parse, so getDate gives null rather than throwing.
		assertNull(new CMData().put("d", "2024/1/2").getDate("d"));
	}

	@Test
	public void viewAndConvertRenameAttributes() {
		DataRow row = new CMData().put("a", "1").put("b", "2");
		// Each comma-separated item is "source target", and a name alone keeps its name; the
		// renamed source "a" is absent from the result.
		DataRow view = row.view("a x, b");
		assertEquals("1", view.get("x"));
		assertEquals("2", view.get("b"));
		assertNull(view.get("a"));
		// convert takes the item separator and the source/target separator as arguments, here ";"
		// and "=>".
		DataRow converted = row.convert("a=>y;b", ";", "=>");
		assertEquals("1", converted.get("y"));
		assertEquals("2", converted.get("b"));
	}

	@Test
	public void listToStringAndValueIterator() {
		DataList list = new CMDataList();
		list.add(new CMData().put("a", "1").put("b", "x\ty"));
		list.add(new CMData().put("a", "2").put("b", "z"));
		// The first line holds the keys, a tab inside a value becomes a space ("x\ty" prints as "x
		// y"), and there is no trailing newline.
		assertEquals("a\tb\n1\tx y\n2\tz", list.toString());
		Iterator it = list.valueIterator("a");
		assertTrue(it.hasNext());
		assertEquals("1", it.next());
		assertTrue(it.hasNext());
		assertEquals("2", it.next());
		assertFalse(it.hasNext());
	}

	@Test
	public void computedFields() throws Exception {
		DataRow row = new CMData().put("a", "1.5").put("b", "2.25").put("name", "n");
		Map<String, String> funcs = new HashMap<String, String>();
		funcs.put("sum", "func_plus(a,b)");
		funcs.put("diff", "func_subtract(10,a)");
		funcs.put("product", "func_multiple(a,b,1)");
		funcs.put("ratio", "func_divide(1,3,4)");
		funcs.put("copy", "name");
		funcs.put("broken", "func_plus(a,nothing)");
		funcs.put(" spaced copy ", "name");
		funcs.put("rounded", "func_subtract(10,b,)");
		DataRow result = row.view(funcs);
		// 1.5 + 2.25 = 3.75, and the diff below is 10 - 1.5 = 8.5.
		assertEquals(3.75, result.getDouble("sum"), 0);
		assertEquals(8.5, result.getDouble("diff"), 0);
		// 1.5 * 2.25 = 3.375, which the last argument 1 rounds to 3.4; likewise 1 / 3 to 4 places
		// gives 0.3333.
		assertEquals(3.4, result.getDouble("product"), 0);
		assertEquals(0.3333, result.getDouble("ratio"), 0);
		assertEquals("n", result.get("copy"));
		// An argument naming no field makes the result null rather than failing the whole view.
		assertNull(result.get("broken"));
		// Whitespace is removed from the target key, so " spaced copy " is stored as "spacedcopy".
		assertEquals("n", result.get("spacedcopy"));
		// an empty scale gives a whole number, as for the other operations
		assertEquals(8.0, result.getDouble("rounded"), 0);
	}
}
