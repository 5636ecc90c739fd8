/*
 * Parses a repeated group, creating one indexed entry per item, such as "items[0]" and "items[1]",
 * at this node's path. When numControl is set, the item count is the context value it names.
 * Otherwise endStr drives the loop, which repeats while the context value read with an empty path
 * is non-empty and differs from endStr. For each item a fresh CMData is stored, each child gets
 * the indexed entry as its parent path, and children are parsed in order until one fails.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.paytext;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsNodeInf;

import java.util.Map;

public class PayTextPsList extends PayTextPsNode {
	/**
	 * Context key holding the item count; when non-empty it takes precedence over endStr.
	 */
	private String numControl = "";
	private String endStr = "";
	
	/** 
	 * 构造
	 * @param attrs
	 */
	public PayTextPsList(Map attrs) {
		super(attrs);
		this.numControl = super.getAttrRow().getString("numControl");
		this.endStr = super.getAttrRow().getString("endStr");
	}


	// 执行解析，aCtx为解析上下文，aDefine为报文定义，aExtend扩展参数
	public CMReturn parsor(MsgPsDefineInf aDefine,MsgPsContextInf aCtx,DataRow aExtend) {
		CMReturn objRtn = new CMReturn(1L);

		long list_num = 0;
		// 1. 首先计算是否需要解析，主要根据numControl和endStr定义
		boolean body_flag = false;
		if(objRtn.getValue() > 0 && numControl != null && !"".equals(numControl)){
			long parsor_num = 0;
			
			Object aDetail = aCtx.get(numControl);
			// A missing or non-positive count leaves body_flag false, so no entries are created; a
			// non-numeric count throws NumberFormatException, which is not caught here.
			if(aDetail != null && Long.parseLong(aDetail.toString()) > 0){
				parsor_num = Long.parseLong(aDetail.toString());
				
				body_flag = true;
			}								
 
			// With a count of 3, the passes use list_num 0, 1 and 2, writing entries name[0] to
			// name[2] before the loop condition ends it.
			while(objRtn.getValue() > 0 && body_flag && list_num < parsor_num){				
				if(!"".equals(aCtx.getParentDataPath(this.getId()))){
					aCtx.put((aCtx.getParentDataPath(this.getId())+"/"+super.getDataName()+"["+list_num+"]"),new CMData());
				}else{
					aCtx.put((super.getDataName()+"["+list_num+"]"),new CMData());
				}							
	
				// 循环调用节点定义的各子节点的解析方法
				for (int i = 0; objRtn.getValue() > 0 && super.getChildArr() != null
						&& i < super.getChildArr().size(); i++) {
					MsgPsNodeInf aChildNode = aDefine.queryNode(super.getChildArr().get(i)+"");
					if(!"".equals(aCtx.getParentDataPath(this.getId()))){
						aCtx.setParentDataPath(aChildNode.getId(),aCtx.getParentDataPath(this.getId())+"/"+super.getDataName()+"["+list_num+"]");
					}else{
						aCtx.setParentDataPath(aChildNode.getId(),(super.getDataName()+"["+list_num+"]"));
					}
					objRtn = aChildNode.parsor(aDefine,aCtx,new CMData());
				}					
				
				// The index only advances after every child succeeded; a failure leaves objRtn
				// non-positive, which ends both loops.
				if(objRtn.getValue() > 0) list_num += 1;
			}
		}else if(objRtn.getValue() > 0 && endStr != null && !"".equals(endStr)){
			
			String strValue = aCtx.get("")+"";
			while(objRtn.getValue() > 0 && strValue != null && !"".equals(strValue) && !endStr.equals(strValue)){
				if(!"".equals(aCtx.getParentDataPath(this.getId()))){
					aCtx.put((aCtx.getParentDataPath(this.getId())+"/"+super.getDataName()+"["+list_num+"]"),new CMData());
				}else{
					aCtx.put((super.getDataName()+"["+list_num+"]"),new CMData());
				}							
				
				// 循环调用节点定义的各子节点的解析方法
				for (int i = 0; objRtn.getValue() > 0 && super.getChildArr() != null
						&& i < super.getChildArr().size(); i++) {
					MsgPsNodeInf aChildNode = aDefine.queryNode(super.getChildArr().get(i)+"");
					if(!"".equals(aCtx.getParentDataPath(this.getId()))){
						aCtx.setParentDataPath(aChildNode.getId(),aCtx.getParentDataPath(this.getId())+"/"+super.getDataName()+"["+list_num+"]");
					}else{
						aCtx.setParentDataPath(aChildNode.getId(),(super.getDataName()+"["+list_num+"]"));
					}
					objRtn = aChildNode.parsor(aDefine,aCtx,new CMData());
				}				

				if(objRtn.getValue() > 0) {					
                    list_num += 1;
                    strValue = aCtx.get("").toString(); 
                }
			}
			
			if(objRtn.getValue() > 0)
			   strValue = aCtx.getValue("").toString();
		}
		
		return objRtn;
	}
}
