/*
 * Checks StreamUtils. Placeholder replacement resolves keys, quoted literals and nested function
 * calls, and leaves unknown calls as they are. copyTemplate applies the same replacement to
 * directory names, file names and file content. toJavaCodeStr turns each line into an escaped Java
 * string literal. The replacement map comes from DataRowFuncCreator.getSqlFuncs over a row with a
 * = 1 and b = 3, plus a plain "name" key.
 */
package com.dallevan.platform.system.utils;

import static org.junit.Assert.assertEquals;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataRowFuncCreator;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class StreamUtilsTest {

	private Map replacements() {
		Map map = DataRowFuncCreator.getSqlFuncs(new CMData().put("a", "1").put("b", "3"));
		map.put("name", "World");
		return map;
	}

	@Test
	public void replaceResolvesKeysLiteralsNestedCallsAndKeepsUnknownMethods() throws Exception {
		StringWriter out = new StringWriter();
		StreamUtils.replace(new StringReader("Hi {name}, {\"lit\"} {func_plus(a, func_multiple(b,2))} {nosuch(a)}"),
				out, "{", "}", replacements());
		// func_multiple(b,2) gives 3 * 2 = 6, and func_plus(a, 6) gives 1 + 6 = 7. The quoted
		// "lit" gives its text, and the unknown nosuch call stays with its braces.
		assertEquals("Hi World, lit 7 {nosuch(a)}", out.toString());
	}

	@Test
	public void copyTemplateReplacesInNamesAndContent() throws Exception {
		File origin = Files.createTempDirectory("tpl").toFile();
		File dir = new File(origin, "{name}Dir");
		dir.mkdir();
		Files.write(new File(dir, "{name}.txt").toPath(), "Hello {name}\nsum {func_plus(a,b)}".getBytes("UTF-8"));
		File destination = new File(Files.createTempDirectory("out").toFile(), "copy");
		StreamUtils.copyTemplate(origin.getPath(), destination.getPath(), "{", "}", replacements());
		// "{name}Dir" and "{name}.txt" became "WorldDir" and "World.txt".
		File copied = new File(destination, "WorldDir/World.txt");
		StringWriter content = new StringWriter();
		StreamUtils.trans(new FileReader(copied), content);
		// Lines come back joined by the platform line separator, and 1 + 3 gives "sum 4".
		assertEquals("Hello World" + System.getProperty("line.separator") + "sum 4", content.toString());
	}

	@Test
	public void toJavaCodeStrEscapesEachLine() throws Exception {
		StringWriter out = new StringWriter();
		StreamUtils.toJavaCodeStr(new StringReader("a\"b\n\tc\\d"), out, "\"", "\" +");
		// Quotes and backslashes are escaped and the tab becomes \t. Each line is wrapped in the
		// prefix and suffix, and lines are joined by the platform separator.
		assertEquals("\"a\\\"b\" +" + System.getProperty("line.separator") + "\"\\tc\\\\d\" +", out.toString());
	}
}
