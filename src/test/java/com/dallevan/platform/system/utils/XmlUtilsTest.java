/*
 * Checks the XML helpers. XMLParsor loads a stream and then reads values, single rows and lists by
 * paths relative to the root. Parse4XMLUtils queries and edits a JDOM document with absolute
 * paths. Its number and date helpers pad, cut, add months and count days. One test changes the
 * JVM's default time zone and restores it in finally, since that setting is shared.
 */
package com.dallevan.platform.system.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.parse.Parse4XMLUtils;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.TimeZone;

import org.jdom.Document;
import org.junit.Test;

public class XmlUtilsTest {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<Root><Common><name>sys</name></Common>"
			+ "<Items><Item id=\"1\"><v>a</v></Item><Item id=\"2\"><v>b</v></Item></Items></Root>";

	@Test
	public void xmlParsorReadsValuesRowsAndLists() throws Exception {
		XMLParsor parsor = new XMLParsor();
		parsor.load(new ByteArrayInputStream(XML.getBytes("UTF-8")));
		assertEquals("sys", parsor.getElementValue("Common/name", ""));
		// A missing element returns the default passed in.
		assertEquals("none", parsor.getElementValue("Common/missing", "none"));
		// An empty path returns the root element itself.
		assertEquals("Root", parsor.getElement("").getName());
		DataRow row = new CMData();
		// The attribute id and the child text v of the first Item both land in the same row.
		parsor.fetch("Items/Item", row);
		assertEquals("1", row.get("id"));
		assertEquals("a", row.get("v"));
		DataList list = new CMDataList();
		// One row per child of Items.
		parsor.query("Items", list);
		assertEquals(2, list.size());
		assertEquals("b", list.get(1).get("v"));
	}

	@Test
	public void parse4XMLUtilsQueriesAndEditsNodes() throws Exception {
		Document doc = Parse4XMLUtils.stringToDoc(XML);
		assertEquals("b", Parse4XMLUtils.queryChildText(doc, "/Root/Items/Item[@id='2']/v"));
		// Sets flag="y" on the Item whose id is "2".
		Parse4XMLUtils.setAttrValue(doc, "/Root/Items/Item", "id", "2", "flag", "y");
		assertEquals("y", Parse4XMLUtils.queryChildAttrValue(doc, "/Root/Items/Item", "id", "2", "flag"));
		Parse4XMLUtils.addElement(doc, "/Root/Items", "Item");
		assertEquals(3, Parse4XMLUtils.queryChildren(doc, "/Root/Items/Item").size());
		// delChild returns true after removing the Item whose id is "1", leaving the other Item
		// and the one just added.
		assertTrue(Parse4XMLUtils.delChild(doc, "/Root/Items/Item", "id", "1"));
		assertEquals(2, Parse4XMLUtils.queryChildren(doc, "/Root/Items/Item").size());
		assertNull(Parse4XMLUtils.queryChild(doc, "/Root/Items/Item[@id='1']"));
	}

	@Test
	public void parse4XMLUtilsNumberAndDateHelpers() {
		assertEquals("1,234.50", Parse4XMLUtils.formatNumber("1234.5", "#,##0.00"));
		// The tail digits are kept, so "12345" at width 3 gives "345". A short number is padded
		// with zeros on the left, so "7" gives "007".
		assertEquals("345", Parse4XMLUtils.formatNumberPFZ("12345", 3));
		assertEquals("007", Parse4XMLUtils.formatNumberPFZ("7", 3));
		assertEquals("   42", Parse4XMLUtils.formatNumberPFF("42", 5));
		Date day = Parse4XMLUtils.parseDate("2024-01-31", "yyyy-MM-dd");
		// January 31 plus one month is clamped to February 29, since 2024 is a leap year.
		assertEquals("2024-02-29", Parse4XMLUtils.formatDate(Parse4XMLUtils.addMonth(day, 1), "yyyy-MM-dd"));
		// Days are counted by calendar date: January 31 to February 3 at 23:00 gives 3, and the
		// hour does not add a day.
		assertEquals(3, Parse4XMLUtils.getDaysBt(day, Parse4XMLUtils.parseDate("2024-02-03 23:00", "yyyy-MM-dd HH:mm")));
		assertNull(Parse4XMLUtils.parseDate("bad", "yyyy-MM-dd"));
		TimeZone zone = TimeZone.getDefault();
		// Only 47 hours separate these dates, which a plain division by 24 hours would floor to 1.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// the clocks go forward on 2024-03-10, so that day has 23 hours
			assertEquals(2, Parse4XMLUtils.getDaysBt(Parse4XMLUtils.parseDate("2024-03-09", "yyyy-MM-dd"),
					Parse4XMLUtils.parseDate("2024-03-11", "yyyy-MM-dd")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
