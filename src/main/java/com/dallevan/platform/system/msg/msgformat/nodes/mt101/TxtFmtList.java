/*
 * Writes one repeating block of a text message for each element of a list held in the format
 * context. It first turns its data path into a parent path, stored in the context under this
 * node's id, and a data name, then reads parent/name from the context. Only a non-empty DataList
 * produces output. For each index it either points every child node's parent path at ".../name[i]"
 * and formats the children in order, or, with no children, appends the element's own value. A
 * failed child result or an exception stops the iteration and is returned.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.mt101;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtNodeInf;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 列表
 * </pre>
 */
public class TxtFmtList extends TxtFmtNode {
    private static Logger logger = Logger.getLogger(TxtFmtList.class);
    private String endStr = "";
    public TxtFmtList(Map attrs) {
        super(attrs);
        endStr = super.getAttrRow().getString("endStr");
    }
    
    /**
     * Returns 1 when the list is formatted or has no data, and -1 on exception. A child's
     * non-positive result is returned as it is.
     */
    public CMReturn format(MsgFmtDefineInf aDefine, final MsgFmtContextInf aCtx, DataRow aExtend) {
        boolean body_flag = false;    		 
        CMReturn objRtn = new CMReturn(1);
        try {    
        	long list_num = 0;
        	long format_num = 0;
            //处理非规范定义,start
        	if (objRtn.getValue() > 0 && !"".equals(getDataPath()) && !".".equals(getDataPath())) {
            	// Relative path: each leading dot strips one segment from parent+"/".
            	// Example: parent "a/b", dataPath "./items" gives "a/b", and the data name
            	// becomes "items".
            	if(getDataPath().indexOf(".") == 0){//相对路径  
            		String strDataPath = getDataPath();
            		String strParentDataPath = aCtx.getParentDataPath(getId())+"/";
            		// With "../items" and parent "a/b", two dots strip "a/b/" down to "a", so the
            		// parent path becomes "a".
            		while (strDataPath.indexOf(".") == 0) {
            			strParentDataPath = strParentDataPath.substring(0, strParentDataPath.lastIndexOf("/"));
            			strDataPath = strDataPath.substring(1);
            		}
            		// The resolved path is stored back under this node's id, so the lookup and the
            		// child paths below use it.
            		aCtx.setParentDataPath(getId(), strParentDataPath.substring(0));
            		setDataName(strDataPath.substring(1));    		
            	}else if(getDataPath().indexOf("/") > -1){//得到非/[开头的非规范定义    	
                	// A path such as "x/y/items" replaces the parent path with "x/y" rather than
                	// appending to it.
                	aCtx.setParentDataPath(getId(), getDataPath().substring(0,getDataPath().lastIndexOf("/")));
                	setDataName(getDataPath().substring(getDataPath().lastIndexOf("/")+1));
                }else{//得到非/[开头的非规范定义    	
                	// No "/": the parent path stays and the whole path is the name.
                	setDataName(getDataPath());                	
                }    	
            }
            //处理非规范定义,end
            if (objRtn.getValue() > 0) {
            	Object aDetail = aCtx.get(aCtx.getParentDataPath(getId())+"/"+super.getDataName()); 
            	// Anything other than a non-empty DataList leaves body_flag false, so nothing is
            	// written and 1 is returned.
            	if (aDetail != null && aDetail instanceof DataList && ((DataList)aDetail).size()>0) {            		
	                format_num = ((DataList)aDetail).size();
	                body_flag = true;
            	}
            }
            while (objRtn.getValue() > 0 && body_flag && list_num < format_num) {
                if (super.getChildArr() != null && super.getChildArr().size()>0) {
                    MsgFmtNodeInf aChildNode = null;
                    // Children run in definition order, and the first non-positive result stops
                    // both this loop and the outer one.
                    for (int i=0; objRtn.getValue()>0 && i<super.getChildArr().size(); i++) {
                        aChildNode = aDefine.queryNode(String.valueOf(super.getChildArr().get(i)));
                        if (!"".equals(aCtx.getParentDataPath(getId()))){
                        	// Example: parent "doc", name "items" and index 1 give the child
                        	// parent path "doc/items[1]", so the child's paths resolve inside that
                        	// element.
                        	aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(getId())+"/"+super.getDataName()+"["+list_num+"]");
                        }else{
                        	aCtx.setParentDataPath(aChildNode.getId(), super.getDataName()+"["+list_num+"]");
                        }
                        // Each child gets a new empty CMData, so this node's aExtend is not passed
                        // down.
                        objRtn = aChildNode.format(aDefine, aCtx, new CMData());
                    }
                } else {
                    // With no children, each element's value is written, read under the list's
                    // dataName: "a/items[0]/items", then "a/items[1]/items".
                    Object aNodeValue = "";
                    if (!"".equals(aCtx.getParentDataPath(getId()))) {
                    	aNodeValue = aCtx.getValue(aCtx.getParentDataPath(getId())+"/"+super.getDataName()+"["+list_num+"]/"+super.getDataName());
                    }else {
                    	aNodeValue = aCtx.getValue(super.getDataName()+"["+list_num+"]/"+super.getDataName());
                    }
                    // The value goes through formatValue, then formatSize with the encoding
                    // attribute of the definition's node whose id is "root".
                    aCtx.getWrite().append(formatSize(formatValue(aNodeValue),aDefine.queryNode("root").getAttrRow().getString("encoding")));
                }
                // The index advances only on success, so a failure ends the loop at that element.
                if (objRtn.getValue() > 0) {
                    list_num = list_num + 1;
                }
            }
        } catch (Exception e) {
            // Text already appended to the write buffer stays there when an exception turns the
            // result into -1.
            e.printStackTrace();
            logger.info(e);
            objRtn.setValue(-1L,"");
        }
        return objRtn;
    }
}
