/*
 * Parses a repeating list: it resolves the list's source location from dataPath, counts the list
 * entries stored in the context, and for each row parses every child with parent node and data
 * paths suffixed "[n]". Children learn those paths only through the shared context, which is set
 * just before each child parses.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.xml;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsNodeInf;

import java.util.List;
import java.util.Map;

/**
 * 列表节点
 * 对列表的每一行依次解析各子节点
 */
public class XmlPsList extends XmlPsNode{
    
    // 构造函数
    public XmlPsList(Map atts) {
        super(atts);
    }

    @Override
    public CMReturn parsor(MsgPsDefineInf aDefine,MsgPsContextInf aCtx, DataRow aExtend){ 
        // 用于计数
        long list_num = 0;
        // 列表行数
        long format_num = 0;
        // 返回值
        CMReturn objRtn = new CMReturn(1L);
        
        // 是否存在列表数据
        boolean body_flag = false;
        
        // 根据dataPath计算父节点路径和节点名
        if(objRtn.getValue()>0&&!"".equals(getDataPath())&&!".".equals(getDataPath())){
            // A leading dot marks a relative path: each dot climbs one segment above this list's
            // own node path (parent node path plus data name), and the result replaces the
            // context's parent node path.
            if(getDataPath().indexOf(".")==0){
                // A form like ".(x)" with no slash is taken as the node name itself, minus the
                // dot.
                if(getDataPath().indexOf("/")<0&&getDataPath().indexOf("(")>-1&&getDataPath().indexOf(")")==getDataPath().length()-1){
                    setNodeName(getDataPath().substring(1));
                }
                else{
                    // 系统自动计算，父节点路径和子节点名
                    String strDataPath = getDataPath();
                    String strParentNodePath = aCtx.getParentNodePath(getId())+"/"+getDataName();
                    // 根据点计算
                    while(strDataPath.indexOf(".")==0){
                        strDataPath=strDataPath.substring(1);
                        // Example: parent node path "a/b", data name "L", dataPath "../items": the
                        // path starts as "a/b/L", two dots cut it to "a", and "/items" yields node
                        // name "items"; too many dots make substring throw.
                        strParentNodePath = strParentNodePath.substring(0,strParentNodePath.lastIndexOf("/"));
                    }
                     // 系统获得父节点路径
                    aCtx.setParentNodePath(getId(),strParentNodePath.substring(0));
                    // 系统获得子节点名
                    setNodeName(strDataPath.substring(1));
                }
            }
            else{
                // An absolute path splits at its last slash, e.g. "a/b/items" gives parent node
                // path "a/b" and node name "items".
                if(getDataPath().indexOf("/")>-1){            
                    // 根据/获得子节点名
                    aCtx.setParentNodePath(getId(),getDataPath().substring(0,getDataPath().lastIndexOf("/")));
                    setNodeName(getDataPath().substring(getDataPath().lastIndexOf("/")+1));
                }
                else{
                    // 没有分隔符，指定为子节点名
                    setNodeName(getDataPath());
                }
            }
        }
        
        // 对list处理
        if(objRtn.getValue()>0){
            // The value at parent node path, "/" and node name must be a List, or the cast throws;
            // a missing or empty list parses no rows and returns success.
            Object aDetail = aCtx.get(aCtx.getParentNodePath(getId())+"/"+super.getNodeName());
            if(aDetail!=null&&((List)aDetail).size()>0&&objRtn.getValue()>0){
                format_num = ((List)aDetail).size();
                // 存在列表数据
                body_flag = true;
            }
        }

        
        // 按列表行数循环处理
        while(objRtn.getValue()>0&&body_flag&&list_num<format_num){
            // 设置上下切换
            if(!"".equals(aCtx.getParentNodePath(getId()))){
                // Each row gets an empty entry keyed by dataName[n] under the parent data path,
                // e.g. "out/L[0]", "out/L[1]".
                aCtx.put(aCtx.getParentDataPath(getId())+"/"+super.getDataName()+"["+list_num+"]",new CMData());
            }
            else{
                aCtx.put(super.getDataName()+"["+list_num+"]",new CMData());
            }
            
            for(int i=0;objRtn.getValue()>0&&super.getChildArr()!=null&&i<super.getChildArr().size();i++){
                // 初始化解析对应节点
                MsgPsNodeInf aChildNode = aDefine.queryNode(super.getChildArr().get(i)+"");
                
                // 设置上下切换
                if(!"".equals(aCtx.getParentNodePath(getId()))){
                    // Children read from nodeName[n] and write under dataName[n] of the current
                    // row.
                    aCtx.setParentNodePath(aChildNode.getId(),aCtx.getParentNodePath(getId())+"/"+super.getNodeName()+"["+list_num+"]");
                    aCtx.setParentDataPath(aChildNode.getId(),aCtx.getParentDataPath(getId())+"/"+super.getDataName()+"["+list_num+"]");
                }
                else{
                    aCtx.setParentNodePath(aChildNode.getId(),super.getNodeName()+"["+list_num+"]");
                    aCtx.setParentDataPath(aChildNode.getId(),super.getDataName()+"["+list_num+"]");
                }
                
                // 向下处理每个子节点
                objRtn = aChildNode.parsor(aDefine,aCtx,new CMData());
            }
            
            // 子节点解析成功则增加计数
            if(objRtn.getValue()>0){
                // On failure the count stays put and the while condition ends the loop, returning
                // that failure.
                list_num++;
            }
        }
        return objRtn;
    }
}
