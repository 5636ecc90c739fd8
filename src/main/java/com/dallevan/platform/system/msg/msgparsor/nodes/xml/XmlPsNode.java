/*
 * Fills a data context from a parsed XML message by walking a tree of definition nodes. Each node
 * takes its settings from an attribute map, and keeps a list of child ids that parsor resolves
 * through the definition's queryNode. Before calling a child's parsor, the parent stores two paths
 * in the context under the child's id: the node path to read from and the data path to write to.
 * Those two entries must be in place before a child is parsed. A leaf takes a fixed value, a value
 * read from the message or a default, converts it with parsorValue and puts it at its data path.
 */
package com.dallevan.platform.system.msg.msgparsor.nodes.xml;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.MsgValueFormatInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsContextInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsDefineInf;
import com.dallevan.platform.system.msg.msgparsor.inf.MsgPsNodeInf;
import com.dallevan.platform.system.parse.Parse4XMLUtils;
import com.dallevan.platform.system.utils.RefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 节点逻辑分析：
 *         节点内部嵌套：getParentNodePath(getId())+"/"+nodeName 记录当前节点值应该放到的数据树中位置
 *
 */
public class XmlPsNode implements MsgPsNodeInf {

    private static Logger logger = Logger.getLogger(XmlPsNode.class);

    public XmlPsNode(Map attrs) {
        // Java runs an overriding initAttrs here, before the field initializers of a subclass have
        // run, so a subclass override must allow for that.
        initAttrs(attrs);
        // The id is the key for this node's paths in the context; it joins the current time in
        // milliseconds and a random fraction, and XmlPsPackage replaces it with "root".
        id = new Date().getTime() + "_" + Math.random();
    }

    /**
     * Holds, as strings, every attribute that initAttrs does not match to a field.
     */
    private DataRow attrRow = new CMData(); //属性

    private String nodeName = ""; //节点名称 XML中SV的值
    /**
     * The name under which this node's value is put in the context data; it also becomes the node
     * name when no name is given.
     */
    private String dataName;
    private String id;                //节点ID
    private String formatType = ""; //格式转换类型
    private String formatSimple = "";//格式转换表达式
    private String fixValue = "";   //固定字段值
    private String defaultValue = "";//默认字段取值
    /**
     * Only the value "1" changes parsing; any other value makes this a normal node.
     */
    private String unDataFlag = "";  //不取值标示
    /**
     * parsor reads this to reset nodeName and this node's parent node path; an empty path or "."
     * leaves both unchanged.
     */
    private String dataPath = "";    //字段取值路径

    /**
     * Child node ids in parse order; parsor turns each id into a node through the definition's
     * queryNode.
     */
    private ArrayList childArr = new ArrayList();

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

    /**
     * 格式转换类型
     * @return
     */
    protected String getFormatType() {
        return formatType;
    }

    protected void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    /**格式转换表达式
     * 
     * @return
     */
    protected String getFormatSimple() {
        return formatSimple;
    }

    protected void setFormatSimple(String formatSimple) {
        this.formatSimple = formatSimple;
    }

    /**
     * 节点列表：数组对象，内嵌套的是ID
     * @return
     */
    protected ArrayList getChildArr() {
        // Returns the list itself, as getChildNodes does, so changes made through it change which
        // children are parsed.
        return childArr;
    }

    protected void setChildArr(ArrayList childArr) {
        this.childArr = childArr;
    }

    /**取值变量Name
     * 
     * @return
     */
    protected String getDataName() {
        return dataName;
    }

    protected void setDataName(String dataName) {
        this.dataName = dataName;
    }

    /**节点当前节点名称，形如xml中SV等
     * 
     * @return
     */
    protected String getNodeName() {
        return nodeName;
    }

    protected void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**节点属性Row
     * 
     * @return
     */
    public DataRow getAttrRow() {
        return attrRow;
    }

    public void setAttrRow(DataRow attrRow) {
        this.attrRow = attrRow;
    }

