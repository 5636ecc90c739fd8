/*
 * Line node whose parse reads no input and writes nothing to the context; it always returns a
 * result of value 1, so a parent's child loop simply moves past it.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.paytext;

import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;

import java.util.Map;

/** 
 * @description: 报文解析节点（PayText/[ln]）
 */
public class PayTextPsLn extends PayTextPsNode {
	/** 
	 * 构造
	 * @param attrs
	 */
	public PayTextPsLn(Map attrs) {
		super(attrs);		
	}

	
	// 执行解析，aCtx为解析上下文，aDefine为报文定义，aExtend扩展参数
	public CMReturn parsor(MsgPsDefineInf aDefine,MsgPsContextInf aCtx,DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1L);

		return objRtn;
	}
}
