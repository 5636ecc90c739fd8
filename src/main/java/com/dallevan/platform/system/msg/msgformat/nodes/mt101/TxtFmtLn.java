/*
 * Appends a single newline to the context's output buffer and returns a CMReturn of 1. It reads no
 * data and does not use the definition or the extend row.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.mt101;

import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;

import java.util.Map;

/**
 * <pre>
 * 换行
 * </pre>
 */
public class TxtFmtLn extends TxtFmtNode {
    public TxtFmtLn(Map attrs) {
        super(attrs);
    }
    
    public CMReturn format(MsgFmtDefineInf aDefine, final MsgFmtContextInf aCtx, DataRow aExtend) {
        CMReturn objRtn =new CMReturn(1);
        if (objRtn.getValue() > 0) {
            aCtx.getWrite().append("\n");
        }
        return objRtn;
    }
}
