/*
 * Checks parameter lookups. ParamAgent finds XML nodes by path and by an attribute condition.
 * Parameter4Properties reads properties files chosen by set_code and gives single values or lists.
 * Lookups of missing keys or files give null. One test renames a configuration file and restores
 * it in finally, because other tests read the same file.
 */
package com.dallevan.platform.system.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;

import java.io.File;

import org.junit.Test;

public class ParamAgentTest {

	@Test
	public void getValueFindsTheNodeByCondition() {
		// Arguments: the set code, the node path, the attribute and value that pick the node, and
		// the attribute to return.
		assertEquals("30", ParamAgent.getValue("cms.001.001", "/Root/Params/Param", "code", "timeout", "value"));
		assertEquals("3", ParamAgent.getValue("cms.001.001", "/Root/Params/Param", "code", "retry", "value"));
	}

	@Test
	public void getValuesListsTheNodeSet() {
		// An empty condition selects every node, and each row holds the value under attr_value.
		DataList values = ParamAgent.getValues("cms.001.001", "/Root/Params/Param", "", "", "value");
		assertEquals(2, values.size());
		assertEquals("30", values.get(0).get("attr_value"));
		assertEquals("3", values.get(1).get("attr_value"));
	}

	@Test
	public void propertiesFileGivesValuesAndLists() {
		Parameter4Properties param = new Parameter4Properties();
		DataRow in = new CMData().put("set_code", "cms.001.002").put("node_path", "bank.code");
		assertEquals("110", param.getParamValue(in));
		DataList currencies = param.getParamValues(in.put("node_path", "currency.list"));
		assertEquals(3, currencies.size());
		// One property splits into three rows; the second holds USD.
		assertEquals("USD", currencies.get(1).get("attr_value"));
		assertNull(param.getParamValue(in.put("node_path", "no.such.key")));
		// in still has node_path "no.such.key" from the line above, so the list lookup also gives
		// null.
		assertNull(param.getParamValues(in));
	}

	@Test
	public void propertiesFileMissingAtFirstIsReadOnceItIsThere() {
		File file = new File(ParamAgent.getConfFileName("cms.001.002"));
		File moved = new File(file.getPath() + ".moved");
		Parameter4Properties param = new Parameter4Properties();
		DataRow in = new CMData().put("set_code", "cms.001.002").put("node_path", "bank.code");
		assertTrue(file.renameTo(moved));
		try {
			// The file is absent here, so the lookup gives null without throwing.
			assertNull(param.getParamValue(in));
		} finally {
			assertTrue(moved.renameTo(file));
		}
		// The same instance finds the file once it is back, so an earlier miss is not remembered.
		assertEquals("110", param.getParamValue(in));
	}
}
