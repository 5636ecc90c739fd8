/*
 * Formats a repeating row node. Path resolution, non-data handling and value writing work as in
 * the base node, but a data row renders only when the context holds an object at its parent path
 * plus "/" plus its data name. When that object is missing, nothing is written for the row, not
 * even a separator, and the result stays 1. The row's data name becomes part of every child's
 * lookup path.
 */
package com.dallevan.platform.system.msg.msgformat.nodes.paytext;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtContextInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtNodeInf;

import java.util.Map;

import org.apache.log4j.Logger;

public class PayTextFmtRow extends PayTextFmtNode{
	private static Logger logger = Logger.getLogger(PayTextFmtList.class);
	public PayTextFmtRow(Map attrs ){
    	super( attrs );
    }
	
	/**
	 * Returns 1, the result of the last child that ran, or -1 if any step throws.
	 */
	public CMReturn format( MsgFmtDefineInf aDefine , MsgFmtContextInf aCtx , DataRow aExtend ){
		boolean body_flag = false;
		CMReturn objRtn=new CMReturn(1L);
		
		try{
			//针对数据的路径处理
			if(objRtn.getValue()>0 && !"".equals(this.getDataPath()) && !".".equals(this.getDataPath())){
				
				//判断是否以点开头 （用作存放非数据节点数组）
				if(this.getDataPath().indexOf(".") == 0){
					// With an empty parent path the working path is just "/", so "./x" gives the
					// parent path "" and the name "x".
					String strDataPath = this.getDataPath();
					String strParentDataPath = aCtx.getParentDataPath(this.getId()) + "/";
					while(strDataPath.indexOf(".") == 0){
						strParentDataPath = strParentDataPath.substring(0,strParentDataPath.lastIndexOf("/"));
						strDataPath = strDataPath.substring(1);
					}
					aCtx.setParentDataPath(this.getId(), strParentDataPath.substring(0));
					this.setDataName(strDataPath.substring(1));				
				}else if(this.getDataPath().indexOf("/") > -1){
					// A path that contains slashes replaces the inherited parent path entirely:
					// "hdr/sub/amt" sets the parent "hdr/sub" and the name "amt".
					aCtx.setParentDataPath(this.getId(), this.getDataPath().substring(0,this.getDataPath().lastIndexOf("/")));
					this.setDataName(this.getDataPath().substring(this.getDataPath().lastIndexOf("/") + 1));
				}else{
					this.setDataName(this.getDataPath());
				}
			}
			
			// Non-data rows skip the presence check and behave like the base node's non-data
			// branch.
			if(objRtn.getValue()>0 && "1".equals("" + this.getUnDataFlag())){
				//非数据节点（包含节点下面的子节点）
				if(this.getChildArr()!=null && this.getChildArr().size()>0){
					int i=0;
					while( objRtn.getValue()>0 && i<this.getChildArr().size() ){
						MsgFmtNodeInf aChildNode=aDefine.queryNode( this.getChildArr().get(i)+"" );
						//设置子节点的父节点路径
						aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(this.getId()) + "");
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
					// The presence test always puts a slash between the parent path and the name,
					// so an empty parent path looks up "/name", while child paths and value
					// lookups use "name" alone.
					Object aDetail=aCtx.get( aCtx.getParentDataPath(this.getId()) + "/" + super.getDataName() );
					if( aDetail != null ){
						body_flag = true;
					}
				}
				// When body_flag stays false, no child is visited and no value or separator is
				// written.
				if( objRtn.getValue()>0 && body_flag){
					//先判断子节点
					if(super.getChildArr()!=null && super.getChildArr().size()>0){
						int i=0;
						while( objRtn.getValue()>0 && i<super.getChildArr().size() ){
							// Children see the parent path, a slash and the row's data name: with
							// parent "body" and name "row", a child named "amt" reads
							// "body/row/amt".
							MsgFmtNodeInf aChildNode=aDefine.queryNode( super.getChildArr().get(i)+"" );
							//设置子节点的父节点路径
							if(!"".equals(aCtx.getParentDataPath(this.getId())))
								aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(this.getId()) + "/" + super.getDataName());
							else
								aCtx.setParentDataPath(aChildNode.getId(), super.getDataName());
							
							objRtn=aChildNode.format( aDefine , aCtx , new CMData() );
							i++;
						}
					}else{
						//如果没有子节点，则按照显示值的优先级来显示：常量》数据》默认值
						Object aNodeValue=null;
						if( !"".equals(this.getFixValue()) ){
							aNodeValue=this.getFixValue();
						}else if( !"".equals(aCtx.getParentDataPath(this.getId())) ){
							aNodeValue=aCtx.getValue( aCtx.getParentDataPath(this.getId()) + "/" + this.getDataName() );
						}else{
							aNodeValue=aCtx.getValue( this.getDataName() );
						}
						if( aNodeValue == null ){
							if( !"".equals(this.getDefaultValue()) ){
								aNodeValue=this.getDefaultValue();
							}
						}
						// The separator rule matches the base node: it is added before the value,
						// or before the empty field, unless the buffer is empty or ends in a
						// newline.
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
			// Text already written to the buffer stays there, and the result becomes -1 with an
			// empty message.
			e.printStackTrace();
			logger.info(e);
			objRtn.setValue( -1L , "" );
		}
		
		return objRtn;
	}
}
