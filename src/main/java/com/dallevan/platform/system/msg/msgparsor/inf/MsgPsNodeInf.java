package com.dallevan.platform.system.msg.msgparsor.inf;

import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;

/**
 * @title      报文解析规则节点接口
 */

public abstract interface MsgPsNodeInf {

  /**
   * 解析方法
   * @param define
   * @param aCtx
   * @param aExtend
   */
  public abstract CMReturn parsor(MsgPsDefineInf define, MsgPsContextInf aCtx,
      DataRow aExtend);

  /**
   * 获取节点唯一标识
   * @return
   */
  public abstract String getId();

  /**
   * 增加子节点
   * @param 子节点标识
   */
  public abstract void addChild(String aNodeId);

  /**
   * 获取节点的属性
   * @return 属性对应的row
   */
  public abstract DataRow getAttrRow();

  /**
   * 初始化节点的属性
   * @param attrRow 属性对应row
   */
  public abstract void setAttrRow(DataRow attrRow);

}
