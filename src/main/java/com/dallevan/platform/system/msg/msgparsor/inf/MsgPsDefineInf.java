package com.dallevan.platform.system.msg.msgparsor.inf;

import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;

public abstract interface MsgPsDefineInf {

  /**
   * 解析报文数据
   * @param 报文
   * @param 附加属性
   * @return 数据行对象
   */
  public abstract CMReturn parsor(StringBuffer msg, DataRow extend);

  /**
   * 获取节点对象
   * @param 节点标识
   * @return 节点对象实例
   */
  public abstract MsgPsNodeInf queryNode(String id);

	/**
	 * @return the path
	 */
	public abstract String getPath();

}
