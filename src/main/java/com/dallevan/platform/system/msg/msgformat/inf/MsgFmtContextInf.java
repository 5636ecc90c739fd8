package com.dallevan.platform.system.msg.msgformat.inf;

/**
 * Per-run formatting state: the output buffer, values stored with put, and the parent data path
 * each node ID records for its children.
 */
public interface MsgFmtContextInf {
	/**
	 * <pre>
	 * 取得文件输出对象，报文只要往这个对象插数据即可。
	 * </pre>
	 * @return
	 */
	public StringBuffer getWrite();
		
	/**
	 * <pre>
	 * 获取某个值，括号里可以是COVER里的地址，也可以是后面put进去的地址。
	 * </pre>
	 * @param strAddress
	 * @return
	 */
	public Object getValue(String strAddress);
		
	/**
	 * <pre>
	 * 放置某个值到内部容器。
	 * </pre>
	 * @param strAddress
	 * @param aData
	 */
	public void put(String strAddress, String aData);
		
	/**
	 * <pre>
	 * 获取某个值，括号里只能是后面put进去的地址。
	 * </pre>
	 * @param strAddress
	 * @return
	 */
	public Object get(String strAddress);

	/**
	 * <pre>
	 * 取得上级数据路径
	 * </pre>
	 * @param strAddress
	 * @return
	 */
	public Object getParentDataPath(String strAddress);
	/**
	 * <pre>
	 * 设置上级数据路径
	 * </pre>
	 * @param strAddress
	 * @param aParentDataPath
	 */
	public void setParentDataPath(String strAddress,String aParentDataPath);
}
