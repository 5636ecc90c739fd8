/*
 * Parses a row node: stores a fresh empty CMData in the parse context at this node's path, then
 * parses each child in turn, giving every child this row's path as its parent path. The loop stops
 * at the first child whose result value is not positive, and that result is returned.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.mt101;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsNodeInf;

import java.util.Map;

/** 
 * @description: 报文解析节点（txt/[row]）
 */
public class TxtPsRow extends TxtPsNode {
	/** 
	 * 构造
	 * @param attrs
	 */
	public TxtPsRow(Map attrs) {
		super(attrs);		
	}

	
	// 执行解析，aCtx为解析上下文，aDefine为报文定义，aExtend扩展参数
	public CMReturn parsor(MsgPsDefineInf aDefine,MsgPsContextInf aCtx,DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1L);

		// 1. 如果成功则初始化Map
		if (objRtn.getValue() > 0) {
			// An empty parent path means this row is at the root, so its path is just the data
			// name; otherwise it is parent path + "/" + data name.
			if(!"".equals(aCtx.getParentDataPath(this.getId()))){
				aCtx.put((aCtx.getParentDataPath(this.getId())+"/"+super.getDataName()),new CMData());
			}else{
				aCtx.put(super.getDataName(),new CMData());
			}			
		}

		// 2. 循环调用节点定义的各子节点的解析方法
		for (int i = 0; objRtn.getValue() > 0 && super.getChildArr() != null
				&& i < super.getChildArr().size(); i++) {
			MsgPsNodeInf aChildNode = aDefine.queryNode(super.getChildArr().get(i)+"");
			if(!"".equals(aCtx.getParentDataPath(this.getId()))){
				aCtx.setParentDataPath(aChildNode.getId(),aCtx.getParentDataPath(this.getId())+"/"+super.getDataName());
			}else{
				aCtx.setParentDataPath(aChildNode.getId(),super.getDataName());
			}
			
			objRtn = aChildNode.parsor(aDefine,aCtx,new CMData());
		}

		return objRtn;
	}
}
