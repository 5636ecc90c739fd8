/*
 * Checks the delimited PayText layout. Fields are joined by "|", and rows end with a newline. List
 * and body ends are marked with LISTEND and BODYEND, and a nested SIGN message sits in square
 * brackets. The tests read what format writes back through the parser, and a text missing its end
 * marker is rejected.
 */
package com.dallevan.platform.system.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.MsgFormat;
import com.dallevan.platform.system.msg.msgformat.context.MsgFmtContext;
import com.dallevan.platform.system.msg.msgformat.define.MsgFmtPayTextDefine;
import com.dallevan.platform.system.msg.msgparsor.MsgParsor;
import com.dallevan.platform.system.parse.Parse4XMLUtils;

import java.util.Date;

import org.junit.Test;

public class MsgPayTextTest {

	/**
	 * Serves as the selection row for PayText and for the nested SIGN alike.
	 */
	private static final DataRow PAYTEXT = new CMData().put("code", "0001");

	/** The PayText example data with a nested SIGN message in its total row. */
	private static DataRow payTextData() {
		DataRow data = MsgFormat.getExampleData4PayText1();
		((DataRow) data.get("total")).put("Sign", MsgFormat.getSignExampleData4XML1());
		return data;
	}

	private static String day(DataRow data) {
		// Reads the date from the first body row's first list row and formats it as yyyyMMdd, so
		// the expected text follows the example data rather than a fixed date.
		DataRow bodyRow = ((DataList) ((DataList) data.get("body")).get(0).get("BodyList")).get(0);
		return Parse4XMLUtils.formatDate(bodyRow.getDate("Expect_date"), "yyyyMMdd");
	}

	@Test
	public void formatSeparatesFieldsAndMarksListEnds() {
		DataRow data = payTextData();
		// Each of the two body rows writes its account line and one list line ending in LISTEND.
		// The total 90.40 equals the two 45.20 amounts.
		String bodyRow = "1111||Guest\n11||45.20|" + day(data) + "|LISTEND\n";
		assertEquals("Guest||2\n" + bodyRow + bodyRow + "BODYEND\n90.40|["
				+ new MsgFormat().format("SIGN", MsgFormat.getSignExampleData4XML1(), PAYTEXT) + "]",
				new MsgFormat().format("PayText", data, PAYTEXT));
	}

	@Test
	public void parseReadsBackWhatFormatWrote() {
		DataRow data = payTextData();
		String text = new MsgFormat().format("PayText", data, PAYTEXT);
		DataRow read = new MsgParsor().parsor("PayText", new StringBuffer(text), PAYTEXT);
		assertEquals("Guest", ((DataRow) read.get("head")).get("User_name"));
		// List_num reads back as the string "2", while pl_amount below reads as the Double 45.2;
		// each field's type comes from the definition.
		assertEquals("2", ((DataRow) read.get("head")).get("List_num"));
		DataList body = (DataList) read.get("body");
		assertEquals(2, body.size());
		assertEquals("1111", body.get(1).get("Account_name"));
		assertEquals("Guest", body.get(1).get("User_name"));
		DataList bodyList = (DataList) body.get(1).get("BodyList");
		assertEquals(1, bodyList.size());
		assertEquals(45.2, bodyList.get(0).get("pl_amount"));
		assertEquals(day(data), Parse4XMLUtils.formatDate((Date) bodyList.get(0).get("Expect_date"), "yyyyMMdd"));
		DataRow total = (DataRow) read.get("total");
		assertEquals(90.4, total.get("SumAccount"));
		assertEquals("444444", ((DataRow) ((DataRow) total.get("Sign")).get("Head")).get("sign_code"));
	}

	@Test
	public void listWithoutChildrenWritesEachRowsValue() throws Exception {
		DataList codes = new CMDataList().add(new CMData().put("codes", "A")).add(new CMData().put("codes", "B"));
		StringBuffer text = new StringBuffer();
		new MsgFmtPayTextDefine(new CMData().put("path", "/template/PayTextList.xml").put("schema", "PayText")
				.put("context_url", MsgFmtContext.class.getName())).format(new CMData().put("codes", codes), text);
		// Values are joined by "|" with no trailing separator, unlike the padded "A B " of the
		// fixed-width layout.
		assertEquals("A|B", text.toString());
	}

	/**
	 * The timeout makes the test fail rather than hang if the parser keeps searching for an end
	 * marker that never comes.
	 */
	@Test(timeout = 10000)
	public void messageCutBeforeItsEndMarkerIsRejected() {
		// The text stops inside a list row, before LISTEND and BODYEND, so parsor returns null.
		assertNull(new MsgParsor().parsor("PayText", new StringBuffer("Guest||1\n1111||Guest\n11||45.20|20240102"), PAYTEXT));
	}
}
