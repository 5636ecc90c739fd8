/*
 * Checks the XML layout. MsgFormat and MsgParsor pick a definition by type name and selection row,
 * and Tran needs both bank and code to match. Nested SIGN messages are written as CDATA and parsed
 * back into rows. Definition classes can be built directly from a template row. MsgFactor's static
 * registration can be reset and filled again.
 */
package com.dallevan.platform.system.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.MsgFormat;
import com.dallevan.platform.system.msg.msgformat.context.MsgFmtContext;
import com.dallevan.platform.system.msg.msgformat.define.MsgFmtXmlDefine;
import com.dallevan.platform.system.msg.msgparsor.MsgParsor;
import com.dallevan.platform.system.msg.msgparsor.context.MsgPsContext;
import com.dallevan.platform.system.msg.msgparsor.define.MsgPsXmlDefine;
import com.dallevan.platform.system.parse.Parse4XMLUtils;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Date;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class MsgXmlTest {

	private static final DataRow SIGN = new CMData().put("code", "0001");
	/**
	 * Tran is picked only when both bank and code match, whereas SIGN needs only code.
	 */
	private static final DataRow TRAN = new CMData().put("bank", "110").put("code", "0001");

	/** The XML example data, each Detail row carrying a nested SIGN message. */
	private static DataRow tranData() {
		DataRow data = MsgFormat.getExampleData4XML1();
		DataList detail = (DataList) data.get("Detail");
		for (int i = 0; i < detail.size(); i++) {
			detail.get(i).put("Sign", MsgFormat.getSignExampleData4XML1());
		}
		return data;
	}

	@Test
	public void signRoundTrip() {
		String text = new MsgFormat().format("SIGN", MsgFormat.getSignExampleData4XML1(), SIGN);
		// Each tag starts on a new line, and the empty Processing_code is written as an open and
		// close pair.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SIGN>\n<Head>\n"
				+ "<Processing_code></Processing_code>\n<trans_date>111111</trans_date>\n"
				+ "<trans_time>222222</trans_time>\n<Bus_num>333333</Bus_num>\n"
				+ "<sign_code>444444</sign_code>\n</Head>\n</SIGN>\n", text);
		DataRow head = (DataRow) new MsgParsor().parsor("SIGN", new StringBuffer(text), SIGN).get("Head");
		// The empty element reads back as "", not null.
		assertEquals("", head.get("Processing_code"));
		assertEquals("444444", head.get("sign_code"));
	}

	@Test
	public void formatWritesAttributesTypesAndFixedValues() {
		DataRow data = tranData();
		String text = new MsgFormat().format("Tran", data, TRAN);
		// Userid is written as the attribute userId on Username; the parser returns both as flat
		// fields.
		assertTrue(text.contains("<User>\n<Username userId=\"-9999\">guest</Username>\n</User>"));
		assertTrue(text.contains("<Expect_date>" + Parse4XMLUtils.formatDate(data.getDate("Expect_date"), "yyyy-MM-dd HH:mm:ss")));
		assertTrue(text.contains("<Channel>NET</Channel>\n<Remark>none</Remark>"));
		// The number 1231 is written with two decimals, inside a serial element of the same name.
		assertTrue(text.contains("<Item>\n<serial>\n<serial>1231.00</serial>\n<bank_serial></bank_serial>\n</serial>\n<Pay_account>asdasd</Pay_account>"));
		assertTrue(text.contains("<Rec>\n<rec_account></rec_account>\n<pl_amount>123</pl_amount>\n<serial_no>1231</serial_no>\n</Rec>"));
		// The nested message, with its own XML declaration, is wrapped in CDATA so that the outer
		// document stays well formed.
		assertTrue(text.contains("<Sign><![CDATA[<?xml"));
		// One Item per Detail row: splitting on "<Item>" gives one more piece than there are
		// matches, hence the minus 1.
		assertEquals(4, text.split("<Item>").length - 1);
	}

	@Test
	public void parseReadsBackWhatFormatWrote() {
		DataRow data = tranData();
		String text = new MsgFormat().format("Tran", data, TRAN);
		DataRow read = new MsgParsor().parsor("Tran", new StringBuffer(text), TRAN);
		assertEquals("-9999", read.get("Userid"));
		assertEquals("guest", read.get("Username"));
		assertEquals(Parse4XMLUtils.formatDate(data.getDate("Expect_date"), "yyyy-MM-dd HH:mm:ss"),
				Parse4XMLUtils.formatDate((Date) read.get("Expect_date"), "yyyy-MM-dd HH:mm:ss"));
		assertEquals("NET", read.get("Channel"));
		assertEquals("none", read.get("Remark"));
		DataList detail = (DataList) read.get("Detail");
		assertEquals(4, detail.size());
		assertEquals("asdasd", detail.get(1).get("Pay_account"));
		// "1231.00" reads back as the Double 1231.0, while pl_amount stays the string "123".
		assertEquals(1231.0, ((DataRow) detail.get(1).get("serial")).get("serial"));
		DataList rec = (DataList) detail.get(1).get("rec_account");
		assertEquals(2, rec.size());
		assertEquals("123", rec.get(0).get("pl_amount"));
		assertEquals("1231", rec.get(1).get("serial_no"));
		DataRow nested = (DataRow) detail.get(3).get("Sign");
		assertEquals("111111", ((DataRow) nested.get("Head")).get("trans_date"));
		// an empty number reads as 0
		read = new MsgParsor().parsor("Tran", new StringBuffer(text.replaceFirst("<serial>1231.00</serial>", "<serial></serial>")), TRAN);
		assertEquals(0.0, ((DataRow) ((DataList) read.get("Detail")).get(0).get("serial")).get("serial"));
	}

	@Test
	public void listWithoutChildrenNestedCdataAndNoEncodingGiveWellFormedXml() throws Exception {
		DataRow template = new CMData().put("path", "/template/XmlList.xml").put("schema", "XML");
		DataList codes = new CMDataList().add(new CMData().put("codes", "A")).add(new CMData().put("codes", "B"));
		DataRow data = new CMData().put("codes", codes).put("Tran", tranData());
		StringBuffer text = new StringBuffer();
		new MsgFmtXmlDefine(template.put("context_url", MsgFmtContext.class.getName())).format(data, text);
		// The template gives no encoding, so the declaration has none. The list without children
		// writes one code element per row.
		assertTrue(text.toString().startsWith("<?xml version=\"1.0\"?>\n<Outer>\n<code>A</code>\n<code>B</code>\n"));
		// Parsing with JDOM proves the output is well formed. The CDATA text under Tran must equal
		// Tran formatted on its own.
		Element root = new SAXBuilder().build(new StringReader(text.toString())).getRootElement();
		assertEquals(new MsgFormat().format("Tran", tranData(), TRAN), root.getChildText("Tran"));
		DataRow read = new CMData();
		// put replaces context_url on the same template row, switching it from the formatter's
		// context to the parser's.
		new MsgPsXmlDefine(template.put("context_url", MsgPsContext.class.getName())).parsor(text, read);
		assertEquals(4, ((DataList) ((DataRow) read.get("Tran")).get("Detail")).size());
	}

	@Test
	public void aTemplateNodeTheSchemaLacksFailsTheDefinition() {
		final DataRow mt101AsXml = new CMData().put("path", "/config/msg/mt101/MT101.xml").put("schema", "XML");
		// The MT101 template under the XML schema makes both constructors throw
		// ClassNotFoundException.
		assertThrows(ClassNotFoundException.class, () -> new MsgFmtXmlDefine(mt101AsXml));
		assertThrows(ClassNotFoundException.class, () -> new MsgPsXmlDefine(mt101AsXml));
	}

	@Test
	public void selectionNeedsBothExtendKeys() {
		DataRow other = new CMData().put("bank", "999").put("code", "0001");
		// A bank of 999 or a missing code selects nothing, so format gives "" and parsor gives
		// null. An unknown type also gives "".
		assertEquals("", new MsgFormat().format("Tran", tranData(), other));
		assertEquals("", new MsgFormat().format("Tran", tranData(), new CMData().put("bank", "110")));
		String text = new MsgFormat().format("Tran", tranData(), TRAN);
		assertNull(new MsgParsor().parsor("Tran", new StringBuffer(text), other));
		assertEquals("", new MsgFormat().format("NoSuchType", tranData(), TRAN));
	}

	@Test
	public void msgFilePathFollowsTheSelection() {
		assertEquals("/config/msg/xml/Tran.xml", new MsgFormat().getMsgFilePath("Tran", TRAN));
		// The parser reads its own definition file with the "_ps" suffix; a code matching no
		// definition gives "".
		assertEquals("/config/msg/xml/Tran_ps.xml", new MsgParsor().getMsgFilePath("Tran", TRAN));
		assertEquals("", new MsgParsor().getMsgFilePath("SIGN", new CMData().put("code", "9")));
	}

	@Test
	public void initAndEditMsgClassRegisterATypeAgain() throws Exception {
		Field initMap = MsgFactor.class.getDeclaredField("initMap");
		initMap.setAccessible(true);
		// initMap is a static field shared by every test in the JVM. It is set to null here before
		// MsgFactor is used again.
		initMap.set(null, null);
		MsgFactor.editMsgClass("0", "SIGN", "SIGN_XML");
		// editMsgClass is called for SIGN with "0" and with "1"; afterwards the formatter and the
		// parser from getInitBean both handle SIGN.
		MsgFactor.editMsgClass("1", "SIGN", "SIGN_XML");
		MsgFormat format = (MsgFormat) MsgFactor.getInitBean("MsgFormat");
		MsgParsor parsor = (MsgParsor) MsgFactor.getInitBean("MsgParsor");
		format.init("Tran", "TRAN_XML");
		// Each bean registers Tran itself, and the parser then gives the path of the "_ps" file.
		parsor.init("Tran", "TRAN_XML");
		String text = format.format("SIGN", MsgFormat.getSignExampleData4XML1(), SIGN);
		assertEquals("222222", ((DataRow) parsor.parsor("SIGN", new StringBuffer(text), SIGN).get("Head")).get("trans_time"));
		assertEquals("/config/msg/xml/Tran_ps.xml", parsor.getMsgFilePath("Tran", TRAN));
	}
}
