/*
 * Serves fixed-width messages. The text, with carriage returns removed, is encoded once into a
 * byte array, and getValue hands out successive fields by byte count through a read cursor,
 * readSize, that each call moves. Calls must therefore come in the order the fields appear, unless
 * a spec repositions the cursor. get and put do not read the message; they walk and fill the
 * DataRow result tree with the same slash paths as the XML context, and two maps hold parent paths
 * per id.
 */
package com.dallevan.platform.system.msg.msgparsor.context;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MsgPsMtContext implements MsgPsContextInf{
	private static Logger logger = Logger.getLogger(MsgPsMtContext.class);
	private StringBuffer in = null; 
	private byte[] inBytes = null;
	private DataRow read = null;
	/**
	 * Byte offset of the next unread field; only getValue changes it.
	 */
	private int readSize = 0;
	private String encoding;
	private Map parentDataPathMap = new HashMap();
	private Map parentNodePathMap = new HashMap();
	
	public MsgPsMtContext(StringBuffer in, DataRow read,String encoding) {
		try {
			this.read = read;	
			// Carriage returns are dropped before encoding, so they take no bytes and a CRLF line
			// break counts as one position.
			this.in = new StringBuffer(in.toString().replaceAll("\r", ""));
			this.encoding = encoding;
			// Field widths count bytes of this encoding, so a character that encodes to two bytes
			// uses two positions.
			this.inBytes = this.in.toString().getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			logger.info(e);
		}		
	}

	/**
	 * Reads the result row, not the message. Intermediate segments step through DataRow and
	 * DataList entries, and the last one is returned as stored. Any failure, such as a wrong cast
	 * or a bad index, is logged and gives null.
	 */
	public Object get(String path) {
		Object value = null;
		try {
		    DataRow currentRow = read;
		    String[] strAttr = path.split("/");
		    if (strAttr.length > 0) {
		      for (int i = 1; (currentRow != null) && (i < strAttr.length); i++) {
		        if ((strAttr.length > 1) && (i < (strAttr.length - 1))) {
		          if ((strAttr[i].indexOf("[") > -1) && (strAttr[i].indexOf("]") > -1)) {
		            int list_num = Integer.parseInt(strAttr[i].substring(strAttr[i].indexOf("[") + 1, strAttr[i].indexOf("]")));
		            String list_key = strAttr[i].substring(0, strAttr[i].indexOf("["));
		            currentRow = ((DataList)currentRow.get(list_key)).get(list_num);
		          }else {
		            currentRow = (DataRow)currentRow.get(strAttr[i]);
		          }
		        } else {
		          value = currentRow.get(strAttr[i]);
		        }
		      }
		    } else {
		      value = currentRow.get(strAttr[0]);
		    }
		}catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
		}
		return value;
  	}
	
	/**
	 * Spec forms: "" reads all remaining bytes, "n" reads n bytes, and "n+m" skips m bytes and
	 * then reads n. A spec containing "-" moves the cursor to the absolute offset after the "-",
	 * reads nothing and returns an empty string. Example on a 10-byte message from offset 0: "3"
	 * returns bytes 0-2, "2+1" returns bytes 4-5 and leaves the cursor at 6, and "-2" sets it back
	 * to 2.
	 */
	public Object getValue(String spec) {
		Object value = "";
		try {	        
			int size = 0;
		    int jumpSize = 0;
		
		    if("".equals(spec)) {
		    	size = this.inBytes.length-this.readSize;
		    } else{
		    	if (spec.indexOf("+") > -1) {
	              size = Integer.parseInt(spec.substring(0, spec.indexOf("+")));
	              jumpSize = Integer.parseInt(spec.substring(spec.indexOf("+") + 1));
	              this.readSize += jumpSize;
			    } else if (spec.indexOf("-") > -1) {
			    	jumpSize = Integer.parseInt(spec.substring(spec.indexOf("-") + 1));
			    	this.readSize = jumpSize;
			    } else {
			    	size = Integer.parseInt(spec);
			    }
			}
		
		    // Positions past the end stay zero bytes, so a field running off the end keeps its
		    // full width, and the cursor still advances by the full size.
		    byte[] fieldBytes = new byte[size];
		    for (int i = 0; i < size; i++) {
              if ((this.readSize + i) < this.inBytes.length) {
		          fieldBytes[i] = this.inBytes[(this.readSize + i)];
		      }
		    }
		    this.readSize += size;
		    value = new String(fieldBytes,this.encoding);
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(e);
		}
  		return value;
	}
	
	public DataRow getRead(){		
		return read;	    
	}
	
	/**
	 * Same write rules as the XML context: a plain last key is put into the row, "name[0]" builds
	 * a new CMDataList, and any higher index appends to the existing one.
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
	
	public Object getParentDataPath(String id){
		return parentDataPathMap.get(id)==null?"":parentDataPathMap.get(id);
	}
	
	public void setParentDataPath(String id,String parentDataPath){
		parentDataPathMap.put(id, parentDataPath);
	}
	
	public Object getParentNodePath(String id) {
		return parentNodePathMap.get(id)==null?"":parentNodePathMap.get(id);
	}
	
	public void setParentNodePath(String id,String parentNodePath){
		parentNodePathMap.put(id, parentNodePath);
	}
	
}
