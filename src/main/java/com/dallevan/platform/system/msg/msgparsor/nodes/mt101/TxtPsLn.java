/*
 * Line node whose parse always returns success without writing any data; it only asks the context
 * for the value at path "1" and discards the result.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.mt101;

import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;

import java.util.Map;

/**
 * @title      在一行中解析
 */
public class TxtPsLn extends TxtPsNode {
	
	 /**
	 * 构造函数
	 */
	public TxtPsLn (Map attrs) {
	 /** 调用父类构造函数 */
	 super(attrs);
	}	
	
	/**
	 * 同一行不同数据解析
	 */
	public CMReturn parsor(MsgPsDefineInf aDefine,
			MsgPsContextInf aCtx, DataRow aExtend) {		
	 
        CMReturn objRtn = new CMReturn(1);
		 
		if(objRtn.getValue() > 0){
			  aCtx.getValue("1");
		}
		return objRtn;
	}

}
