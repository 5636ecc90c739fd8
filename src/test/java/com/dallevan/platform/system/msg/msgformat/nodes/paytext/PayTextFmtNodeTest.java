/*
 * Checks that a formatType naming a MsgValueFormatInf class routes PayTextFmtNode.formatValue
 * through that class. Without formatSimple the one-argument method is used; with formatSimple the
 * two-argument method receives it as aFormat.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.paytext;

import static org.junit.Assert.assertEquals;

import com.dallevan.platform.system.msg.MsgValueFormatInf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PayTextFmtNodeTest {

	/**
	 * Its output shows which of the two methods ran.
	 */
	public static class Brackets implements MsgValueFormatInf {
		public String foramtValue(Object aValue) {
			return "<" + aValue + ">";
		}

		public String foramtValue(Object aValue, String aFormat) {
			return aFormat + aValue + aFormat;
		}
	}

	@Test
	public void formatTypeNamingAClassFormatsThroughIt() {
		Map attrs = new HashMap();
		attrs.put("dataName", "x");
		attrs.put("formatType", Brackets.class.getName());
		assertEquals("<v>", new PayTextFmtNode(attrs).formatValue("v"));
		attrs.put("formatSimple", "*");
		assertEquals("*v*", new PayTextFmtNode(attrs).formatValue("v"));
	}
}
