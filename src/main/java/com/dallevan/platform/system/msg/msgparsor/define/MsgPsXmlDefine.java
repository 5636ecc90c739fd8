/*
 * Builds a tree of parser nodes from configuration rows and runs a text buffer through it. The
 * constructor reads the path, context class name and schema, loads the schema's map from node
 * class to implementation class name, then builds the tree recursively from the root row. parsor
 * creates a context object reflectively and hands it to the node registered as "root", which can
 * reach other nodes by id through queryNode.
 */
package com.dallevan.platform.system.msg.msgparsor.define;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.core.module.MsgFormatServiceFactory;
import com.dallevan.platform.system.msg.msgparsor.core.module.MsgParsorServiceFactory;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsNodeInf;
import com.dallevan.platform.system.utils.RefUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MsgPsXmlDefine implements MsgPsDefineInf {

	private static Logger logger = Logger.getLogger(MsgPsXmlDefine.class);

	/**
	 * Holds every built node, keyed by its own getId(); a later node with the same id replaces the
	 * earlier one.
	 */
	private Map aNodeMaps = new HashMap();

	private String aCtxUrl = null;

	private Map aNodeUrlMap = new HashMap();
	
	private String path = "";
	

	public MsgPsXmlDefine(DataRow aIn) throws Exception {
		String aPath = aIn.getString("path");
		this.setPath(aPath);
		this.aCtxUrl = aIn.getString("context_url");
		this.aNodeUrlMap = MsgParsorServiceFactory.getNodeUrlMap(aIn
				.getString("schema"));
		DataRow aRootRow = MsgParsorServiceFactory.getRootNodeRow(aPath);
		if (aRootRow != null) {
			build(aRootRow);
		}
	}
	

	public String getPath() {
		return path;
	}

	

	public void setPath(String path) {
		this.path = path;
	}


	public CMReturn parsor(StringBuffer aIn, DataRow aRead) {
		CMReturn objRtn = new CMReturn(1L);
		try {
			if (aNodeMaps == null || aNodeMaps.size() <= 0) {
				objRtn.setValue(-1L, "");
			}
			if (objRtn.getValue() > 0) {
				// The tree needs a node whose id is "root"; without one aNode is null, the
				// dereference below throws, and the generic catch returns -1.
				MsgPsNodeInf aNode = (MsgPsNodeInf) aNodeMaps.get("root");
				Class aTypes[] = { java.lang.StringBuffer.class,
						Class.forName("com.dallevan.platform.system.base.DataRow"),
						String.class };
				// The class named by context_url must have a (StringBuffer, DataRow, String)
				// constructor; the root's encoding attribute fills the third argument.
				Object aArgs[] = { aIn, aRead, aNode.getAttrRow().getString("encoding") };
				MsgPsContextInf aCtx = (MsgPsContextInf) RefUtils.newInstance(
						aCtxUrl, aTypes, aArgs);
				objRtn = this.parsorNode(aCtx, aNode);
				if (objRtn.getValue() > 0) {
					aRead = aCtx.getRead();
				}
			}
		} catch(ClassNotFoundException e){
			e.printStackTrace();
			logger.info(e);
			objRtn.setValue(-1L, "");
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
			objRtn.setValue(-1L, "");
		}
		return objRtn;
	}
	

	private CMReturn parsorNode(MsgPsContextInf aCtx, MsgPsNodeInf aNode) {
		CMReturn objRtn = new CMReturn(1L);
		if (objRtn.getValue() > 0) {
			// Passing this define lets the node resolve child ids through queryNode, and list_num
			// starts at 0 for the root.
			objRtn = aNode.parsor(this, aCtx, new CMData().put("list_num", 0));
		}
		return objRtn;
	}

	public MsgPsNodeInf queryNode(String aId) {
		return (MsgPsNodeInf) aNodeMaps.get(aId);
	}

	/**
	 * Builds depth-first: a node is registered before its children, and each child id is appended
	 * only after that child's subtree is built. For example, root with children a and b yields the
	 * order root, a's subtree, then b, and root's child list is a, b.
	 */
	private String build(DataRow aIn) throws Exception {
		String aNodeId = "";
		try {
			String nodeClass = aIn.getString("node_class");
			Class aTypes[] = { java.util.Map.class };
			Object aArgs[] = { (Map) aIn.get("node_attr_map") };
			String node_url = aNodeUrlMap.get(nodeClass) + "";
			MsgPsNodeInf aNodeClass = (MsgPsNodeInf) RefUtils.newInstance(node_url,aTypes,aArgs);
			aNodeId = aNodeClass.getId();
			aNodeMaps.put(aNodeId, aNodeClass);
			DataList aNodeList = MsgFormatServiceFactory.getChildrenNode(aIn.get("node_object"));
			if (aNodeList != null && aNodeList.size() > 0) {
				for (int i = 0; i < aNodeList.size(); i++) {
					String aChildNodeId = build(aNodeList.get(i));
					((MsgPsNodeInf) aNodeMaps.get(aNodeId)).addChild(aChildNodeId);
				}
				return aNodeId;
			}
		} catch (Exception e) {
			// The failure is thrown on, so no node keeps an empty child id.
			e.printStackTrace();
			logger.info(e);
			throw e;
		}
		return aNodeId;
	}

}