    /**id
     * 
     * @return
     */
    public String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    /**初始化属性
     * 
     * @param attrs 属性定义 类型为hashmap
     */
    public void initAttrs(Map attrs) {
        // Each value is stored as "" + value, so a null value becomes the text "null".
        Iterator iter = attrs.keySet().iterator();
        while (iter.hasNext()) {
            String strAttr = (String) iter.next();
            // Only this key must match in case; the others ignore case. dataName sets the node
            // name only while it is still empty, so an explicit name wins in either key order:
            // name then dataName keeps name, and dataName then name overwrites it.
            if ("dataName".equals(strAttr)) {
                if ("".equals(getNodeName())) {
                    setNodeName("" + attrs.get(strAttr)); //如果没有名称，则名称与dataName相同。
                }
                setDataName("" + attrs.get(strAttr)); //数据ID
            } else if ("name".equalsIgnoreCase(strAttr)) {
                setNodeName("" + attrs.get(strAttr)); //XML节点固定名称
            } else if ("formatType".equalsIgnoreCase(strAttr)) {
                setFormatType("" + attrs.get(strAttr)); //格式化类型：LONG DOUBLE DATE classto
            } else if ("formatSimple".equalsIgnoreCase(strAttr)) {
                setFormatSimple("" + attrs.get(strAttr)); //格式转换表达式
            } else if ("fixValue".equalsIgnoreCase(strAttr)) {
                setFixValue("" + attrs.get(strAttr)); //固定字段值
            } else if ("defaultValue".equalsIgnoreCase(strAttr)) {
                setDefaultValue("" + attrs.get(strAttr));//无数据时默认值
            } else if ("unDataFlag".equalsIgnoreCase(strAttr)) {
                setUnDataFlag("" + attrs.get(strAttr));//无数据取值标示
            } else if ("dataPath".equalsIgnoreCase(strAttr)) {
                setDataPath("" + attrs.get(strAttr));//取值路径
            } else {
                // Any other key goes to attrRow; a key containing the marker sequence is stored
                // without its first character.
                if (strAttr.indexOf("\ufffd\ufffd") > -1) {
                    attrRow.put(strAttr.substring(1), "" + attrs.get(strAttr));
                } else {
                    attrRow.put(strAttr, "" + attrs.get(strAttr));
                }
            }
        }
    }

    /**添加子节点ID
     * 
     * @param aNodeId
     */
    public void addChild(String aNodeId) {
        // Duplicates are not checked, so an id added twice is parsed twice.
        childArr.add(aNodeId);
    }

    /**获取子节点列表
     * 
     * @return
     */
    public ArrayList getChildNodes() {
        return childArr;
    }

