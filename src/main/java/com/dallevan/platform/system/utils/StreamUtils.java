/*
 * Text and byte stream helpers plus a small line-based template engine. Lines come from the
 * iterator built by toLineIterator, and replace hands each one to replaceLine, which finds keys
 * wrapped in the begin and end delimiters and resolves them with parseMethod. A key shaped like a
 * call, such as NAME(arg, ...), makes parseMethod look NAME up in the map, resolve each argument
 * recursively, pass the results as a List to that object's setPara(List) through reflection, and
 * use its toString as the value. copyTemplate walks a file or directory tree, running each file's
 * contents through replace and each entry name through StringUtils.replace with the same
 * delimiters and map.
 */
package com.dallevan.platform.system.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StreamUtils {

	/**
	 * Writes each input line wrapped in aPrefixStr and aSuffixStr, with backslashes and double
	 * quotes escaped, and puts a line separator between lines but not after the last one.
	 */
	public static void toJavaCodeStr(Reader aIn, Writer aOut, String aPrefixStr, String aSuffixStr) 
	throws IOException {
		
		BufferedReader objIn = new BufferedReader(aIn);
		BufferedWriter objOut = new BufferedWriter(aOut);
		try {
			String strLine = "";
			int i = 0;
			while ((strLine = objIn.readLine()) != null) {
				if (i > 0)
					objOut.newLine();
				objOut.write(aPrefixStr);

				// Backslashes must be doubled before quotes are escaped; in the reverse order the
				// backslash added for a quote would be doubled too, turning a"b into a\\"b instead
				// of a\"b.
				strLine = StringUtils.replace(strLine, "\\",	"\\\\");
				strLine = StringUtils.replace(strLine, "\"",	"\\\"");
				strLine = StringUtils.replace(strLine, "\n",	"\\n");
				strLine = StringUtils.replace(strLine, "\t",	"\\t");

				objOut.write(strLine);
				objOut.write(aSuffixStr);
				objOut.flush();
				i++;
			}
		} finally {
			// Closing the buffered writer also closes aOut, so the caller's writer cannot be
			// reused afterwards, while aIn is left open.
			if (objOut != null) objOut.close();
		}
	}

	/**
	 * Copies aIn to aOut in chunks of up to 8192 bytes until read returns -1; neither stream is
	 * flushed or closed here.
	 */
	public static void trans(InputStream aIn, OutputStream aOut) 
	throws IOException {
		int ch = 0;
		byte[] buffer = new byte[8192];
		while ((ch = aIn.read(buffer, 0, buffer.length)) != -1) {
			// Only the ch bytes actually read are written, since a read may fill less than the
			// whole buffer.
			aOut.write(buffer, 0, ch);
		}
	}
	
	/**
	 * Copies text one line at a time, so every line terminator becomes the platform separator and
	 * a trailing line break is dropped; aWriter is flushed but neither stream is closed.
	 */
	public static void trans(Reader aReader, Writer aWriter) 
	throws IOException {
		BufferedWriter bw = new BufferedWriter(aWriter);
			 		
		Iterator iter = toLineIterator(aReader);
		int i = 0;
		while (iter.hasNext()) {
			// Appending an empty string turns the Object from the raw iterator into a String.
			String strLine = iter.next() + "";
			if (i > 0) bw.newLine();
			bw.write(strLine);
			bw.flush();
			i++;
		}
		bw.flush();
	}

	/**
	 * 读取模板 (aReader), 解析模板生成结果 (aWriter), 模板中的替换符号为 (aSepBegin），（aSepEnd），替换的内容为（aReplace）.
	 * @throws Exception
	 */
	public static void replace(Reader aReader, Writer aWriter, String aSepBegin, String aSepEnd, Map aReplace) 
	throws Exception {
		BufferedWriter bw = new BufferedWriter(aWriter);
			 		
		Iterator iter = toLineIterator(aReader);
		int i = 0;
		while (iter.hasNext()) {
			String strLine = iter.next() + "";
			
			// The separator goes before every line except the first, so the output never ends with
			// a line break.
			if (i > 0) bw.newLine();
			replaceLine(strLine, bw, aSepBegin, aSepEnd, aReplace);
			i++;
		}
		// Only flushes; aWriter stays open for the caller to close.
		bw.flush();
	}

	/**
	 * 替换模板的每一行(aLine), 把解析之后的结果写入 (aWriter), 模板中的替换符号为 (aSepBegin），（aSepEnd），替换的内容为（aReplace）.
	 */
	private static void replaceLine(String aLine, Writer aWriter, String aSepBegin, String aSepEnd, Map aReplace)
	throws IOException {
		try {
			// Both delimiters must be non-null, since their lengths are read before any matching.
			int iSepBeginLength = aSepBegin.length();
			int iSepEndLength = aSepEnd.length();
			int indexBegin = -1;
			int indexEnd = -1;
			int indexFrom = 0;
			String strReplace = "";

			// Each pass finds the next begin delimiter at or after indexFrom and the first end
			// delimiter after it, writes the text before it plus the replacement, and moves
			// indexFrom past the end delimiter. With ${ and } on a${x}b${y}, the first pass writes
			// a plus the value of x and sets indexFrom to 5, the second writes b plus the value of
			// y and sets it to 10.
			do {
				indexBegin = aLine.indexOf(aSepBegin, indexFrom);
				if (indexBegin >= 0 ) {
					indexEnd = aLine.indexOf(aSepEnd, indexBegin + iSepBeginLength);
					if (indexEnd >= 0) {
						String strKey = aLine.substring(indexBegin + iSepBeginLength, indexEnd);
						strReplace = "";
						// With no map or an empty key such as ${}, the placeholder is copied
						// unchanged together with the text before it.
						if (aReplace != null && !strKey.equals("")) {
							strReplace = StringUtils.formatObject(parseMethod(strKey, aReplace, "(", ")", ","), aSepBegin + strKey + aSepEnd);
							aWriter.write(aLine.substring(indexFrom, indexBegin));
							aWriter.write(strReplace);
						} else {
							aWriter.write(aLine.substring(indexFrom, indexEnd + iSepEndLength));
						}
						indexFrom = indexEnd + iSepEndLength;
					}
				}
			} while (indexBegin >= 0 && indexEnd >= 0);
					
			aWriter.write(aLine.substring(indexFrom));
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * 解析替换方法，例如 AAA(BBB(CCC), DDD("EEE")), 方法名对应 (aMap) 中的对象, <br>
	 * 其中 aSepLeft, aSepRight, aSepPara 分别表示 "(", ")", ","，如果该对象没有 setPara(List) 方法，则按整个文本在 (aMap) 中取值. <br>
	 * 否则载入参数，对参数进行替换解析并把解析的结果作为参数，调用 setPara 设置参数，以该对象的字符串形式作为替换值. <br>
	 * 也可以是普通文本 例如 "\"AAA\"" 或 "'AAA'" <br>
	 * 
	 * @param aMethod 需要替换的方法及其参数
	 * @param aMap 涉及到的参数及其对应的对象
	 */
	private static String parseMethod(String aMethod, Map aMap, String aSepLeft, String aSepRight, String aSepPara) {
		String strRtn = "";
		try {
			int indexSepLeft = -1;
			int indexSepRight = -1;

			if (aMethod == null || aMethod.length() <= 0) return aMethod;
			// A key wrapped in double or single quotes is a literal, returned with the quotes
			// stripped, so "abc" yields abc without any map lookup.
			if (aMethod.indexOf("\"") == 0 && aMethod.lastIndexOf("\"") == aMethod.length() - 1) return aMethod.substring(1, aMethod.length() - 1);
			if (aMethod.indexOf("'") == 0 && aMethod.lastIndexOf("'") == aMethod.length() - 1) return aMethod.substring(1, aMethod.length() - 1);

			indexSepLeft = aMethod.indexOf(aSepLeft);
			indexSepRight = aMethod.lastIndexOf(aSepRight);

			// A call needs a non-empty name before the first "(" and a last ")" after it; anything
			// else is looked up in the map by the whole key. For AAA(BBB(CCC), DDD) the name is
			// AAA and the argument text is BBB(CCC), DDD.
			if (indexSepLeft <= 0 || indexSepRight <= 0 || indexSepRight <= indexSepLeft) {
				Object objRtn = aMap.get(aMethod);
				strRtn = StringUtils.formatObject(objRtn);
			} else {
				String strMethodName = "";
				List paraList = new ArrayList();

				strMethodName = aMethod.substring(0, indexSepLeft);
				Object objMethod = aMap.get(strMethodName);
				Method objClassMethod = getParaMethod(objMethod);
				// An unknown call name gives null; inside a recursive argument call that null is
				// replaced by the raw argument text.
				if (objMethod == null) {
					strRtn = null;
				} else {
					// An object without setPara(List) is looked up again by the full key text, so
					// a value can be stored under the literal call text.
					if (objClassMethod == null) {
						Object objRtn = aMap.get(aMethod);
						strRtn = StringUtils.formatObject(objRtn);
					} else {
						String strPara = aMethod.substring(indexSepLeft + aSepLeft.length(), indexSepRight);
						// The argument text is split by StringUtils.toIterator with the bracket
						// and separator strings, and each piece is resolved recursively; a piece
						// that resolves to null or an empty string is kept as its raw text.
						Iterator iter = StringUtils.toIterator(strPara, aSepLeft, aSepRight, aSepPara);
						while(iter.hasNext()) {
							String strParaSec = iter.next() + "";
							Object para = parseMethod(strParaSec, aMap, aSepLeft, aSepRight, aSepPara);
							if (para == null || "".equals(para)) para = strParaSec;
							paraList.add(para);
						}
						
						// setPara changes the map's own object before toString reads it back, so
						// every placeholder that names this object mutates the same instance.
						objClassMethod.invoke(objMethod, new Object[]{paraList});
						strRtn = objMethod.toString();
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, including one thrown inside setPara, is printed and the method returns
			// strRtn as it stood, which is empty unless a value was already set.
			ex.printStackTrace();
		}
		return strRtn;
	}

	/**
	 * Returns the setPara method taking a List found by RefUtils.getMethod, or null for a null
	 * bean or when the lookup throws.
	 */
	private static Method getParaMethod(Object objBean) {
		Method objRtn = null;
		try {
			if (objBean != null) {
				objRtn = RefUtils.getMethod(objBean, "setPara", new Class[]{Class.forName("java.util.List")});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return objRtn;
	}

	/**
	 * Wraps aReader in a BufferedReader and returns a single-pass iterator over its lines; the
	 * iterator never closes the reader.
	 */
	public static Iterator toLineIterator(final Reader aReader) {
		class LineIterator implements Iterator {
			BufferedReader br = null;
			String strLine = "";
			
			/**
			 * Each hasNext() reads a line and next() returns that line, so exactly one hasNext()
			 * must precede each next(); a second call skips a line. A read error is thrown as an
			 * UncheckedIOException.
			 */
			public boolean hasNext() {
		        try {
		        	strLine = null;
		        	strLine = br.readLine();
		        } catch (IOException ex) {
		        	throw new UncheckedIOException(ex);
		        }
		        if (strLine != null) return true;
				return false;
			}
			
			public Object next() {
				return strLine;
			}
			
			/**
			 * Removal is a no-op, since lines already read cannot be taken back.
			 */
			public void remove() {
			}
		};
		
		LineIterator it = new LineIterator();
		it.br = new BufferedReader(aReader);
		return it;
	}

	/**
	 * Writes aString to aFile in the default charset, replacing any existing content; PrintWriter
	 * records write errors instead of throwing them, so only opening the file throws here.
	 */
	public static void toFile(String aString, String aFile) 
	throws IOException {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new FileWriter(aFile)));
			pw.print(aString);
			pw.flush();
		} finally {
			if (pw != null) pw.close();
		}
	}

	public static void copyTemplate(String aOrigin, String aDestination, String aSepBegin, String aSepEnd, Map aReplace)
	throws Exception {
		File fOrigin = new File(aOrigin);
		// Nothing happens when aOrigin does not exist or is the same path string as aDestination.
		if (fOrigin.exists() && !aOrigin.equals(aDestination)) {
			if (fOrigin.isFile()) copyTemplateFile(fOrigin, aDestination, aSepBegin, aSepEnd, aReplace);
			if (fOrigin.isDirectory()) copyTemplateDir(fOrigin, aDestination, aSepBegin, aSepEnd, aReplace);
		} 
	}
	
	private static void copyTemplateDir(File aOrigin, String aDestination, String aSepBegin, String aSepEnd, Map aReplace)
	throws Exception {
		try {
			File fDestination = new File(aDestination);
			// A hidden directory is skipped with its whole subtree; hidden files are skipped in
			// copyTemplateFile.
			if (aOrigin.isHidden()) return;
			// mkdirs also creates any missing parent directories of the destination.
			if (!fDestination.exists() || !fDestination.isDirectory()) fDestination.mkdirs();
			File[] files = aOrigin.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Each entry name goes through StringUtils.replace with the same delimiters and
				// map before the target path is built.
				String strFileName = StringUtils.replace(files[i].getName(), aSepBegin, aSepEnd, aReplace);
				if (files[i].isDirectory()) {
					copyTemplateDir(files[i], aDestination + "/" + strFileName, aSepBegin, aSepEnd, aReplace);
				}
				if (files[i].isFile()) {
					copyTemplateFile(files[i], aDestination + "/" + strFileName, aSepBegin, aSepEnd, aReplace);
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	private static void copyTemplateFile(File aOrigin, String aDestination, String aSepBegin, String aSepEnd, Map aReplace)
	throws Exception {
		// Contents are read in the default charset and aDestination is overwritten; output is
		// line-based, so line breaks become the platform separator and a trailing one is dropped.
		if (aOrigin.isHidden()) return;
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			br = new BufferedReader(new FileReader(aOrigin));
			bw = new BufferedWriter(new FileWriter(aDestination));
			replace(br, bw, aSepBegin, aSepEnd, aReplace);
			bw.flush();
		} finally {
			try {
				// bw is null when opening either file failed; the resulting exception is caught
				// and printed here, so the original exception still propagates.
				bw.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (br != null) br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
}
