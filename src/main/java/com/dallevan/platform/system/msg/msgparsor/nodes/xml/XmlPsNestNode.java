/*
 * Parses a node whose text content is itself a message: it reads that content from the context,
 * resolves a nest type and up to three extension key/value pairs (each either a literal or a path
 * into the context), hands the content to the MsgParsor bean from MsgFactor with that type and
 * those pairs, and stores the returned row under its data path. initAttrs, run from the
 * constructor, fills the nest settings from definition attributes, and parsor reads them back
 * through getNestValue4Path.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.xml;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgFactor;
import com.dallevan.platform.system.msg.msgparsor.MsgParsor;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;

import java.util.Iterator;
import java.util.Map;

/**
 * 嵌套解析节点
 */
public class XmlPsNestNode extends XmlPsNode{

    public String getNestType() {
        return nestType;
    }

    public void setNestType(java.lang.String nestType) {
        this.nestType = nestType;
    }
    
    /**
     * Message type for the nested parse; a value containing "/" or starting with "." is read from
     * the context instead of used literally.
     */
    private String nestType = "";

    public String getNestExtendKeyAttr() {
        return nestExtendKeyAttr;
    }

    public void setNestExtendKeyAttr(java.lang.String nestExtendKeyAttr) {
        this.nestExtendKeyAttr = nestExtendKeyAttr;
    }
    
    public String getNestExtendKeyValue() {
        return nestExtendKeyValue;
    }

    public void setNestExtendKeyValue(java.lang.String nestExtendKeyValue) {
        this.nestExtendKeyValue = nestExtendKeyValue;
    }
        
    /**
     * Name and value of the first extension pair; the pair is sent only when the configured name
     * is non-empty, and both parts may be context paths.
     */
    private String nestExtendKeyAttr = "";
    private String nestExtendKeyValue = "";
    
    
    public String getNestExtendKeyAttr2() {
        return nestExtendKeyAttr2;
    }

    public void setNestExtendKeyAttr2(String nestExtendKeyAttr2) {
        this.nestExtendKeyAttr2 = nestExtendKeyAttr2;
    }

    public String getNestExtendKeyValue2() {
        return nestExtendKeyValue2;
    }

    public void setNestExtendKeyValue2(String nestExtendKeyValue2) {
        this.nestExtendKeyValue2 = nestExtendKeyValue2;
    }

    public String getNestExtendKeyAttr3() {
        return nestExtendKeyAttr3;
    }

    public void setNestExtendKeyAttr3(String nestExtendKeyAttr3) {
        this.nestExtendKeyAttr3 = nestExtendKeyAttr3;
    }

    public String getNestExtendKeyValue3() {
        return nestExtendKeyValue3;
    }

    public void setNestExtendKeyValue3(String nestExtendKeyValue3) {
        this.nestExtendKeyValue3 = nestExtendKeyValue3;
    }
    /**
     * Second and third extension pairs, handled like the first.
     */
    private String nestExtendKeyAttr2 = "";
    private String nestExtendKeyValue2 = "";
    private String nestExtendKeyAttr3 = "";
    private String nestExtendKeyValue3 = "";
    
    // 构造函数
    public XmlPsNestNode(Map atts) {
        super(atts);
        
        // Fills the nest fields and attribute row from the same attributes passed to the parent
        // constructor.
        initAttrs(atts);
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
        String strAttr ;
        
        while(iter.hasNext()){
            strAttr = (String)iter.next();
            
            // dataName also becomes the node name when none is set yet; since key order follows
            // the map, a name key seen later overrides it, while one seen earlier is kept.
            if("dataName".equalsIgnoreCase(strAttr)){
                if("".equalsIgnoreCase(getNodeName())){
                    // 未指定节点名时，取数据名
                    setNodeName(atts.get(strAttr)+"");
                }                
                setDataName(atts.get(strAttr)+"");
            }
            else if("name".equalsIgnoreCase(strAttr)){
                setNodeName(atts.get(strAttr)+"");
            }
            else if("nestType".equalsIgnoreCase(strAttr)){
                setNestType(atts.get(strAttr)+"");                
            }
            else if("nestExtendKeyAttr".equalsIgnoreCase(strAttr)){
                setNestExtendKeyAttr(atts.get(strAttr)+"");                
            }
            else if("nestExtendKeyValue".equalsIgnoreCase(strAttr)){
                setNestExtendKeyValue(atts.get(strAttr)+"");                
            }
            else if("nestExtendKeyAttr2".equalsIgnoreCase(strAttr)){
                setNestExtendKeyAttr2(atts.get(strAttr)+"");                
            }
            else if("nestExtendKeyValue2".equalsIgnoreCase(strAttr)){
                setNestExtendKeyValue2(atts.get(strAttr)+"");                
            }
            else if("nestExtendKeyAttr3".equalsIgnoreCase(strAttr)){
                setNestExtendKeyAttr3(atts.get(strAttr)+"");                
            }
            else if("nestExtendKeyValue3".equalsIgnoreCase(strAttr)){
                setNestExtendKeyValue3(atts.get(strAttr)+"");                
            }
            else{
                // Attributes not matching any key above, compared case-insensitively, go into the
                // attribute row as strings.
                attrRow.put(strAttr, atts.get(strAttr)+"");                
            }
        }
        super.setAttrRow(attrRow);
    }

