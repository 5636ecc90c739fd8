/*
 * Formats a row node like TxtFmtNode, except that in normal mode it first probes the context for
 * its own data and writes nothing when that data is missing. Rows with flag "1" are written
 * whatever the data, as in TxtFmtNode.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.mt101;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtNodeInf;

import java.util.Map;

import org.apache.log4j.Logger;

public class TxtFmtRow extends TxtFmtNode {
	private static Logger logger = Logger.getLogger(TxtFmtRow.class);
	public TxtFmtRow(Map attrs) {
		super(attrs);
	}
	/**
	 * Returns 1 when the row is skipped for lack of data, so a parent's child loop goes on to its
	 * next child.
	 */
	public CMReturn format(MsgFmtDefineInf aDefine, MsgFmtContextInf aCtx, DataRow aExtend){
		boolean body_flag = false;
		CMReturn objRtn = new CMReturn(1L);
		try {
			// dataPath is resolved as in TxtFmtNode: leading dots climb from parentPath + "/",
			// a "/" path is absolute, and a bare name keeps the parent path.
			if ((objRtn.getValue() > 0) && (!("".equals(getDataPath()))) && (!(".".equals(getDataPath())))) {
				if (getDataPath().indexOf(".") == 0) {
					String strDataPath = getDataPath();
					String strParentDataPath =  aCtx.getParentDataPath(getId()) + "/";
					while (strDataPath.indexOf(".") == 0) {
						strParentDataPath = strParentDataPath.substring(0, strParentDataPath.lastIndexOf("/"));
						strDataPath = strDataPath.substring(1);
					}

					aCtx.setParentDataPath(getId(), strParentDataPath.substring(0));
					setDataName(strDataPath.substring(1));
				} else if (getDataPath().indexOf("/") > -1) {
					aCtx.setParentDataPath(getId(), getDataPath().substring(0, getDataPath().lastIndexOf("/")));
					setDataName(getDataPath().substring(getDataPath().lastIndexOf("/") + 1));
				} else {
					setDataName(getDataPath());
				}
			}

			if ((objRtn.getValue() > 0) && ("1".equals(getUnDataFlag()))) {
				if ((getChildArr() == null) || (getChildArr().size() <= 0))
				{
					Object aNodeValue = null;
					if (!("".equals(getFixValue())))
					{
						aNodeValue = getFixValue();
					}
					else if (!("".equals(getDefaultValue())))
					{
						aNodeValue = getDefaultValue();
					}

					aCtx.getWrite().append(formatSize(formatValue(aNodeValue), aDefine.queryNode("root").getAttrRow().getString("encoding")));
				}
				else
				{
					int i = 0;
					while ((objRtn.getValue() > 0) && (i < getChildArr().size())) {
						MsgFmtNodeInf aChildNode = aDefine.queryNode(getChildArr().get(i)+"");
						// Flag-"1" rows pass their own parent path to their children unchanged.
						aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(getId()) + "");
						objRtn = aChildNode.format(aDefine, aCtx, new CMData());
						i++;
					}
				}

			}
			else if (objRtn.getValue() > 0) {
				// The probe key always joins the parent path and dataName with "/" and uses
				// aCtx.get, not getValue. A null result leaves body_flag false and ends format
				// with no output.
				Object aDetail = aCtx.get(aCtx.getParentDataPath(getId()) + "/" + super.getDataName());
				if(aDetail != null) body_flag = true;
				if ((objRtn.getValue() > 0)&&(body_flag)) {
					if ((super.getChildArr() == null) || (super.getChildArr().size() <= 0))
					{
						Object aNodeValue = null;
						if (!("".equals(getFixValue())))
							aNodeValue = getFixValue();
						else if (!("".equals(aCtx.getParentDataPath(getId()))))
							aNodeValue = aCtx.getValue(aCtx.getParentDataPath(getId()) + "/" + super.getDataName());
						else
							aNodeValue = aCtx.getValue(super.getDataName());

						// defaultValue is used only when the lookup returns null, never when
						// fixValue is set.
						if ((aNodeValue == null) && (!("".equals(getDefaultValue()))))
						{
							aNodeValue = getDefaultValue();
						}

						aCtx.getWrite().append(formatSize(formatValue(aNodeValue), aDefine.queryNode("root").getAttrRow().getString("encoding")));
					}
					else{
						int i = 0;
						while ((objRtn.getValue() > 0) && (i < super.getChildArr().size())) {
							MsgFmtNodeInf aChildNode = aDefine.queryNode(super.getChildArr().get(i)+"");
							// Children of a present row get parentPath/dataName as their parent
							// path, or dataName alone when the row's parent path is empty.
							if (!("".equals(aCtx.getParentDataPath(getId()))))
								aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(getId()) + "/" + super.getDataName());
							else
								aCtx.setParentDataPath(aChildNode.getId(), super.getDataName());

							objRtn = aChildNode.format(aDefine, aCtx, new CMData());
							i++;
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
			// Any exception, such as a non-numeric size, sets -1, and that value stops the calling
			// node's child loop.
			objRtn.setValue(-1L, "");
		}
		return objRtn;
	}

}
