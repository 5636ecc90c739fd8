/*
 * Ends the current line by appending a newline to the context's write buffer; the next value a
 * sibling node writes then gets no leading Separator.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.paytext;

import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;

import java.util.Map;

/**
 * 
 * 换行
<p>Title: 换行</p>
 * <p>Description: 换行 </p>
 */

public class PayTextFmtLn extends PayTextFmtNode {


	public PayTextFmtLn(Map attrs) {
		super(attrs);
	}

	@Override
	public CMReturn format(MsgFmtDefineInf aDefine, MsgFmtContextInf aCtx, DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1);
		if(objRtn.getValue() > 0)
			aCtx.getWrite().append("\n");
		return objRtn;
	}
}
