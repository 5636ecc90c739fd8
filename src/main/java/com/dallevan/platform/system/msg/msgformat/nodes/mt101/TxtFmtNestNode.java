/*
 * Formats a nested sub-message into the current output. It reads a DataRow from the context at
 * parent/dataName and resolves a format type and up to three key/value pairs from its attributes,
 * each either a context path or a literal. It then passes the row and those pairs to the MsgFormat
 * bean obtained from MsgFactor and appends the resulting text. The constructor's initAttrs moves
 * the recognised attributes into fields, and those fields are resolved again on each format call.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.mt101;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgFactor;
import com.dallevan.platform.system.msg.msgformat.MsgFormat;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;

import java.util.Iterator;
import java.util.Map;

/**
 * <pre>
 * 域
 * </pre>
 */
public class TxtFmtNestNode extends TxtFmtNode {
	/**
	 * Raw attribute strings. Each is resolved on every call by getNestValue4Path, either as a
	 * context path or as a literal.
	 */
	private String nestType = "";
	/**
	 * There are up to three key settings, each paired with the value field of the same suffix, to
	 * build the extend row handed to MsgFormat.
	 */
	private String nestExtendKeyAttr = "";
	private String nestExtendKeyValue = "";
	
	private String nestExtendKeyAttr2 = "";
	private String nestExtendKeyValue2 = "";
	
	private String nestExtendKeyAttr3 = "";
	private String nestExtendKeyValue3 = "";
	
    public String getNestType() {
		return nestType;
	}

	public void setNestType(String nestType) {
		this.nestType = nestType;
	}

	public String getNestExtendKeyAttr() {
		return nestExtendKeyAttr;
	}

	public void setNestExtendKeyAttr(String nestExtendKeyAttr) {
		this.nestExtendKeyAttr = nestExtendKeyAttr;
	}

	public String getNestExtendKeyValue() {
		return nestExtendKeyValue;
	}

	public void setNestExtendKeyValue(String nestExtendKeyValue) {
		this.nestExtendKeyValue = nestExtendKeyValue;
	}
	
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
	 * initAttrs runs after the superclass constructor, so its attribute row replaces any row set
	 * there.
	 */
	public TxtFmtNestNode(Map attrs) {
        super(attrs);
        initAttrs(attrs);
    }
    
    /**
     * Attribute names match case-insensitively. Recognised names go to fields and the rest form a
     * new attribute row. Values are joined with "" into strings, so a null value becomes
     * "null".
     */
    public void initAttrs(Map attrs) {
        // Holds only the attributes not matched below, so dataName and the nest settings are
        // absent from getAttrRow afterwards.
        DataRow attrRow = new CMData();
        for (Iterator iter = attrs.keySet().iterator();iter.hasNext();) {
            String strAttr = (String)iter.next();
            if ("dataName" .equalsIgnoreCase(strAttr)) {
                setDataName("" + attrs.get(strAttr));
            } else if ("nestType" .equalsIgnoreCase(strAttr)) {
                setNestType("" + attrs.get(strAttr));
            } else if ("nestExtendKeyAttr" .equalsIgnoreCase(strAttr)) {
                setNestExtendKeyAttr("" + attrs.get(strAttr));
            } else if ("nestExtendKeyValue" .equalsIgnoreCase(strAttr)) {
                setNestExtendKeyValue("" + attrs.get(strAttr));
            } else if ("nestExtendKeyAttr2" .equalsIgnoreCase(strAttr)) {
                setNestExtendKeyAttr2("" + attrs.get(strAttr));
            } else if ("nestExtendKeyValue2" .equalsIgnoreCase(strAttr)) {
                setNestExtendKeyValue2("" + attrs.get(strAttr));
            } else if ("nestExtendKeyAttr3" .equalsIgnoreCase(strAttr)) {
                setNestExtendKeyAttr3("" + attrs.get(strAttr));
            } else if ("nestExtendKeyValue3" .equalsIgnoreCase(strAttr)) {
                setNestExtendKeyValue3("" + attrs.get(strAttr));
            } else {
                attrRow.put(strAttr, "" + attrs.get(strAttr));
            }
        }
        super.setAttrRow(attrRow);
    }
    