    /**核心解析方法，通过父节点调用，依次遍历整个树进行数据包解析
     * 
     * @param aDefine  数据包定义
     * @param aCtx     解析上下文
     * @param aExtend  扩展参数，预留
     * @return  CMReturn，值为1表示正确执行
     */
    public CMReturn parsor(MsgPsDefineInf aDefine, MsgPsContextInf aCtx, DataRow aExtend) {
        // objRtn starts at 1, so the first checks always pass; later it holds the last child's
        // result, and a value of 0 or less stops the child loop and is returned.
        CMReturn objRtn = new CMReturn(1L);
        if ((objRtn.getValue() > 0) && !"".equals(getDataPath()) && !".".equals(getDataPath())) {
            if (getDataPath().indexOf(".") != 0) { //不以.开头的路径
                // Absolute path: "A/B/C" gives parent path "A/B" and node name "C". A plain "C"
                // keeps the parent path and gives name "C".
                if (getDataPath().indexOf("/") > -1) { // XX/XX/XX
                   
                    aCtx.setParentNodePath(this.getId(), getDataPath().substring(0, getDataPath().lastIndexOf("/"))); //当前节点应该放置的位置上层路径。
                    setNodeName((getDataPath().substring(getDataPath().lastIndexOf("/") + 1))); //节点名称
                } else {
                    setNodeName((getDataPath())); //节点名称                     
                }

            } else {
                // A path such as ".(x)" with no "/" renames the node after the last segment of its
                // parent node path. With parent "A/B" it gives name "B(x)" and parent "A", so the
                // node reads "A/B(x)", beside its parent. The parent path must contain a "/",
                // because lastIndexOf would return -1 and substring(0, -1) throws.
                if (getDataPath().indexOf("/") < 0 && getDataPath().indexOf("(") > -1 && getDataPath().indexOf(")") == getDataPath().length() - 1) {//父节点构造                    

                    setNodeName(aCtx.getParentNodePath(getId()).toString().substring(aCtx.getParentNodePath(getId()).toString().lastIndexOf("/") + 1)
                            + getDataPath().substring(1)); //节点名称                    
                    aCtx.setParentNodePath(getId(), aCtx.getParentNodePath(getId()).toString().substring(0, aCtx.getParentNodePath(getId()).toString().lastIndexOf("/"))); //当前节点在原父结点基础上没有下探。

                } else {//. //.. 开头
                    // Each leading dot drops one segment from parent path + "/" + dataName, so a
                    // single dot keeps the parent path. With parent "A/B", dataName "d" and path
                    // "../X", "A/B/d" becomes "A/B" and then "A". The remaining "/X" loses its
                    // slash, giving parent "A" and name "X".
                    String strDataPath = getDataPath(); //..../xxx/xxxx
                    String strParentNodePath = aCtx.getParentNodePath(getId()) + "/" + getDataName(); //最好这个路径是上一节点的。
                    while (strDataPath.indexOf(".") == 0) {
                        strDataPath = strDataPath.substring(1);
                        strParentNodePath = strParentNodePath.substring(0, strParentNodePath.lastIndexOf("/"));
                    }
                    aCtx.setParentNodePath(getId(), strParentNodePath.substring(0)); //当前节点应该放置的位置上层路径。  
                    setNodeName(strDataPath.substring(1)); //节点名称 
                }
            }

        }

        // unDataFlag "1" marks a node with no data level of its own. Its children read below its
        // element but keep its parent data path, so their values land beside it in the data.
        if ((objRtn.getValue() > 0) && "1".equals(getUnDataFlag())) { //无数据节点

            if (childArr != null && childArr.size() > 0) {
                int i = 0;
                MsgPsNodeInf aChildNode;
                while (objRtn.getValue() > 0 && i < childArr.size()) { //取值

                    aChildNode = aDefine.queryNode("" + childArr.get(i));

                    aCtx.setParentNodePath(aChildNode.getId(), aCtx.getParentNodePath(getId()) + "/" + this.nodeName);
                    aCtx.setParentDataPath(aChildNode.getId(), "" + aCtx.getParentDataPath(getId()));

                    // Each child gets a fresh CMData as aExtend; the loop stops at the first child
                    // whose result is 0 or less.
                    objRtn = aChildNode.parsor(aDefine, aCtx, new CMData()); //解析子节点
                    i++;
                }
            } else {
                // A no-data leaf never reads the message. It writes fixValue, or else
                // defaultValue, and writes nothing when both are empty.
                Object oValue = null;
                if (!"".equals(getFixValue())) {
                    oValue = getFixValue();
                } else {
                    if (!"".equals(getDefaultValue())) {
                        oValue = getDefaultValue();
                    }
                }
                if (oValue != null) {
                    // With a non-empty parent node path, the key is the parent data path + "/" +
                    // dataName; at the top level it is dataName alone.
                    if (!"".equals(aCtx.getParentNodePath(getId()))) { //当前节点应该放置的位置上层路径。
                        aCtx.put(aCtx.getParentDataPath(getId()) + "/" + this.dataName, parsorValue(oValue));
                    } else { //当前节点应该放置的位置上层路径。
                        aCtx.put(dataName, parsorValue(oValue));
                    }
                }
            }

        } else {           
            if (objRtn.getValue() > 0) {
                if (childArr != null && childArr.size() > 0) { //有子节点存在。
                    int i = 0;
                    MsgPsNodeInf aChildNode;
                    while (objRtn.getValue() > 0 && i < childArr.size()) {

                        aChildNode = aDefine.queryNode("" + childArr.get(i));
                        // At the top level, where the parent node path is empty, the child paths
                        // start from this node's own names with no "/" join. A root with names "R"
                        // and "r" gives its children the paths "R" and "r", and its grandchildren
                        // "R/N" and "r/n".
                        if (!"".equals(aCtx.getParentNodePath(getId()))) { //当前节点应该放置的位置上层路径组合。

                            aCtx.setParentNodePath(aChildNode.getId(), aCtx.getParentNodePath(getId()) + "/" + this.nodeName);
                            aCtx.setParentDataPath(aChildNode.getId(), aCtx.getParentDataPath(getId()) + "/" + this.dataName);
                        } else {
                            aCtx.setParentNodePath(aChildNode.getId(), this.nodeName);
                            aCtx.setParentDataPath(aChildNode.getId(), this.dataName);
                        }

                        objRtn = aChildNode.parsor(aDefine, aCtx, new CMData()); //解析子节点
                        i++;
                    }
                } else { //无子节点的处理 直接配置的XML值 或者无数据
                    // A leaf looks for its value in this order: fixValue, then the message value
                    // at parent node path + "/" + nodeName, then defaultValue.
                    Object oValue = null;
                    if (!"".equals(getFixValue())) {//固定值取值；                       
                        oValue = getFixValue();//固定值 
                    } else {//根据绝对路径取值。非固定值

                        if (!"".equals(aCtx.getParentNodePath(getId()))) {
                            oValue = aCtx.getValue(aCtx.getParentNodePath(getId()) + "/" + nodeName);
                        } else {
                            oValue = aCtx.getValue(nodeName); //无上层路径时直接按节点名称取值
                        }
                    }
                    if (oValue == null && !"".equals(getDefaultValue())) { //无数据取默认值
                        oValue = getDefaultValue();
                    }

                    // Unlike the no-data leaf, this always puts a value, even null; parsorValue
                    // then turns null into "" for plain text or 0 for numbers.
                    if (!"".equals(aCtx.getParentNodePath(getId()))) { //上级还有值。
                        aCtx.put(aCtx.getParentDataPath(getId()) + "/" + dataName, parsorValue(oValue));
                    } else { //已经是最顶级了
                        aCtx.put(dataName, parsorValue(oValue));
                    }
                }

            }
        }
        return objRtn;
    }

