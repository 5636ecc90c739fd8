/*
 * Builds a tree of message-format nodes once, when constructed, from the template found at the
 * given path, then formats input rows by walking that tree from the node whose id is "root". The
 * constructor picks node classes by schema. build creates each node by reflection, records it in a
 * map by id and links child ids to their parents. format makes a fresh context per call and hands
 * it, with this define, to the root node; nodes hold only child ids, which queryNode resolves
 * against the shared map.
 */
package com.dallevan.platform.system.msg.msgformat.define;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.core.module.MsgFormatServiceFactory;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtNodeInf;
import com.dallevan.platform.system.utils.RefUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MsgFmtDefine implements MsgFmtDefineInf {
	
	private static Logger logger = Logger.getLogger(MsgFmtDefine.class);
	
	/**
	 * Every built node keyed by its own getId(); a later node with a repeated id replaces the
	 * earlier one.
	 */
	private Map aNodeMaps = new HashMap();
	
	private String aCtxUrl = null;
	
	/**
	 * Maps a row's node_class value to the class name used to create that node.
	 */
	private Map aNodeUrlMap = new HashMap();
	
	private String path = "";
	
	/**
	 * Reads path, context_url and schema from the input row; the schema chosen here decides which
	 * node classes build can create.
	 */
	public MsgFmtDefine(DataRow aIn) throws Exception{
		
		String aPath = aIn.getString("path");
		
		this.setPath(aPath);
		
		this.aCtxUrl = aIn.getString("context_url");
		
		this.aNodeUrlMap = MsgFormatServiceFactory.getNodeUrlMap(aIn.getString("schema"));
		
		// With a null root row no node is built, so format later skips the tree walk.
		DataRow aRootRow = MsgFormatServiceFactory.getRootNodeRow(aPath);
		
		// A template that cannot be read gives an empty row. Like any node that cannot be built,
		// it makes build throw, so no empty or partial tree is kept.
		if(aRootRow!=null){
			this.build(aRootRow);
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Any failure, from creating the context or from a node, is caught and turned into a result
	 * with value -1; no exception leaves this method.
	 */
	public CMReturn format(DataRow aIn, StringBuffer aWrite) {
		
		CMReturn objRtn = new CMReturn(1);
		
		try{
			
			if(objRtn.getValue()>0){
				// The context class named by context_url must take (DataRow, StringBuffer); a new
				// context is made on each call, so no formatting state carries over between calls.
				Class[] argsClass = new Class[]{Class.forName("com.dallevan.platform.system.base.DataRow"),StringBuffer.class};
				Object[] args = new Object[]{aIn,aWrite};
				MsgFmtContextInf aCtx = (MsgFmtContextInf)RefUtils.newInstance(this.aCtxUrl,argsClass, args);
				
				// An empty map means no tree was built and formatting is skipped. Only the node
				// with id "root" starts the walk; if no node has that id, aNode is null, the call
				// below throws and the catch gives -1.
				if(this.aNodeMaps!=null&&this.aNodeMaps.size()>0){
					MsgFmtNodeInf aNode = (MsgFmtNodeInf)this.aNodeMaps.get("root");
					objRtn = this.formatNode(aCtx,aNode);
				}
				
				if(objRtn.getValue()>0){
					aWrite = aCtx.getWrite();
				}
			}
			
		}catch(ClassNotFoundException e){
			e.printStackTrace();
			logger.info(e);
			objRtn.setValue(-1,"");
		}catch(Exception e){
			e.printStackTrace();
			logger.info(e);
			objRtn.setValue(-1,"");
		}
		
		return objRtn;
		
	}
	
	/**
	 * Returns the root node's own result as it is.
	 */
	private CMReturn formatNode(MsgFmtContextInf aCtx,MsgFmtNodeInf aNode){
		
		CMReturn objRtn = new CMReturn(1);
		
		if(objRtn.getValue()>0){
			objRtn = aNode.format(this,aCtx,new CMData().put("list_num", 0));//传参数控制节点循环变量
		}
		
		return objRtn;
	}
	
	/**
	 * Returns null for an id that was never built.
	 */
	public MsgFmtNodeInf queryNode(String aId){
		
		return (MsgFmtNodeInf)this.aNodeMaps.get(aId);
		
	}
	
	/**
	 * Depth-first: a node is created and registered before its children, each child is built
	 * fully, then its id is added to the parent in list order. For a root with children A and B,
	 * where A has child C, nodes enter the map as root, A, C, B, and root receives A then B.
	 */
	private String build(DataRow aIn) throws Exception{
		
		String aNodeId = "";
		
		try{
			
			String nodeClass = aIn.getString("node_class");
			
			Class[] argsClass = new Class[]{Map.class};
			
			Object[] args = new Object[]{(Map)aIn.get("node_attr_map")};
			
			// Concatenating with "" turns a missing mapping into the text "null" instead of a null
			// reference, and that text reaches newInstance.
			String node_url = this.aNodeUrlMap.get(nodeClass)+"";
			
			MsgFmtNodeInf aNodeClass = (MsgFmtNodeInf)RefUtils.newInstance(node_url,argsClass, args);
			
			// The map key comes from the node itself, built from node_attr_map, not from the row.
			aNodeId = aNodeClass.getId();
			
			this.aNodeMaps.put(aNodeId,aNodeClass);
			
			// Children come from the row's node_object value; a null or empty list leaves this
			// node a leaf.
			DataList aNodeList = MsgFormatServiceFactory.getChildrenNode(aIn.get("node_object"));
			
			if((aNodeList!=null&&aNodeList.size()>0)){
				for(int i=0;i<aNodeList.size();i++){
					// Recursion depth equals tree depth; a failure in any child passes up through
					// every ancestor's catch.
					String aChildNodeId = this.build(aNodeList.get(i));
					
					((MsgFmtNodeInf)this.aNodeMaps.get(aNodeId)).addChild(aChildNodeId);
					
				}
				return aNodeId;
			}
			
		}catch(Exception e){
			// The failure is thrown on, so no node keeps an empty child id.
			e.printStackTrace();
			logger.info(e);
			throw e;
		}
		
		return aNodeId;
		
	}

	
}
