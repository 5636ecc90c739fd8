/*
 * Root node of a definition. It takes its names from rootTagName or name, keeps every other
 * attribute, including encoding, in a new attrRow, and uses the fixed id "root".
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.xml;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataRow;

import java.util.Iterator;
import java.util.Map;

public class XmlPsPackage extends XmlPsNode {
	public XmlPsPackage(Map attrs){
	   super(attrs);
	   // super(attrs) already ran this override, but encoding's initializer then reset it to "",
	   // so this second call sets it again; each call builds a new attrRow, so nothing is stored
	   // twice.
	   initAttrs(attrs);
	   super.setId("root");
	}
	
	private String encoding = "";//编码
	
    @Override
    public void initAttrs(Map attrs) {
      DataRow attrRow = new CMData();
      Iterator iter = attrs.keySet().iterator();
      while(iter.hasNext()){
        String strAttr = (String)iter.next(); 
        if("rootTagName".equalsIgnoreCase(strAttr)){
           setNodeName(""+attrs.get(strAttr)); //根节点名称
           setDataName(""+attrs.get(strAttr)); //根节点名称
           
        }else if("name".equalsIgnoreCase(strAttr)){
           setNodeName(""+attrs.get(strAttr)); //XML节点固定名称
           
         }else if("encoding".equalsIgnoreCase(strAttr)){
            this.encoding = ""+attrs.get(strAttr);
            attrRow.put(strAttr,""+attrs.get(strAttr));
        }else{
            attrRow.put(strAttr,""+attrs.get(strAttr)); 
         }
      }
      super.setAttrRow(attrRow);
    }
}
