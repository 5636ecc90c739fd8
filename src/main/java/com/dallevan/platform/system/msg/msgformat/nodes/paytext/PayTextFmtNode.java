/*
 * Renders one node of a payment text template into the format context's shared output buffer, and
 * recurses into child nodes that it looks up by id in the definition. The constructor's map of
 * attributes sets the data name, format type and pattern, constant and default values, non-data
 * flag and data path, and stores any other key in an attribute row. format first turns dataPath
 * into a parent path, kept in the context under this node's id, and a data name. It then either
 * walks the children, giving each a parent path, or writes one value that formatValue converts to
 * text by format type.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.paytext;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgValueFormatInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtNodeInf;
import com.dallevan.platform.system.parse.Parse4XMLUtils;
import com.dallevan.platform.system.utils.RefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class PayTextFmtNode implements MsgFmtNodeInf{
	
	private static Logger logger = Logger.getLogger(PayTextFmtList.class);
	
    public PayTextFmtNode( Map attrs ){
    	initAttrs( attrs );
    	// The current millisecond time plus a random fraction keeps ids apart even for nodes built
    	// in the same millisecond; PayTextFmtPackage later replaces its id with "root".
    	id=new Date().getTime()+"_"+Math.random();
    }
	/**
	 * Receives every attribute key that initAttrs does not map to a field; the root node's row
	 * supplies the Separator attribute that format reads.
	 */
	private DataRow attrRow=new CMData();
	
	private String dataName;
	
	private String formatType = "";
	
	private String formatSimple = "";
	
	private String fixValue="";
	//默认值
	private String defaultValue = "";
	
	
	private String id;
	private String unDataFlag = "";//非数据节点标记  0：否  1：是
	/**
	 * An empty path or "." skips path handling in format; a leading dot walks up the inherited
	 * parent path, and a slash splits the path into a parent path and a name.
	 */
	private String dataPath = "";
	
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getUnDataFlag() {
		return unDataFlag;
	}
	public void setUnDataFlag(String unDataFlag) {
		this.unDataFlag = unDataFlag;
	}
	public String getDataPath() {
		return dataPath;
	}
	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public String getFixValue() {
		return fixValue;
	}
	public void setFixValue(String fixValue) {
		this.fixValue = fixValue;
	}
	protected String getFormatType() {
		return formatType;
	}

	protected void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	protected String getFormatSimple() {
		return formatSimple;
	}

	protected void setFormatSimple(String formatSimple) {
		this.formatSimple = formatSimple;
	}

	/**
	 * Holds child node ids rather than nodes; format resolves each id through the definition's
	 * queryNode every time it runs.
	 */
	private ArrayList childArr= new ArrayList();
	
	protected ArrayList getChildArr() {
		return childArr;
	}

	protected void setChildArr(ArrayList childArr) {
		this.childArr = childArr;
	}

	protected String getDataName() {
		return dataName;
	}
	protected void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public DataRow getAttrRow() {
		return attrRow;
	}

	public void setAttrRow(DataRow attrRow) {
		this.attrRow = attrRow;
	}
	
	public String getId(){
		return this.id;
	}
	protected void setId( String id ){
		this.id=id;
	}
	
    /**
     * Keys are matched without regard to case, and each value is stored as text through
     * concatenation, so a null value becomes "null". Every key is cast to String. The constructor
     * calls this method, so a subclass override runs in its place.
     */
    public void initAttrs( Map attrs ){
		Iterator iter = attrs.keySet().iterator();
    	while( iter.hasNext() ){
    		String strAttr=(String)iter.next();
    		if( "dataName".equalsIgnoreCase( strAttr ) ){
    			this.setDataName( attrs.get( strAttr )+"" );
    		}else if( "formatType".equalsIgnoreCase( strAttr ) ){
    			this.setFormatType( attrs.get( strAttr ) + "" );
    		}else if( "formatSimple".equalsIgnoreCase( strAttr ) ){
    			this.setFormatSimple( attrs.get( strAttr ) + "" );
    		}else if( "fixValue".equalsIgnoreCase( strAttr ) ){
    			this.setFixValue( attrs.get( strAttr ) + "" );
    		}else if( "defaultValue".equalsIgnoreCase( strAttr ) ){
    			this.setDefaultValue( attrs.get( strAttr ) + "" );
    		}else if( "unDataFlag".equalsIgnoreCase( strAttr ) ){
    			this.setUnDataFlag( attrs.get( strAttr ) + "" );
    		}else if( "dataPath".equalsIgnoreCase( strAttr ) ){
    			this.setDataPath( attrs.get( strAttr ) + "" );
    		}else{
    			// A key that contains this two-character marker loses its first character before
    			// it is stored; any other unmatched key is stored as given.
    			if( strAttr.indexOf("\ufffd\ufffd")> -1 ){
    				attrRow.put(strAttr.substring( 1 ), attrs.get( strAttr )+"" );	
    			}else{
    				attrRow.put(strAttr, attrs.get( strAttr )+"" );
    			}
    		}
    	}
    }
	
	/**
	 * 加入子节点
	 */
	public void addChild( String aNodeId ){
		
		// Duplicates are kept, so an id added twice is formatted twice.
		this.childArr.add(aNodeId);
	}
	
	public ArrayList getChildNodes(){
		
		return childArr;
	}
	
	/**
	 * Returns 1 on success or -1 when any step throws. A child's result replaces this node's
	 * result and stops the loop over the remaining siblings once it is not positive. Each call may
	 * overwrite dataName from dataPath and writes parent paths into the shared context.
	 */
	public CMReturn format( MsgFmtDefineInf aDefine , MsgFmtContextInf aCtx , DataRow aExtend ){
		CMReturn objRtn=new CMReturn(1L);
		
		try{
			//针对数据的路径处理
			if(objRtn.getValue()>0 && !"".equals(this.getDataPath()) && !".".equals(this.getDataPath())){
				
				//判断是否以点开头 （用作存放非数据节点数组）
				if(this.getDataPath().indexOf(".") == 0){
					// Each leading dot drops one segment from parentPath + "/", then the
					// character after the dots is dropped too. Example: parent "a/b", dataPath
					// "../x" gives parent "a" and name "x". More dots than segments
					// throws, and the catch turns that into -1.
					String strDataPath = this.getDataPath();
					// The added slash lets a single dot remove only that slash: with parent "a/b",
					// "./x" keeps the parent path "a/b" and sets the name "x".
					String strParentDataPath = aCtx.getParentDataPath(this.getId()) + "/";
					while(strDataPath.indexOf(".") == 0){
						strParentDataPath = strParentDataPath.substring(0,strParentDataPath.lastIndexOf("/"));
						strDataPath = strDataPath.substring(1);
					}
					aCtx.setParentDataPath(this.getId(), strParentDataPath.substring(0));
					this.setDataName(strDataPath.substring(1));				
				}else if(this.getDataPath().indexOf("/") > -1){
					// "x/y/z" sets parent path "x/y" and dataName "z". A path without "/" keeps
					// the parent path.
					aCtx.setParentDataPath(this.getId(), this.getDataPath().substring(0,this.getDataPath().lastIndexOf("/")));
					this.setDataName(this.getDataPath().substring(this.getDataPath().lastIndexOf("/") + 1));
				}else{
					this.setDataName(this.getDataPath());
				}
			}
			
			// Only the exact text "1" marks a non-data node. Its children inherit its parent path
			// unchanged, without its data name, and its leaf value never comes from context data.
			if(objRtn.getValue()>0 && "1".equals("" + this.getUnDataFlag())){
				//非数据节点（包含节点下面的子节点）
				if(this.getChildArr()!=null && this.getChildArr().size()>0){
					int i=0;
					while( objRtn.getValue()>0 && i<this.getChildArr().size() ){
						// If queryNode returns null, the next line throws and the catch turns the
						// result into -1.
						MsgFmtNodeInf aChildNode=aDefine.queryNode( this.getChildArr().get(i)+"" );
						//设置子节点的父节点路径
						aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(this.getId()) + "");
						// Each child gets a fresh empty CMData as its extend row; aExtend is not
						// read anywhere in this method.
						objRtn=aChildNode.format( aDefine , aCtx , new CMData() );
						i++;
					}
				}else{
					//如果没有子节点，则按照显示值的优先级来显示：常量》默认值（剔除掉数据项路径）
					
					Object aNodeValue=null;
					if( !"".equals(this.getFixValue()) ){
						aNodeValue=this.getFixValue();
					}else if( !"".equals(this.getDefaultValue()) ){
						aNodeValue=this.getDefaultValue();
					}
					if( aNodeValue != null ){
						// The root Separator is added only when the buffer already holds text
						// whose last character is not a newline, so the first field on each line
						// has no leading separator. With buffer "A", Separator "|" and value "B"
						// the result is "A|B"; with buffer "A\n" it is "A\nB". The same rule runs
						// when no value is found, so an empty field still keeps its place.
						if( !"".equals(aCtx.getWrite().toString()) && ! "\n".equals( aCtx.getWrite().substring( aCtx.getWrite().length()-1 ) ) ){
							//当前格式为普通文本或者普通表格且已经有格式化内容结果的
							aCtx.getWrite().append( aDefine.queryNode( "root" ).getAttrRow().getString( "Separator" ) );
						}
						aCtx.getWrite().append( this.formatValue( aNodeValue ) );
					}else{
						//没有获取到值，跳过当前节点
						if( !"".equals(aCtx.getWrite().toString()) && ! "\n".equals( aCtx.getWrite().substring( aCtx.getWrite().length()-1 ) ) ){
							//当前格式为普通文本或者普通表格且已经有格式化内容结果的
							aCtx.getWrite().append( aDefine.queryNode( "root" ).getAttrRow().getString( "Separator" ) );
						}
					}
				}
			}else{//需要展示的节点Key
				
				if( objRtn.getValue()>0 ){
					//先判断子节点
					if(this.getChildArr()!=null && this.getChildArr().size()>0){
						int i=0;
						while( objRtn.getValue()>0 && i<this.getChildArr().size() ){
							// A child's parent path is this node's parent path, a slash and
							// dataName, or dataName alone when the parent path is empty: parent
							// "body" with name "item" gives "body/item".
							MsgFmtNodeInf aChildNode=aDefine.queryNode( this.getChildArr().get(i)+"" );
							//设置子节点的父节点路径
							if(!"".equals(aCtx.getParentDataPath(this.getId())))
								aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(this.getId()) + "/" + this.dataName);
							else
								aCtx.setParentDataPath(aChildNode.getId(), this.dataName);
							objRtn=aChildNode.format( aDefine , aCtx , new CMData() );
							i++;
						}
					}else{
						//如果没有子节点，则按照显示值的优先级来显示：常量》数据》默认值
						Object aNodeValue=null;
						if( !"".equals(this.getFixValue()) ){
							aNodeValue=this.getFixValue();
						}else if( !"".equals(aCtx.getParentDataPath(this.getId())) ){
							// With parent "body/item" and name "amt", the lookup key is
							// "body/item/amt".
							aNodeValue=aCtx.getValue( aCtx.getParentDataPath(this.getId()) + "/" + this.dataName );
						}else{
							aNodeValue=aCtx.getValue( this.dataName );
						}
						// The default replaces only a null lookup; an empty string from the
						// context is written as it is.
						if( aNodeValue == null ){
							if( !"".equals(this.getDefaultValue()) ){
								aNodeValue=this.getDefaultValue();
							}
						}
						if( aNodeValue != null ){
							if( !"".equals(aCtx.getWrite().toString()) && ! "\n".equals( aCtx.getWrite().substring( aCtx.getWrite().length()-1 ) ) ){
								//当前格式为普通文本或者普通表格且已经有格式化内容结果的
								aCtx.getWrite().append( aDefine.queryNode( "root" ).getAttrRow().getString( "Separator" ) );
							}
							aCtx.getWrite().append( this.formatValue( aNodeValue ) );
						}else{
							//没有获取到值，跳过当前节点
							if( !"".equals(aCtx.getWrite().toString()) && ! "\n".equals( aCtx.getWrite().substring( aCtx.getWrite().length()-1 ) ) ){
								//当前格式为普通文本或者普通表格且已经有格式化内容结果的
								aCtx.getWrite().append( aDefine.queryNode( "root" ).getAttrRow().getString( "Separator" ) );
							}
						}
					}
					
				}
			}
			
		}catch( Exception e ){
			// Text already appended to the buffer before the failure stays there; the result
			// becomes -1 with an empty message.
			e.printStackTrace();
			this.logger.info(e);
			objRtn.setValue( -1L , "" );
		}
		
		return objRtn;
	}
	
	/**
	 * The format type is matched without regard to case. "double" and "long" go through
	 * formatNumber with the pattern, or with "#,##0.00" or "#,##0" when there is none. "date"
	 * formats Date values with the pattern or "yyyy-MM-dd" and passes any other value through as
	 * text. A type containing a dot is used as a class name, and anything else becomes plain text.
	 */
	protected String formatValue( Object aValue ){
		String aFormatType=formatType;
		String aFormatSimple=formatSimple;
		String strRtn="";
		if( aFormatType.equalsIgnoreCase( "double" ) ){
			// A null value becomes "0" for double but "" for long and date.
			aValue = aValue == null ? "0" : aValue ;
			
			if( !"".equals(aFormatSimple) ){
				strRtn=Parse4XMLUtils.formatNumber( aValue+"" , aFormatSimple );
			}else{
				strRtn=Parse4XMLUtils.formatNumber( aValue+"" , "#,##0.00" );
			}
		}else if( aFormatType.equalsIgnoreCase( "long" ) ){
			aValue = aValue==null ? "" : aValue ;
			
			if( !"".equals(aFormatSimple) ){
				strRtn=Parse4XMLUtils.formatNumber( aValue+"" , aFormatSimple );
			}else{
				strRtn=Parse4XMLUtils.formatNumber( aValue+"" , "#,##0" );
			}
		}else if( aFormatType.equalsIgnoreCase( "date" ) ){
			aValue = aValue == null ? "" : aValue;
			
			if( aValue instanceof Date ){
				if( !"".equals(aFormatSimple) ){
					strRtn=Parse4XMLUtils.formatDate( (Date)aValue , aFormatSimple );
				}else{
					strRtn=Parse4XMLUtils.formatDate( (Date)aValue , "yyyy-MM-dd" );
				}
			}else{
				strRtn=aValue+"";
			}
		}else if( !"".equals(aFormatType) && aFormatType.indexOf( "." ) > -1 ){
			// The formatter is created by reflection for each value; the single-argument
			// foramtValue is used when there is no pattern.
			MsgValueFormatInf aFormatValue=(MsgValueFormatInf)RefUtils.newInstance( aFormatType );
			if( "".equals( aFormatSimple ) ){
				strRtn=aFormatValue.foramtValue( aValue );
			}else{
				strRtn=aFormatValue.foramtValue( aValue , aFormatSimple );
			}
		}else{
			strRtn = aValue == null ? "" : aValue + "";
		}
		return strRtn;
	}
}
