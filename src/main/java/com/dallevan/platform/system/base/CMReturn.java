/*
 * Carries a numeric result code with a message, plus a row of named extra values for callers to
 * read back.
 */
package com.dallevan.platform.system.base;

/**
 * 表示执行返回的值
 * 
 */
public class CMReturn {
	private long value = -1;
	private String msg = "";
	private DataRow para = new CMData();

	public CMReturn(long aInitValue) {
		value = aInitValue;
	}

	public String getMsg() {
		return this.msg;
	}

	public CMReturn setValue(long aValue, String aMsg) {
		this.value = aValue;
		this.msg = aMsg;
		return this;
	}

	public long getValue() {
		return this.value;
	}

	public CMReturn setReturnPara(String aKey, Object aObj) {
		para.put(aKey, aObj);
		return this;
	}

	public Object getReturnPara(String aKey, Object aObj) {
		Object oValue = para.get(aKey, aObj);

		// A stored null or empty string counts as absent and yields aObj.
		if (oValue == null || oValue.equals("")) {
			return aObj;
		}

		return oValue;
	}

	public DataRow getParaData() {
		return this.para;
	}

	/**
	 * Prints the code and message separated by one space, e.g. "0 ok".
	 */
	public String toString() {
		return value + " " + msg;
	}
}
