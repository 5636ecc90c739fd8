/*
 * Row node that resolves its dataPath much as XmlPsNode does and treats a no-data node the same
 * way. Otherwise it reads no value of its own: it puts an empty CMData at its data path and then
 * parses each child, extending their paths with its own node and data names.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.xml;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsNodeInf;

import java.util.Map;

public class XmlPsRow extends XmlPsNode {

	public XmlPsRow(Map attrs) {
		super(attrs);
	}

	/**
	 * 当前ROW的取值数据   <SR>
	 */
	@Override
	public CMReturn parsor(MsgPsDefineInf aDefine, MsgPsContextInf aCtx,
			DataRow aExtend) {

		// objRtn starts at 1, so every check passes until a child returns 0 or less.
		CMReturn objRtn = new CMReturn(1L);
		//计算本节点自己的取值路径。
		if ((objRtn.getValue() > 0) && !"".equals(getDataPath())
				&& !".".equals(getDataPath())) {
			if (getDataPath().indexOf(".") != 0) { // 绝对路径，或者根路径
				if (getDataPath().indexOf("/") > -1) { // XX/XX/XX

					aCtx.setParentNodePath(this.getId(), getDataPath()
							.substring(0,
									getDataPath().lastIndexOf("/"))); // 当前节点应该放置的位置上层路径。
					setNodeName((getDataPath().substring(getDataPath()
							.lastIndexOf("/") + 1))); // 节点名称

				} else {
					setNodeName((getDataPath())); // 节点名称 
				}

			} else {

				// Unlike XmlPsNode, a ".(x)" path here only drops the leading dot, giving name
				// "(x)", and leaves the parent node path as the parent set it.
				if (getDataPath().indexOf("/") < 0
						&& getDataPath().indexOf("(") > -1
						&& getDataPath().indexOf(")") == getDataPath().length() - 1) {
					setNodeName(getDataPath().substring(1)); // 节点名称
				} else {// .开头
					String strDataPath = getDataPath(); // ..../xxx/xxxx
					String strParentNodePath = aCtx.getParentNodePath(getId())
							+ "/" + getDataName(); // 最好这个路径是上一节点的。
					while (strDataPath.indexOf(".") == 0) {
						strDataPath = strDataPath.substring(1);
						strParentNodePath = strParentNodePath.substring(0,
								strParentNodePath.lastIndexOf("/"));
					}
					aCtx.setParentNodePath(getId(), strParentNodePath
							.substring(0)); // 当前节点应该放置的位置上层路径。
					setNodeName(strDataPath.substring(1)); // 节点名称

				}

			}
		}

		if ((objRtn.getValue() > 0) && "1".equals(this.getUnDataFlag())) { //无数据节点

			if (this.getChildArr() != null && this.getChildArr().size() > 0) {
				int i = 0;
				MsgPsNodeInf aChildNode;
				while (objRtn.getValue() > 0 && i < this.getChildArr().size()) { //取值

					aChildNode = aDefine
							.queryNode("" + this.getChildArr().get(i));

					aCtx.setParentNodePath(aChildNode.getId(), ""
							+ aCtx.getParentNodePath(getId()) + "/" + super.getNodeName());
					aCtx.setParentDataPath(aChildNode.getId(), ""
							+ aCtx.getParentDataPath(getId()));

					objRtn = aChildNode.parsor(aDefine, aCtx, new CMData()); //解析子节点
					i++;
				}
			} else {
				Object oValue = null;
				if (!"".equals(getFixValue())) {
					oValue = getFixValue();
				} else {
					if (!"".equals(getDefaultValue())) {
						oValue = getDefaultValue();
					}
				}
				if (oValue != null) {
					if (!"".equals(aCtx.getParentNodePath(getId()))) { //当前节点应该放置的位置上层路径。
						aCtx.put(aCtx.getParentDataPath(getId()) + "/"
								+ this.getDataName(), parsorValue(oValue));
					} else { //当前节点应该放置的位置上层路径。
						aCtx.put(this.getDataName(), parsorValue(oValue));
					}
				}
			}

		} else {
			if (objRtn.getValue() > 0) {
                   //创建本节点到数据树中
				if (!"".equals(aCtx.getParentNodePath(getId()))) {
					// The empty row is put before any child is parsed. It stays even when there
					// are no children or a child returns 0 or less.
					aCtx.put(aCtx.getParentDataPath(this.getId())
							+ "/" + super.getDataName(), new CMData());
				} else {
					aCtx.put(super.getDataName(), new CMData());
				}
				//创建子节点到数据树中
				int i = 0;
				MsgPsNodeInf aChildNode;
				// The null and size checks sit in the loop condition, so a row without children
				// ends right after putting its empty CMData.
				while (objRtn.getValue() > 0 && super.getChildArr() != null
						&& i < super.getChildArr().size()) {
					aChildNode = aDefine.queryNode(""
							+ super.getChildArr().get(i));

					if (!"".equals(aCtx.getParentNodePath(getId()))) { // 当前节点应该放置的位置上层路径组合。

						aCtx.setParentNodePath(aChildNode.getId(), aCtx
								.getParentNodePath(this.getId())
								+ "/"
								+ super.getNodeName());
						aCtx.setParentDataPath(aChildNode.getId(), aCtx
								.getParentDataPath(this.getId())
								+ "/"
								+ super.getDataName());
					} else {
						// At the top level the child paths start from this row's names alone, with
						// no "/" join.
						aCtx.setParentNodePath(aChildNode.getId(), super
								.getNodeName());
						aCtx.setParentDataPath(aChildNode.getId(), super
								.getDataName());

					}
					// The loop stops at the first child whose result is 0 or less, and that result
					// is returned.
					objRtn = aChildNode.parsor(aDefine, aCtx, new CMData()); //解析子节点
					i++;
				}
			}
		}
		return objRtn;
	}
	
}
