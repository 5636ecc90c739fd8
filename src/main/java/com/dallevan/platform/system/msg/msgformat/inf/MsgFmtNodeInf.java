package com.dallevan.platform.system.msg.msgformat.inf;

import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;

/**
 * One node of a format definition. format writes to the context's buffer, and a non-positive
 * CMReturn value marks failure.
 */
public interface MsgFmtNodeInf {
	/**
	 * <pre>
	 * 取得NODE在定义文件中的ID值
	 * </pre>
	 * @return
	 */
	public String getId();
	/**
	 * <pre>
	 * 增加子NODE
	 * </pre>
	 * @param strChild 
	 */
	public void addChild(String strChild);
	/**
	 * <pre>
	 * 取得NODE的属性定义
	 * </pre>
	 * @return
	 */
	public DataRow getAttrRow();
	/**
	 * <pre>
	 * 设置NODE的属性
	 * </pre>
	 * @param attrRow 
	 */
	public void setAttrRow(DataRow attrRow);

	/**
	 * <pre>
	 * 按报文定义文件实现特定NODE处理
	 * </pre>
	 * @param aDefine
	 * @param aCtx
	 * @param aExtend
	 * @return CMReturn
	 */
    public CMReturn format(MsgFmtDefineInf aDefine, final MsgFmtContextInf aCtx, DataRow aExtend);
    
}
