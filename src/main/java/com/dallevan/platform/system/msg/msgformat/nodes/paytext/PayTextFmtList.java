/*
 * Writes a repeated section of a text message from a DataList in the format context. format splits
 * dataPath into a parent path, stored in the context under this node's id, and a dataName. Then,
 * for each list row, it points every child node's parent path at dataName[row] and calls the
 * child's format with the row index and row count. Without child nodes, each row's value is
 * written directly, and endStr follows the rows.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.paytext;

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
 * <p>Title: 报文组装_报文节点list定义</p>
 * <p>Description: 报文组装_报文节点 list 定义</p>
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class PayTextFmtList extends PayTextFmtNode {
	
	private static Logger logger = Logger.getLogger(PayTextFmtList.class);
	
	/** 标识一个List ，附在List记录的最后一行之后 */
	private String endStr = "";
	
	public PayTextFmtList(Map attrs) {
		super(attrs);
		// An empty or null endStr appends nothing after the list.
		this.endStr = super.getAttrRow().getString("endStr");
	}
	
	/**
	 * 生成列表数据报文
	 */
	@Override
	public CMReturn format(MsgFmtDefineInf aDefine, MsgFmtContextInf aCtx, DataRow aExtend) {
		boolean body_flag = false;
		CMReturn objRtn = new CMReturn(1);
		// body数据查找开始的标识量
		try {
			long list_num = 0;
			long format_num = 0;
			// With an empty dataPath or "." the parent path and dataName already set are used as
			// they are.
			if(objRtn.getValue()>0 && (!"".equals(getDataPath()) && !".".equals(getDataPath()))){
				// Each leading dot drops one trailing segment from parent+"/". For example, with
				// parent "a/b" and dataPath "../x", the parent path becomes "a" and dataName
				// becomes "x".
				if(getDataPath().indexOf(".")==0){
					String strDataPath = getDataPath();
					String strParentDataPath = aCtx.getParentDataPath(getId())+"/";
					while(strDataPath.indexOf(".")==0){
						strDataPath = strDataPath.substring(1);
						strParentDataPath = strParentDataPath.substring(0,strParentDataPath.lastIndexOf("/"));
					}
					aCtx.setParentDataPath(getId(), strParentDataPath.substring(0));
					// The rest still starts with "/", which this drops.
					setDataName(strDataPath.substring(1));
				}else if (getDataPath().indexOf("/")>-1){
					aCtx.setParentDataPath(getId(), getDataPath().substring(0, getDataPath().lastIndexOf("/")));
					setDataName(getDataPath().substring(getDataPath().lastIndexOf("/")+1));
				}else{
					setDataName(getDataPath());
				}
			}
			// 判断格式化次数
			if (objRtn.getValue()>0){
				Object aDetail = null;
				aDetail = aCtx.get(aCtx.getParentDataPath(getId())+"/"+super.getDataName());
				// A missing, non-list or empty value writes no rows, though endStr is still
				// appended below.
				if (aDetail != null && aDetail instanceof DataList && ((DataList)aDetail).size() > 0){
					body_flag = true;
					format_num = ((DataList)aDetail).size();
				}
			}
			while(objRtn.getValue()>0 && body_flag && list_num < format_num) {
				if(super.getChildArr() !=null && super.getChildArr().size() > 0){
					int i = 0;
					MsgFmtNodeInf aChildNode = null;
					while (objRtn.getValue() > 0 && i < super.getChildArr().size()){
						aChildNode = aDefine.queryNode(super.getChildArr().get(i)+"");
						if(!"".equals((aCtx.getParentDataPath(getId())))){
							// For example, parent "a", dataName "n" and row 1 give "a/n[1]"; an
							// empty parent gives "n[1]".
							aCtx.setParentDataPath(aChildNode.getId(), 
									aCtx.getParentDataPath(getId())+"/"+super.getDataName()+"["+list_num+"]");
						}else{
							aCtx.setParentDataPath(aChildNode.getId(), 
									super.getDataName()+"["+list_num+"]");
						}
						// PayTextFmtListEndNode reads these two values to find the last row.
						objRtn = aChildNode.format(aDefine, aCtx, 
								new CMData().put("List_Num", list_num)
								.put("Format_Num", format_num));
						i++;
					}
				}else{
					// A list with no child nodes writes each row's value under its own dataName,
					// e.g. "a/n[0]/n", then "a/n[1]/n".
					Object aNodeValue = "";
					if(!"".equals(aCtx.getParentDataPath(getId()))){
						aNodeValue = aCtx.getValue(aCtx.getParentDataPath(getId())+"/"+super.getDataName()+"["+list_num+"]/"+super.getDataName());
					}else{
						aNodeValue = aCtx.getValue(super.getDataName()+"["+list_num+"]/"+super.getDataName());
					}
					// The root Separator is added only after existing text that does not end in a
					// newline, so a line never starts with one.
					if(!"".equals(aCtx.getWrite().toString()) 
							&& !"\n".equals(aCtx.getWrite().substring(aCtx.getWrite().length()-1))){
						aCtx.getWrite().append(aDefine.queryNode("root").getAttrRow().getString("Separator"));
					}
					aCtx.getWrite().append(formatValue(aNodeValue));
				}
				// A child result of 0 or less ends both loops without advancing, and that result
				// is returned.
				if (objRtn.getValue() > 0)
					list_num = list_num + 1;
			}	
			// 附加、标识一个List
			if(endStr != null && !"".equals(endStr)){
				if(!"".equals(aCtx.getWrite().toString()) 
						&& !"\n".equals(aCtx.getWrite().substring(aCtx.getWrite().length()-1))){
					aCtx.getWrite().append(aDefine.queryNode("root").getAttrRow().getString("Separator"));
				}
				aCtx.getWrite().append(endStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
			// Any exception, such as more leading dots than path segments, returns -1; text
			// already written is kept.
			objRtn.setValue(-1, "");
		}
		return objRtn;
	}

}
