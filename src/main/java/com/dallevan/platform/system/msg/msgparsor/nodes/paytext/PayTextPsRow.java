/*
 * Parses one pay-text row: it puts an empty data entry at its own data path, points each child's
 * parent data path at that entry, and parses the children in definition order, stopping at the
 * first non-positive result.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.paytext;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsNodeInf;

import java.util.Map;

/**
 * 报文行节点
 */
public class PayTextPsRow extends PayTextPsNode{
    
    // 构造函数
    public PayTextPsRow(Map atts) {
        super(atts);
    }
    
    /**
     * 解析该行，并依次解析各子节点
     */
    @Override
    public CMReturn parsor(MsgPsDefineInf aDefine,MsgPsContextInf aCtx, DataRow aExtend){ 
        CMReturn objRtn = new CMReturn(1L);
        
        if(objRtn.getValue()>0){
            // 设置上下切换
            if(!"".equals(aCtx.getParentDataPath(getId()))){
                // The entry key is the parent data path, "/" and the data name, e.g. "root/Row";
                // with an empty parent path it is the data name alone.
                aCtx.put(aCtx.getParentDataPath(getId())+"/"+super.getDataName(),new CMData());
            }
            else{
                aCtx.put(super.getDataName(),new CMData());
            }
            
            for(int i=0;objRtn.getValue()>0&&super.getChildArr()!=null&&i<super.getChildArr().size();i++){
                // 初始化解析对应节点
                MsgPsNodeInf aChildNode = aDefine.queryNode(super.getChildArr().get(i)+"");
                
                // 设置上下切换
                if(!"".equals(aCtx.getParentDataPath(getId()))){
                    // Must be set before the child parses so the child writes beneath this row's
                    // entry.
                    aCtx.setParentDataPath(aChildNode.getId(),aCtx.getParentDataPath(getId())+"/"+super.getDataName());
                }
                else{
                    aCtx.setParentDataPath(aChildNode.getId(),super.getDataName());
                }
                
                // 向下处理每个子节点
                objRtn = aChildNode.parsor(aDefine,aCtx,new CMData());
            }
        }
        // Returns the last child's result, or 1 when there are no children.
        return objRtn;
    }
}
