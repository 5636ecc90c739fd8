/*
 * Splits a separated text message into an array of field strings in the constructor, then serves
 * them in order through a shared index, readSize. getValue returns the next field and advances.
 * get can peek at the current field, skip ahead or jump to an absolute field, and for any other
 * path reads the DataRow result tree instead. put writes into that same row by slash path, and two
 * maps keep parent paths per id. Every read depends on the index, so the order of calls decides
 * which field each one gets.
 */
package com.dallevan.platform.system.msg.msgparsor.context;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MsgPsPayTextContext implements MsgPsContextInf{
	private static Logger logger = Logger.getLogger(MsgPsPayTextContext.class);
	private StringBuffer in = null; 
	private String[] strArr = null;
	private DataRow read = null;
	private int readSize = 0;
	private Map parentDataPathMap = new HashMap();
	private Map parentNodePathMap = new HashMap();
	
	/**
	 * Before splitting, carriage returns are removed, leading newlines stripped and runs of
	 * newlines collapsed to one, so blank lines produce no empty fields.
	 */
	public MsgPsPayTextContext(StringBuffer in, DataRow read, String separator){
		try {
			this.read = read;	
			this.in = new StringBuffer(in.toString().replaceAll("\r", ""));
			while(this.in.toString().indexOf("\n")==0){
				this.in = new StringBuffer(this.in.toString().replaceFirst("\n", ""));
			}
			while(this.in.toString().indexOf("\n\n")>-1){
				this.in = new StringBuffer(this.in.toString().replaceAll("\n\n", "\n"));
			}
			if(this.in==null||"".equals(this.in))return;
			int fromIndex = 0;
			int sepIndex = this.in.indexOf(separator, fromIndex)==-1?this.in.length():this.in.indexOf(separator, fromIndex);
			// The array is sized by treating both the separator and every newline as boundaries.
			// The separator sits inside a regex character class, so each of its characters counts
			// as a boundary. Example with "|" and "a|b\nc|[d]": four slots.
			this.strArr = new String[this.in.toString().replaceAll("\n", separator).split("["+separator+"]").length];	        
	        int i = 0;
	        String inSplit =  this.in.toString().substring(fromIndex,sepIndex);
	        // A piece between separators fills one slot, brackets removed, when wrapped in [ ];
	        // otherwise each of its lines fills a slot. For "a|b\nc|[d]" that gives "a", "b", "c",
	        // "d". Once the text is used up the piece is "", so any remaining slots get empty
	        // strings.
	        while(i<this.strArr.length){
	        	if(inSplit.indexOf("[")==0&&inSplit.lastIndexOf("]")==(inSplit.length()-1)){
	        		this.strArr[i] = inSplit.substring(1,(inSplit.length()-1));
	        		i++;
	        	}else if(inSplit.indexOf("\n")>-1){
	        		String[] splitAttr = inSplit.split("\n");
	        		for(int j=0;splitAttr!=null&&j<splitAttr.length;j++){
	        			this.strArr[i] = splitAttr[j];
	        			i++;
	        		}
	        	}else{
	        		this.strArr[i] = inSplit;
	        		i++;
	        	}
	        	if(sepIndex==this.in.length()){
	        		fromIndex = sepIndex;
	        	}else{
	        		// Steps one character past the separator, so the walk assumes a
	        		// single-character separator.
	        		fromIndex = sepIndex+1;
	        		sepIndex = this.in.indexOf(separator, fromIndex)==-1?this.in.length():this.in.indexOf(separator, fromIndex);
	        	}
	        	inSplit =  this.in.toString().substring(fromIndex,sepIndex);
	        }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Path forms: "+n" skips n fields, returns the one at the new position and advances past it;
	 * "-n" jumps to field n and returns it without advancing; "" returns the current field without
	 * advancing. Any other path is a slash path into the DataRow result. Example: with the index
	 * at 1, "+2" returns field 3 and leaves the index at 4, while "-0" returns field 0 and leaves
	 * it at 0. Past the last field the result is "". A path containing "+" or "-" anywhere is
	 * taken as a cursor move.
	 */
	public Object get(String path) {
		Object value = "";
	    try {
	    	if(path.indexOf("+")>-1){
	    		this.readSize +=Long.parseLong(path.substring(1));
	    		if(this.readSize<this.strArr.length){
	    			value = this.strArr[this.readSize];
	    		}else{
	    			value = "";
	    		}
	    		this.readSize++;
	    	}else if(path.indexOf("-")>-1){
	    		this.readSize =Integer.parseInt(path.substring(1));
	    		if(this.readSize<this.strArr.length){
	    			value = this.strArr[this.readSize];
	    		}else{
	    			value = "";
	    		}
	    	}else if(!"".equals(path)){
	    		DataRow currentRow = this.read;
	    		String[] strAttr = path.split("/");
	    		if (strAttr.length > 0) {
	    		     for (int i = 1; (currentRow != null) && (i < strAttr.length); i++) {
	    		       if ((strAttr.length > 1) && (i < (strAttr.length - 1))) {
	    		         if ((strAttr[i].indexOf("[") > -1) && (strAttr[i].indexOf("]") > -1)) {
	    		           int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")));
	    		           String list_key = strAttr[i].substring(0, strAttr[i].indexOf("["));
	    		           currentRow = ((DataList)currentRow.get(list_key)).get(list_num);
	    		         }
	    		         else {
	    		           currentRow = (DataRow)currentRow.get(strAttr[i]);
	    		         }
	    		       } else {
	    		         value = currentRow.get(strAttr[i]);
	    		       }
	    		     }
	    		} else {
	    		     value = currentRow.get(strAttr[0]);
	    		}
	    	}else{
	    		if(this.readSize<this.strArr.length){
	    			value = this.strArr[this.readSize];
	    		}else{
	    			value = "";
	    		}
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	logger.info(e);
	    }
	    
		return value;
	}
	
	
	/**
	 * Returns the current field and advances the index. Once all fields are used it returns its
	 * argument, which here is a fallback value and not a path.
	 */
	public Object getValue(String defaultValue) {
		Object value = "";
		try{
			if(this.readSize<this.strArr.length){
				value = this.strArr[this.readSize];
				this.readSize++;
			}else{
				value = defaultValue;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	
	public DataRow getRead(){
		return read;
	}
	
	/**
	 * Same write rules as the other contexts: intermediate segments must exist, "name[0]" builds a
	 * new CMDataList, and higher indexes append.
	 */
	public void put(String key, Object value) {
		DataRow currentRow = read;
		String[] strAttr = key.split("/");
		if (strAttr.length > 0) {
			for (int i = 1; i < strAttr.length; i++) {
				if ((strAttr.length > 1) && (i < (strAttr.length - 1))) {
					if ((strAttr[i].indexOf("[") > -1) && (strAttr[i].indexOf("]") > -1)) {
						int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")));
						String list_key = strAttr[i].substring(0, strAttr[i].indexOf("["));
						currentRow = ((DataList)currentRow.get(list_key)).get(list_num);
					}
					else {
						currentRow = (DataRow)currentRow.get(strAttr[i]);
					}
				}
				else if ((strAttr[i].indexOf("[") > -1) && (strAttr[i].indexOf("]") > -1)) {
					int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")));
					String list_key = strAttr[i].substring(0, strAttr[i].indexOf("["));
					if (list_num > 0)
						((DataList)currentRow.get(list_key)).add((CMData)value);
					else {
						currentRow.put(list_key, new CMDataList().add((CMData)value));
					}
				} else {
					currentRow.put(strAttr[i], value);
				}
			}
		}else {
			currentRow.put(strAttr[0], value);
		}	
	}
	
	/**
	 * Unknown ids yield "" rather than null, as in the node-path getter.
	 */
	public Object getParentDataPath(String id) {
		return parentDataPathMap.get(id)==null?"":parentDataPathMap.get(id);
	}


	public void setParentDataPath(String id, String parentDataPath) {
		parentDataPathMap.put(id, parentDataPath);
	}


	public Object getParentNodePath(String id) {
		return parentNodePathMap.get(id)==null?"":parentNodePathMap.get(id);
	}


	public void setParentNodePath(String id, String parentNodePath) {
		parentNodePathMap.put(id, parentNodePath);
	}
}
