package com.dallevan.platform.system.msg.msgparsor.inf;

import com.dallevan.platform.system.base.DataRow;

/**
 * @title      报文解析规则定义上下文接口
 */
public abstract interface MsgPsContextInf {

  /**
   * 解析过程中的中间数据对应的Value值
   * @param 数据路径
   * @return
   */
  public abstract Object getValue(String dataPath);

  /**
   * 解析过程中的中间数据
   * @param 数据路径
   * @param 数据值
   */
  public abstract void put(String dataPath, Object obj);

  /**
   * 原始的报文信息
   * @param 数据路径
   */
  public abstract Object get(String dataPath);

  /**
   * 获取当前节点的父节点对应数据的路径
   * @param 节点标识
   * @return
   */
  public abstract Object getParentDataPath(String id);

  /**
   * 设置当前节点的父节点对应数据的路径
   * @param 节点标识
   * @param 父节点标识
   */
  public abstract void setParentDataPath(String id, String parentId);

  /**
   * 获取当前节点的父节点对应数据的路径
   * @param 节点标识
   * @return
   */
  public abstract Object getParentNodePath(String id);

  /**
   * 设置当前节点的父节点对应数据的路径
   * @param 节点标识
   * @param 父节点标识
   */
  public abstract void setParentNodePath(String id, String parentId);

  /**
   * 获取当前已处理过的数据
   * @return 数据对应row
   */
  public abstract DataRow getRead();

}
