/*
 * Checks the MT101 fixed-width layout. MsgFormat.format writes the text and MsgParsor.parsor reads
 * it back; both take a type name, a data row and a selection row. The nested SIGN message is
 * formatted within the MT101 text and parsed back out of it. Each run builds fresh data through
 * mt101Data, so no run can alter the data of another.
 */
package com.dallevan.platform.system.msg;

import static org.junit.Assert.assertEquals;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.MsgFormat;
import com.dallevan.platform.system.msg.msgformat.context.MsgFmtContext;
import com.dallevan.platform.system.msg.msgformat.define.MsgFmtMtDefine;
import com.dallevan.platform.system.msg.msgparsor.MsgParsor;
import com.dallevan.platform.system.msg.msgparsor.context.MsgPsMtContext;
import com.dallevan.platform.system.msg.msgparsor.define.MsgPsMtDefine;
import com.dallevan.platform.system.parse.Parse4XMLUtils;

import java.util.Date;

import org.junit.Test;

public class MsgMt101Test {

	/**
	 * Selection row passed as the third argument of every format and parsor call in this class.
	 */
	private static final DataRow MT101 = new CMData().put("code", "101");

	/** The MT101 example data with its counts, a send date and a nested SIGN message named in HEAD. */
	private static DataRow mt101Data() {
		DataRow data = MsgFormat.getExampleData4MT1011();
		((DataRow) data.get("HEAD")).put("BODY_NUM", "4").put("SEND_DATE", Parse4XMLUtils.parseDate("20240102", "yyyyMMdd"))
				.put("SIGN_CODE", "0001");
		DataList body = (DataList) data.get("BODY");
		for (int i = 0; i < body.size(); i++) {
			// With LIST_NUM 2, each body row writes two "  12" lines, as expected() shows.
			body.get(i).put("LIST_NUM", "2");
		}
		data.put("SIGN", MsgFormat.getSignExampleData4XML1());
		return data;
	}

	private static String expected() {
		// A head line holding "44  ", BODY_NUM 4 as "004", SEND_DATE as 20240102 and SIGN_CODE
		// 0001, then four identical body rows. The text ends with "   aaaaaaaa" and the SIGN
		// message formatted on its own.
		String bodyRow = "      44  02\n  12\n  12\n";
		return "44  004202401020001\n" + bodyRow + bodyRow + bodyRow + bodyRow + "   aaaaaaaa"
				+ new MsgFormat().format("SIGN", MsgFormat.getSignExampleData4XML1(), new CMData().put("code", "0001"));
	}

	@Test
	public void formatPadsAndCutsBySizeOnEveryRun() {
		MsgFormat format = new MsgFormat();
		// The same MsgFormat is used for both runs, so nothing left over from the first run may
		// change the second.
		assertEquals(expected(), format.format("MT101", mt101Data(), MT101));
		// the relative path ../HEAD/FILE_TYPE resolves the same way on the next run
		assertEquals(expected(), format.format("MT101", mt101Data(), MT101));
	}

	@Test
	public void parseReadsBackWhatFormatWrote() {
		String text = new MsgFormat().format("MT101", mt101Data(), MT101);
		DataRow read = new MsgParsor().parsor("MT101", new StringBuffer(text), MT101);
		DataRow head = (DataRow) read.get("HEAD");
		assertEquals("44", head.get("FILE_TYPE"));
		// The count was written from the string "4" but reads back as a Long.
		assertEquals(4L, head.get("BODY_NUM"));
		assertEquals(Parse4XMLUtils.parseDate("20240102", "yyyyMMdd"), (Date) head.get("SEND_DATE"));
		DataList body = (DataList) read.get("BODY");
		assertEquals(4, body.size());
		// A field written as blanks reads back as "", while the nested list rows hold "12".
		assertEquals("", body.get(3).get("PROC_UNIT"));
		DataList bodyList = (DataList) body.get(3).get("BODYLIST");
		assertEquals(2, bodyList.size());
		assertEquals("12", bodyList.get(1).get("PROC_UNIT"));
		assertEquals("333333", ((DataRow) ((DataRow) read.get("SIGN")).get("Head")).get("Bus_num"));
		assertEquals("aaaaaaaa", ((DataRow) read.get("TRAILER")).get("Checksum"));
		// a message that ends before its counts reads them as 0
		read = new MsgParsor().parsor("MT101", new StringBuffer("44  "), MT101);
		// "44  " holds only the file type, so no body rows are read.
		assertEquals(0L, ((DataRow) read.get("HEAD")).get("BODY_NUM"));
	}

	@Test
	public void listWithoutChildrenWritesEachRowsValue() throws Exception {
		DataList codes = new CMDataList().add(new CMData().put("codes", "A")).add(new CMData().put("codes", "B"));
		StringBuffer text = new StringBuffer();
		// The definition is built straight from a row naming the template path, the schema and the
		// context class, without going through MsgFormat.
		new MsgFmtMtDefine(new CMData().put("path", "/template/Mt101List.xml").put("schema", "MT101")
				.put("context_url", MsgFmtContext.class.getName())).format(new CMData().put("codes", codes), text);
		// Each row's value is written at the field's width, padding "A" and "B" to "A " and "B ".
		assertEquals("A B ", text.toString());
	}

	@Test
	public void parseReadsASizedNestedMessageAndTheFieldAfterIt() throws Exception {
		String sign = new MsgFormat().format("SIGN", MsgFormat.getSignExampleData4XML1(), new CMData().put("code", "0001"));
		DataRow read = new CMData();
		new MsgPsMtDefine(new CMData().put("path", "/template/Mt101Nest.xml").put("schema", "MT101")
				.put("context_url", MsgPsMtContext.class.getName())).parsor(new StringBuffer(sign + "EOF"), read);
		assertEquals("333333", ((DataRow) ((DataRow) read.get("SIGN")).get("Head")).get("Bus_num"));
		assertEquals("EOF", read.get("EOF_ID"));
	}

	@Test
	public void parseReadsANestedMessageOfAnyLength() {
		DataRow data = mt101Data();
		((DataRow) ((DataRow) data.get("SIGN")).get("Head")).put("Bus_num", "BUS0010000");
		String text = new MsgFormat().format("MT101", data, MT101);
		DataRow read = new MsgParsor().parsor("MT101", new StringBuffer(text), MT101);
		assertEquals("BUS0010000", ((DataRow) ((DataRow) read.get("SIGN")).get("Head")).get("Bus_num"));
		assertEquals("aaaaaaaa", ((DataRow) read.get("TRAILER")).get("Checksum"));
	}
}