    public CMReturn format(MsgFmtDefineInf aDefine, final MsgFmtContextInf aCtx, DataRow aExtend) {
        CMReturn objRtn = new CMReturn(1);
        try {
            if (objRtn.getValue() > 0) {
                // This method does no data path normalisation; dataName is used as given. A null
                // lookup writes nothing and returns 1.
                Object oData = aCtx.get(aCtx.getParentDataPath(getId())+"/"+getDataName());
                if(oData != null){
	                String aNestType = getNestValue4Path(getNestType(), aCtx);
	                String aNestExtendKeyAttr = getNestValue4Path(getNestExtendKeyAttr(), aCtx);
	                String aNestExtendKeyAttr2 = getNestValue4Path(getNestExtendKeyAttr2(), aCtx);
	                String aNestExtendKeyAttr3 = getNestValue4Path(getNestExtendKeyAttr3(), aCtx);
	                String aNestExtendKeyValue = getNestValue4Path(getNestExtendKeyValue(), aCtx);
	                String aNestExtendKeyValue2 = getNestValue4Path(getNestExtendKeyValue2(), aCtx);
	                String aNestExtendKeyValue3 = getNestValue4Path(getNestExtendKeyValue3(), aCtx);
	                DataRow aNestExtendRow = new CMData();
	                // A pair is added only when its key setting is non-empty. The test is on the
	                // raw setting, not on the resolved key.
	                if (!"".equals(getNestExtendKeyAttr())) {
		                aNestExtendRow.put(aNestExtendKeyAttr,aNestExtendKeyValue);
	                }
	                if (!"".equals(getNestExtendKeyAttr2())) {
		                aNestExtendRow.put(aNestExtendKeyAttr2,aNestExtendKeyValue2);
	                } 
	                if (!"".equals(getNestExtendKeyAttr3())) {
		                aNestExtendRow.put(aNestExtendKeyAttr3,aNestExtendKeyValue3);
	                }  

	                // The context value must be a DataRow; any other type throws here and is
	                // reported as -1. An empty result appends nothing.
	                String aFmtValue = ((MsgFormat)MsgFactor.getInitBean("MsgFormat")).format( aNestType, (DataRow)oData, aNestExtendRow);
	                if (!"".equals(aFmtValue))
	                	aCtx.getWrite().append(aFmtValue);
                }
            }
        } catch (Exception e) {
            // The append is the last step, so after an exception nothing from this node has been
            // written.
            e.printStackTrace();
            objRtn.setValue(-1L,"");
        }        
        return objRtn;
    }
    
    /**
     * Resolves a setting in three ways. A value containing "/" and not starting with "." is read
     * as an absolute context path. A value starting with "." is relative to this node's parent
     * path. Anything else, including "", is returned as the literal. A null lookup yields "".
     */
    private String getNestValue4Path(String aNestValue, MsgFmtContextInf aCtx){
        Object oValue = null;
		if (!"".equals(aNestValue) && aNestValue.indexOf("/") > -1 && aNestValue.indexOf(".") != 0) { //格式化条件字段如果是相对路径,则按后面的操作方式,否则可用这一对比方式,加快处理速度
            oValue = aCtx.getValue(aNestValue);
        }else if(!"".equals(aNestValue) && aNestValue.indexOf(".") == 0) {//相对路径
        	// Example: with parent "doc/items[0]", "../code" becomes "./code", and the extra dot
        	// strips the parent to "doc", leaving "/code", read as "doc/code". "./code" reads
        	// "doc/items[0]/code".
        	String strDataPath = aNestValue.substring(1);
    		String strParentDataPath = "" + aCtx.getParentDataPath(getId());
    		while (strDataPath.indexOf(".") == 0) {
    			strParentDataPath = strParentDataPath.substring(0, strParentDataPath.lastIndexOf("/"));
    			strDataPath = strDataPath.substring(1);
    		}
    		// No "/" is inserted here, so the remainder must start with one, as "/code" does.
    		oValue = aCtx.getValue(strParentDataPath+strDataPath);
        }else{
        	oValue = aNestValue;
        }        
        return (oValue==null)? "" : "" + oValue;
    	
    }
    
}