    /**格式化值转换
     * @param aValue
     * @return
     */
    protected Object parsorValue(Object aValue) {

        // Conversion follows this node's own formatType and formatSimple fields, not arguments.
        String aFormatType = formatType; //格式类型
        String aFormatSimple = formatSimple;
        Object objRtn = "";

        // Type names ignore case. For numbers, null or blank text becomes 0 and commas are removed,
        // so "1,234.5" gives 1234.5. Other non-numeric text throws NumberFormatException.
        if (aFormatType.equalsIgnoreCase("double")) {
            aValue = (aValue == null || "".equals(("" + aValue).trim()) ? "0" : aValue);
            objRtn = Double.parseDouble(("" + aValue).replaceAll(",", ""));
        } else if (aFormatType.equalsIgnoreCase("long")) {
            aValue = (aValue == null || "".equals(("" + aValue).trim()) ? "0" : aValue);
            objRtn = Long.parseLong(("" + aValue).replaceAll(",", ""));
        } else if (aFormatType.equalsIgnoreCase("date")) {
            // Null becomes "" before parsing; formatSimple is the date pattern, and "yyyy-MM-dd"
            // is used when it is empty.
            aValue = (aValue == null ? "" : aValue);
            if (!"".equals(aFormatSimple)) {
                objRtn = Parse4XMLUtils.parseDate(("" + aValue), aFormatSimple);
            } else {
                objRtn = Parse4XMLUtils.parseDate(("" + aValue), "yyyy-MM-dd");
            }
        } else if (!"".equals(aFormatType) && aFormatType.indexOf(".") > -1) { //转换工具类
            MsgValueFormatInf aFormatValue = (MsgValueFormatInf) RefUtils.newInstance(aFormatType);
            if ("".equals(aFormatSimple)) {
                objRtn = aFormatValue.foramtValue(aValue);
            } else {
                objRtn = aFormatValue.foramtValue(aValue, aFormatSimple);
            }
        } else {
            // An empty or unrecognised formatType keeps the value as text, with null as "".
            objRtn = (aValue == null ? "" : ("" + aValue));
        }

        return objRtn;
    }

}
