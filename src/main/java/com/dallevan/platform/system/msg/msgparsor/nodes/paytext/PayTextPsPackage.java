/*
 * Root node of a pay-text parse definition; the constructor turns definition attributes into a
 * data name and an attribute row, and fixes the id to "root".
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.paytext;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataRow;

import java.util.Iterator;
import java.util.Map;

/**
 * 报文解析根节点
 */
public class PayTextPsPackage extends PayTextPsNode{
    
    public PayTextPsPackage(Map atts) {
        super(atts);
        
        initAttrs(atts);
        // 打包解析根节点
        super.setId("root");
    }
    
    /**
     * 初始化节点属性
     * @param atts 节点属性
     */
    @Override
    public void initAttrs(Map atts){
        // 节点的属性
        DataRow attrRow = new CMData();
        Iterator iter = atts.keySet().iterator();            
        while(iter.hasNext()){
            String strAttr = (String)iter.next();
            // rootTagName, matched case-insensitively, becomes the data name instead of an
            // attribute; every other value is stored as its string form.
            if("rootTagName".equalsIgnoreCase(strAttr)){
                this.setDataName(atts.get(strAttr)+"");                
            }
            else{
                attrRow.put(strAttr, atts.get(strAttr)+"");                
            }
        }
        setAttrRow(attrRow);
    }

}
