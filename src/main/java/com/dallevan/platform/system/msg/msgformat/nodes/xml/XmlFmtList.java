/*
 * Renders one element per row of a list held in the format context, with start and end tags around
 * each row. format first splits the node's data path into a parent path, which it stores in the
 * context under this node's id, and a data name. It then reads the list at parent/name. Each row
 * is filled either by the child nodes, which receive a parent path indexed by the row number, or,
 * for a leaf, by the row's own value. A non-positive CMReturn stops all later output.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.xml;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtNodeInf;

import java.util.Map;

import org.apache.log4j.Logger;

public class XmlFmtList extends XmlFmtNode {
	private static Logger logger = Logger.getLogger(XmlFmtList.class);
	public XmlFmtList(Map attrs) {
		super(attrs);
	}

	public CMReturn format(MsgFmtDefineInf aDefine, MsgFmtContextInf aCtx, DataRow aExtend) {
		boolean body_flag=false;
		CMReturn objRtn = new CMReturn(1L);		
		try{	
			long format_num=0;
			long list_num=0;
			// An empty path or "." keeps the parent path already in the context and the configured
			// data name.
			if (objRtn.getValue() > 0 && !"".equals(getDataPath()) && !".".equals(getDataPath())) {
				// Each leading dot drops one trailing segment from parentPath + "/". For example,
				// parent "a/b" and path "../items" resolve to parent "a" and name "items". Running
				// out of segments throws, and the method returns -1.
				if (getDataPath().indexOf(".")==0) {//说明使用相对路径
					String strDataPath = getDataPath();
					String strParentDataPath = aCtx.getParentDataPath(getId())+"/";
					while (strDataPath.indexOf(".")==0) {
						strParentDataPath = strParentDataPath.substring(0, strParentDataPath.lastIndexOf("/"));
						strDataPath = strDataPath.substring(1);
					}
					aCtx.setParentDataPath(getId(), strParentDataPath.substring(0));//设定父节点，主要是为了下面计算是否有List时使用
					setDataName(strDataPath.substring(1));//设定当前节点的key
				} else if (getDataPath().indexOf("/")>-1){
					// For "root/items" the parent path becomes "root" and the data name "items".
					aCtx.setParentDataPath(getId(), getDataPath().substring(0, getDataPath().lastIndexOf("/")));
					setDataName(getDataPath().substring(getDataPath().lastIndexOf("/")+1));
				} else {
					// With no slash, only the name changes and the stored parent path is kept.
					setDataName(getDataPath());
				}				
			}
			if(objRtn.getValue() > 0){//判断是否有循环
				Object aDetail = aCtx.get(aCtx.getParentDataPath(getId())+"/"+super.getDataName());			
				// Only a non-empty DataList counts as rows; a missing key, another type or an
				// empty list gives the single empty element below.
				if (aDetail!=null && aDetail instanceof DataList && ((DataList)aDetail).size()>0) {
					format_num = ((DataList)aDetail).size();
					body_flag = true;
				}
			}			
			if (!body_flag) {//没有数据
				if (objRtn.getValue() > 0) {
					objRtn = this.formatStart(aCtx);
				}
				if (objRtn.getValue() > 0) {
					objRtn = this.formatEnd(aCtx);
				}
			}
			while(objRtn.getValue() > 0 && body_flag && list_num < format_num) {//处理相应数据
				if (objRtn.getValue() > 0) {
					objRtn = this.formatStart(aCtx);
				}			
				if (super.getChildArr()!=null && super.getChildArr().size()>0) {//有子节点，需要处理子节点		
					int i = 0;
					MsgFmtNodeInf aChildNode; 
					// The first child returning a non-positive result skips the remaining children
					// and ends the row loop.
					while(objRtn.getValue() > 0 && i<super.getChildArr().size()) {			
						aChildNode = aDefine.queryNode(super.getChildArr().get(i)+"");
						if (!"".equals(aCtx.getParentDataPath(getId()))) {
							// For example, parent "a", name "items" and row 2 give the child
							// "a/items[2]"; with no parent path the child gets just "items[2]".
							aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(getId())+"/"+super.getDataName()+"["+list_num+"]");
						} else {
							aCtx.setParentDataPath(aChildNode.getId(), super.getDataName()+"["+list_num+"]");							
						}
						objRtn = aChildNode.format(aDefine, aCtx, new CMData());
						i++;
					} 
				} else {//无子节点，就处理本身数据
					// Each row's value is read under the list's dataName, e.g. "a/items[2]/items".
					Object aNodeValue = "";
					if (!"".equals(aCtx.getParentDataPath(getId()))) {
						aNodeValue = aCtx.getValue(aCtx.getParentDataPath(getId())+"/"+super.getDataName()+"["+list_num+"]/"+super.getDataName());
					} else {
						aNodeValue = aCtx.getValue(super.getDataName()+"["+list_num+"]/"+super.getDataName());
					}
					aCtx.getWrite().append(super.formatValue(aNodeValue));
				}
				
				if (objRtn.getValue() > 0) {
					objRtn = this.formatEnd(aCtx);
				}
				// The row counter moves on only after a successful end tag.
				if (objRtn.getValue() > 0) {
					list_num++;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.info(e);
			// Text already appended to the writer stays there; only the returned value reports the
			// failure.
			objRtn.setValue(-1L, "");
		}
		return objRtn;
	}
}
