/*
 * Static string helpers for capitalising the first character, turning null into a default, joining
 * an iterator's values with a separator, literal replacement, and splitting text into iterators.
 * The placeholder replace hands the text to StreamUtils.replace through an in-memory reader and
 * writer. The methods keep no state between calls, so they may be called in any order.
 */
package com.dallevan.platform.system.utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 首字母大写，如 name 得 Name
	 */
	public static String toInitialCase(String aStr) {
		// Needs at least one character: an empty string makes substring(0, 1) throw, and null
		// fails as well.
		return aStr.substring(0, 1).toUpperCase() + aStr.substring(1);
	}

	public static String formatObject(Object aObj) {
		return formatObject(aObj, "");
	}

	/**
	 * null 时返回 aDefault，否则返回 toString()
	 */
	public static String formatObject(Object aObj, String aDefault) {
		return aObj == null ? aDefault : aObj.toString();
	}

	/**
	 * 以 aSep 连接各值
	 */
	public static String formatIterator(Iterator aIter, String aSep) {
		StringBuffer sbRtn = new StringBuffer();
		int i = 0;
		while (aIter.hasNext()) {
			// The separator goes before every value but the first, so "a" and "b" joined with ", "
			// give "a, b", and an empty iterator gives "". Null values become "" through
			// formatObject.
			if (i > 0) sbRtn.append(aSep);
			sbRtn.append(formatObject(aIter.next()));
			i++;
		}
		return sbRtn.toString();
	}

	/**
	 * 替换所有 aOld 文本（非正则）
	 */
	public static String replace(String aText, String aOld, String aNew) {
		// String.replace matches literally, so characters such as "." or "$" in aOld are not
		// treated as regex.
		return aText.replace(aOld, aNew);
	}

	/**
	 * 对一个字符串做 StreamUtils.replace 的占位符替换
	 */
	public static String replace(String aText, String aSepBegin, String aSepEnd, Map aReplace) throws Exception {
		StringWriter objOut = new StringWriter();
		// The placeholder rules are exactly those of StreamUtils.replace, and its exceptions reach
		// the caller unchanged.
		StreamUtils.replace(new StringReader(aText), objOut, aSepBegin, aSepEnd, aReplace);
		return objOut.toString();
	}

	/**
	 * 按 aSep 分拆，略去空段
	 */
	public static Iterator toIterator(String aText, String aSep) {
		List objList = new ArrayList();
		int indexFrom = 0;
		int indexSep = aText.indexOf(aSep);
		while (indexSep >= 0) {
			// Only pieces with at least one character are kept. For "a,,b," with ",", commas sit
			// at 1, 2 and 4, so "a" is kept, the empty piece at 2 is skipped, and "b" is kept.
			if (indexSep > indexFrom) objList.add(aText.substring(indexFrom, indexSep));
			indexFrom = indexSep + aSep.length();
			indexSep = aText.indexOf(aSep, indexFrom);
		}
		// The tail after the last separator is added only if it is not empty; in the "a,,b," trace
		// indexFrom ends at 5, the length, so nothing more is added.
		if (indexFrom < aText.length()) objList.add(aText.substring(indexFrom));
		return objList.iterator();
	}

	/**
	 * 只在 aSepLeft/aSepRight 嵌套之外按 aSep 分拆，各段去掉首尾空白，
	 * 如 BBB(CCC), DDD("EEE") 得 BBB(CCC) 与 DDD("EEE")
	 */
	public static Iterator toIterator(String aText, String aSepLeft, String aSepRight, String aSep) {
		List objList = new ArrayList();
		int iDepth = 0;
		int indexFrom = 0;
		// Every position is checked, and a left delimiter raises the depth while a right one
		// lowers it. In "f(a,b), g" the comma at 3 is at depth 1 and is passed over, while the
		// comma at 6 is at depth 0 and cuts off "f(a,b)".
		for (int i = 0; i < aText.length(); i++) {
			if (aText.startsWith(aSepLeft, i)) {
				iDepth++;
			} else if (aText.startsWith(aSepRight, i)) {
				iDepth--;
			} else if (iDepth == 0 && aText.startsWith(aSep, i)) {
				objList.add(aText.substring(indexFrom, i).trim());
				indexFrom = i + aSep.length();
			}
		}
		// The last piece is always added, even when empty, so "" gives one empty string and a
		// trailing separator gives a final "". The two-argument toIterator drops such pieces
		// instead.
		objList.add(aText.substring(indexFrom).trim());
		return objList.iterator();
	}
}
