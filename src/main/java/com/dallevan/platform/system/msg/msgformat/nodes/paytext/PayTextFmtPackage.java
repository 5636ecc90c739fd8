/*
 * Root node of the template, whose id is set to "root" so the other nodes can query it for the
 * Separator attribute. Its initAttrs maps rootTagName to the data name and puts every other key
 * into a new attribute row.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.paytext;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.DataRow;

import java.util.Iterator;
import java.util.Map;

public class PayTextFmtPackage extends PayTextFmtNode{
	
	

	public PayTextFmtPackage(Map attrs) {
		super(attrs);
		// The super constructor already dispatched to this override, so this call builds the
		// attribute row a second time.
		this.initAttrs( attrs );
		
		super.setId( "root" );
	}
	private String encoding="";

	public void initAttrs( Map attrs ){
		DataRow attrRow=new CMData();
		Iterator iter = attrs.keySet().iterator();
    	while( iter.hasNext() ){
    		String strAttr=(String)iter.next();
    		if( "rootTagName".equalsIgnoreCase( strAttr ) ){
    			this.setDataName( attrs.get( strAttr )+"" );
    		}else{
    			attrRow.put(strAttr, attrs.get( strAttr )+"" );
    		}
    	}
    	super.setAttrRow( attrRow );
	}
	
}
