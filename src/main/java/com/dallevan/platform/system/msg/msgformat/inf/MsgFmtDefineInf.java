package com.dallevan.platform.system.msg.msgformat.inf;

import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;

/**
 * Format definition: formats a DataRow into a buffer and looks up nodes by their ID.
 */
public interface MsgFmtDefineInf {
	public String getPath();

	/**
	 * <pre>
	 * 把数据按格式化定义文件进行格式化
	 * </pre>
	 * @param aData 待格式化数据
	 * @param format 格式化后数据
	 * @return CMReturn
	 */
    public CMReturn format(DataRow aData, StringBuffer format);
    
    /**
	 * <pre>
	 * 按NODE的ID取得相应NODE进行处理
	 * </pre>
     * @param aID
     * @return
     */
    public MsgFmtNodeInf queryNode(String aID);
}
