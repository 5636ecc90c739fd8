/*
 * Appends a list's endStr after its final row when used as a child of PayTextFmtList, which passes
 * each row's List_Num and Format_Num in aExtend.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.paytext;

import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 根据List结束节点格式化List类型数值
 */
public class PayTextFmtListEndNode extends PayTextFmtNode {

	private static Logger logger = Logger.getLogger(PayTextFmtListEndNode.class);
	
	/** 标识一个List ，附在List记录的最后一行之后 */
	private String endStr = "";
	
	
	public PayTextFmtListEndNode(Map attrs){
		super(attrs);
		this.endStr = super.getAttrRow().getString("endStr");
	}
	
	@Override
	public CMReturn format(MsgFmtDefineInf aDefine, MsgFmtContextInf aCtx, DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1);
		// body数据查找开始的标识量
		try {
			// Without an aExtend, as when used outside a list, this throws and format returns -1.
			long list_num = aExtend.getLong("List_Num");
			long format_num = aExtend.getLong("Format_Num");
			// 附加、标识一个List
			if(list_num == (format_num-1)){
				if(!"".equals(aCtx.getWrite().toString()) 
						&& !"\n".equals(aCtx.getWrite().substring(aCtx.getWrite().length()-1))){
					aCtx.getWrite().append(aDefine.queryNode("root").getAttrRow().getString("Separator"));
				}
				aCtx.getWrite().append(endStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
			objRtn.setValue(-1, "");
		}
		return objRtn;
	}

}
