/*
 * Repeating group node: reads a count from the raw message at the parent data path plus the
 * numControl attribute, then parses its child nodes that many times, each pass under its own
 * indexed entry. It sets each child's parent data path before calling that child, and stops at the
 * first child whose result is not positive.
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
 * @title      报文解析的重复单元
 */
public class TxtPsList extends TxtPsNode {
	
	/** 数目控制属性名称 */
	private String numControl = "";
	 
	
	/**
	 * 构造函数
	 */
	public TxtPsList (Map attrs) {
		 /** 调用父类构造函数 */
		 super(attrs);		 
		 // numControl is not one of the keys TxtPsNode keeps in fields, so initAttrs left it in
		 // the attribute row.
		 numControl= super.getAttrRow().getString("numControl");
		 
	}

	/**
	 * 重复单元解析实现
	 */
	public CMReturn parsor(MsgPsDefineInf aDefine,
			MsgPsContextInf aCtx, DataRow aExtend) {

		long list_num = 0;     /** 重复的次数   */
		long parsor_num = 0;  /**  解析的数目 */
        CMReturn objRtn = new CMReturn(1);
       boolean body_flag=false;    /**  重复单元的数目不为零的标识  ，true：重复解析，false:不重复单元部分*/
		 
		if(objRtn.getValue() > 0 && (numControl!=null&&!"".equals(numControl))){
				/** 获取  循环数目控制 标识的值 */
			Object aDetail = aCtx.get(aCtx.getParentDataPath(getId())+"/"+numControl);
			// A missing or non-positive count leaves body_flag false, so the method returns
			// success without creating entries; a non-numeric value makes Long.parseLong throw out
			// of this method.
			if(aDetail != null && Long.parseLong(""+aDetail)>0){
				/** 循环次数 = 数目控制字段的值   */
				parsor_num = Long.parseLong(""+aDetail)  ;
				body_flag=true;
			}
		}
		/** 循环处理 重复单元  */
		while (objRtn.getValue() > 0 && body_flag  && list_num < parsor_num) {
		 
			// With parent path "root/body", dataName "item" and pass 1, the entry is
			// root/body/item[1]; an empty parent path gives item[1].
			if(!"".equals(aCtx.getParentDataPath(getId()))){
			/** 将当前列表节点的数据作为 父对象 ，循环次数 作为唯一 标识 */	
			  aCtx.put(aCtx.getParentDataPath(getId())+"/"+super.getDataName()+"["+list_num+"]", new CMData());
			}else{
				/** 将当前列表节点的数据作为 父对象 ，循环次数 作为唯一 标识 */	
			  aCtx.put(super.getDataName()+"["+list_num+"]", new CMData());
			}
			/** 重复解析 本节点子节点 内容 */
			int i = 0;
			while (objRtn.getValue() > 0 && super.getChildArr() != null &&  i < super.getChildArr().size()) {
				/**  获取子节点对应的 解析实例 */
				MsgPsNodeInf aChildNode = aDefine
				.queryNode(""+ super.getChildArr().get(i));
				if(!"".equals(aCtx.getParentDataPath(getId()))){
				/** 设置 子对象 父节点 路径  */
				aCtx.setParentDataPath(aChildNode.getId(),aCtx.getParentDataPath(getId())+ "/" + super.getDataName()+"["+list_num+"]");
				}else{
					/** 设置 子对象 父节点 路径  */
					aCtx.setParentDataPath(  aChildNode.getId(), super.getDataName()+"["+list_num+"]");
				}
				 objRtn  = aChildNode.parsor(aDefine, aCtx,
						new CMData());
				/**  增加 子节点列表 解析索引  */
				 i++;
			}
		 
			/** 如果 当次解析 成功，  */
		 
				if (objRtn.getValue() > 0) {
					/** 重复次数 加 1  */
					list_num = list_num + 1;
				}
		 
		}
		return objRtn;
	}
}