    /**
     * 取出节点内容，按嵌套类型再次解析，结果存入数据路径
     */
    @Override
    public CMReturn parsor(MsgPsDefineInf aDefine,MsgPsContextInf aCtx, DataRow aExtend){
        CMReturn objRtn = new CMReturn(1L);
        StringBuffer sbIn =new StringBuffer();
        
        try{
            if(objRtn.getValue()>0){
                // 根据路径获得节点内容
                Object oSbIn = null;
                
                // The raw content is read by value from the parent node path plus node name, or
                // from the node name alone when there is no parent node path; missing content
                // fails the parse with -1.
                if(!"".equals(aCtx.getParentNodePath(getId()))){
                    oSbIn = aCtx.getValue(aCtx.getParentNodePath(getId())+"/"+getNodeName());
                }
                else{
                    oSbIn = aCtx.getValue(getNodeName());
                }
                
                if(oSbIn!=null){
                    sbIn = new StringBuffer(oSbIn+"");
                }
                else{
                    objRtn.setValue(-1,"");
                }
            }
            
            if(objRtn.getValue()>0){
                // 根据节点路径获得节点
                Object oData = aCtx.get(aCtx.getParentNodePath(getId())+"/"+getNodeName());
                // The node itself is looked up as well; when it is absent the method returns
                // success without storing anything.
                if(oData!=null){
                    // 获得扩展属性
                    String aNestType = getNestValue4Path(getNestType(),aCtx);
                    String aNestExtendKeyAttr = getNestValue4Path(getNestExtendKeyAttr(),aCtx);
                    String aNestExtendKeyAttr2 = getNestValue4Path(getNestExtendKeyAttr2(),aCtx);
                    String aNestExtendKeyAttr3 = getNestValue4Path(getNestExtendKeyAttr3(),aCtx);
                    String aNestExtendKeyValue = getNestValue4Path(getNestExtendKeyValue(),aCtx);
                    String aNestExtendKeyValue2 = getNestValue4Path(getNestExtendKeyValue2(),aCtx);
                    String aNestExtendKeyValue3 = getNestValue4Path(getNestExtendKeyValue3(),aCtx);
                    
                    // 组装扩展属性
                    DataRow aNestExtendRow = new CMData();
                    // Presence of a pair is judged on the configured name, before path resolution.
                    if(!"".equals(getNestExtendKeyAttr())){
                        aNestExtendRow.put(aNestExtendKeyAttr, aNestExtendKeyValue);
                    }
                    
                    if(!"".equals(getNestExtendKeyAttr2())){
                        aNestExtendRow.put(aNestExtendKeyAttr2, aNestExtendKeyValue2);
                    }
                    
                    if(!"".equals(getNestExtendKeyAttr3())){
                        aNestExtendRow.put(aNestExtendKeyAttr3, aNestExtendKeyValue3);
                    }
                    
                    // 执行解析
                    DataRow aPsRow = ((MsgParsor)MsgFactor.getInitBean("MsgParsor")).parsor(aNestType,sbIn,aNestExtendRow);
                    if(aPsRow!=null){
                        // 设置报文解析内容
                        if(!"".equals(aCtx.getParentDataPath(getId()))){
                            // A null result stores nothing; otherwise the row sits at the parent
                            // data path plus data name, e.g. "out/Inner".
                            aCtx.put(aCtx.getParentDataPath(getId())+"/"+getDataName(),aPsRow);
                        }
                        else{
                            aCtx.put(getDataName(),aPsRow);
                        }                
                    }
                }
                
            }
        }
        catch(Exception e){
            // Any exception, including one from path resolution or the nested parse, is printed
            // and turned into -1.
            e.printStackTrace();
            objRtn.setValue(-1,"");
        }
        return objRtn;            
    }
    
    /**
     * 根据路径配置获得值
     * @param aNestValue 配置值或路径
     * @param aCtx 解析上下文
     * @return 值，取不到时为空串
     */
    private String getNestValue4Path(String aNestValue, MsgPsContextInf aCtx){
        Object oValue = null;
        // A non-empty value with a slash and no leading dot is an absolute context path, e.g.
        // "root/Head/Type".
        if(!"".equals(aNestValue)&&aNestValue.indexOf("/")>-1&&aNestValue.indexOf(".")!=0){
            oValue = aCtx.getValue(aNestValue);
        }
        else if(!"".equals(aNestValue)&&aNestValue.indexOf(".")==0){
            // 获得子节点名
            String strDataPath = aNestValue.substring(1);
            // Relative paths start from this node's parent node path; a null path becomes the text
            // "null".
            String strParentDataPath = aCtx.getParentNodePath(getId())+"";
             // 根据点计算
             while(strDataPath.indexOf(".")==0){
                 strDataPath=strDataPath.substring(1);
                 // Each further dot drops one trailing segment; more dots than segments make
                 // substring throw.
                 strParentDataPath=strParentDataPath.substring(0,strParentDataPath.lastIndexOf("/")); 
             }
            // The remainder keeps its slash, so parent "a/b" with "./Type" reads "a/b/Type", and
            // "../Type" reads "a/Type".
            oValue = aCtx.getValue(strParentDataPath+strDataPath);            
        }
        else{
            // 否则直接作为值
            oValue = aNestValue;
        }
        
        // Other values, including the empty string, are returned literally; a missing context
        // value yields the empty string.
        oValue = (oValue==null)?"":oValue;
        return oValue + "";
    }
}
