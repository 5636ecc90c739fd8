/*
 * Turns a data row into message text through a two-step lookup. The message type picks a selector,
 * the selector turns the type plus an extension row into a definition code, and that code picks
 * the definition object that writes the message or reports its file path. Construction fills both
 * lookup tables from the lists MsgFormatServiceFactory supplies; each entry is an instance of a
 * class named in a row, built with that row. init(type, code) later adds or replaces single
 * entries. Status travels as CMReturn, where a positive value means success and each step runs
 * only while the status stays positive.
 */
package com.dallevan.platform.system.msg.msgformat;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.base.CMDataList;
import com.dallevan.platform.system.base.CMReturn;
import com.dallevan.platform.system.base.DataList;
import com.dallevan.platform.system.base.DataRow;
import com.dallevan.platform.system.msg.msgformat.core.module.MsgFormatServiceFactory;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineInf;
import com.dallevan.platform.system.msg.msgformat.inf.MsgFmtDefineSelectorInf;
import com.dallevan.platform.system.utils.RefUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 报文格式化
 * 用于报文生成时，根据报文类型判断报文生成模板，之后按模板生成报文
 */
public class MsgFormat {
    private static Logger logger = Logger.getLogger(MsgFormat.class);

    /**
     * Message type to the selector that chooses a definition code for it. Both initSelectMap
     * variants fill it.
     */
    private Map aSelectorMaps = new HashMap();
    /**
     * Definition code (a row's server_code) to the definition object that formats the message or
     * reports its path.
     */
    private Map aDefineMaps = new HashMap();

    /**
     * Built eagerly when the class loads, so the full load of selectors and definitions runs then.
     * Any further new MsgFormat repeats that load into its own pair of maps.
     */
    private static MsgFormat instance = new MsgFormat();

    public MsgFormat() {
        // Every instance is fully loaded by the time its constructor returns, so format can be
        // called immediately.
        init();
    }

    public static MsgFormat getInstance() {
        return instance;
    }

    /**
     * Follows the same lookup chain as format but asks the definition for its path instead of
     * writing text. A missing selector, an empty code, an unknown code or an exception all give an
     * empty string, because the status in objRtn is not returned.
     */
    public String getMsgFilePath(String aType, DataRow aExtendRow) {

        String aPath = "";
        MsgFmtDefineInf aMsgFmtDefine = null;
        MsgFmtDefineSelectorInf aMsgFmtDefineSelector = null;
        String aDefineServiceCode;
        CMReturn objRtn = new CMReturn(1);
        try {
            //根据在映射表中找到类型对应的处理方法
            if (objRtn.getValue() > 0) {
                aMsgFmtDefineSelector = (MsgFmtDefineSelectorInf)
                                        aSelectorMaps.get(aType);
                if (aMsgFmtDefineSelector == null) {
                    objRtn.setValue( -1,
                                    "" + aType + "");
                }
            }

            if (objRtn.getValue() > 0) {
                // The selector sees both the type and the extension row, so one type can resolve
                // to different definitions depending on the extension data.
                aDefineServiceCode = aMsgFmtDefineSelector.getDefineImp(aType,
                        aExtendRow);
                //如有对应的映射关系，继续寻找对应的处理方法；否则返回错误
                if (!"".equals(aDefineServiceCode)) {
                    aMsgFmtDefine = (MsgFmtDefineInf)
                                    aDefineMaps.get(aDefineServiceCode);
                    //获取报文路径
                    if (aMsgFmtDefine != null) {
                       aPath = aMsgFmtDefine.getPath();
                    }
                    else {
                        objRtn.setValue( -1,
                                        "" + aType + "");
                    }
                }
                else {
                    objRtn.setValue( -1,
                                    "" + aType + "");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.info(e);
            objRtn.setValue( -1, "");
        }
        return aPath;

    }

    /***
     *
     * @param aDefineType String 格式化定义类型
     * @param aDefineCode String 格式化映射所使用的值
     */
    public void init(String aDefineType, String aDefineCode) {
        System.out.println("");
        initSelectMap(aDefineType);
        initDefineMap(aDefineCode);
    }

    /**
     * Writes into a fresh buffer and returns its text, or "" on failure, so a caller cannot tell a
     * failure from an empty message.
     */
    public String format(String aType, DataRow aData, DataRow aExtend) {
        StringBuffer aWrite = new StringBuffer();
        CMReturn objRtn = new CMReturn(1);
        objRtn = format(aType, aWrite, aData, aExtend);
        if (objRtn.getValue() > 0) {
            return aWrite.toString();
        }
        else {
            return "";
        }
    }

    /**
     * @param aType   报文类型
     * @param aWrite  写入的报文
     * @param aData   报文格式化服务的数据数据
     * @param aExtend 报文格式化定义扩展数据（动态衔接数据）
     */
    public CMReturn format(String aType, StringBuffer aWrite, DataRow aData,
                           DataRow aExtend) {
        // Status starts at 1 and each later step checks getValue() > 0. The first failure sets -1
        // and skips the rest; once formatting is reached, the definition's own CMReturn is
        // returned as is.
        CMReturn objRtn = new CMReturn(1);
        MsgFmtDefineInf aMsgFmtDefine = null;
        MsgFmtDefineSelectorInf aMsgFmtDefineSelector = null;
        String aDefineServiceCode;
        try {
            //根据在映射表中找到类型对应的处理方法
            if (objRtn.getValue() > 0) {
                aMsgFmtDefineSelector = (MsgFmtDefineSelectorInf)
                                        aSelectorMaps.get(aType);
                if (aMsgFmtDefineSelector == null) {
                    objRtn.setValue( -1,
                                    "" + aType + "");
                }
            }

            if (objRtn.getValue() > 0) {
                // Only an empty string counts as "no mapping" here. A null code passes this test
                // and reaches the map lookup, which gives -1 unless something was stored under a
                // null key.
                aDefineServiceCode = aMsgFmtDefineSelector.getDefineImp(aType,
                        aExtend);
                //如有对应的映射关系，继续寻找对应的处理方法；否则返回错误
                if (!"".equals(aDefineServiceCode)) {
                    aMsgFmtDefine = (MsgFmtDefineInf)
                                    aDefineMaps.get(aDefineServiceCode);
                    //进行格式化
                    if (aMsgFmtDefine != null) {
                        objRtn = aMsgFmtDefine.format(aData, aWrite);
                    }
                    else {
                        objRtn.setValue( -1,
                                        "" + aType + "");
                    }
                }
                else {
                    objRtn.setValue( -1,
                                    "" + aType + "");
                }
            }
        }
        catch (Exception e) {
            // Any exception, including a ClassCastException from a wrongly typed map entry, is
            // logged and turned into status -1.
            e.printStackTrace();
            logger.info(e);
            objRtn.setValue( -1, "");
        }
        return objRtn;
    }

    /**
     * The constructor's full load: all selector rows first, then all definition rows. Neither
     * table is read while loading.
     */
    private void init() {
        System.out.println("");
        initSelectMap();
        initDefineMap();
    }

    /**
     * Each selector row becomes an instance of the class named in select_url, built with that same
     * row and stored under the row's type column. A row that throws is logged and skipped, because
     * the try is inside the loop, and the remaining rows still load.
     */
    private void initSelectMap() {

        DataList aTypeList = MsgFormatServiceFactory.getSelectList();
        if (aTypeList != null && aTypeList.size() > 0) {
            for (int i = 0; i < aTypeList.size(); i++) {
                //获取调用类的实例，存入报文调用的Class中
                try {
                    DataRow row = aTypeList.get(i);
                    if (row != null) {
                        // The argument-type array names DataRow explicitly and pairs with the
                        // single row argument built next.
                        Class[] argsClass = new Class[] {
                                            Class.forName(
                                                    "com.dallevan.platform.system.base.DataRow")
                        };
                        Object[] args = new Object[] {
                                        row};
                        MsgFmtDefineSelectorInf aMsgFmtDefineSelector = (
                                MsgFmtDefineSelectorInf)
                                RefUtils.newInstance(row.getString("select_url"),
                                argsClass, args);
                        // A null instance is only logged, leaving no entry for this type, so a
                        // later format call for it returns -1.
                        if (aMsgFmtDefineSelector != null) {
                            aSelectorMaps.put(row.getString("type"),
                                              aMsgFmtDefineSelector);
                            logger.info(MsgFormat.class +
                                ".initSelectMap." +
                                row.getString("type") + "");
                        }
                        else {
                            logger.info(MsgFormat.class +
                                ".initSelectMap." +
                                row.getString("type") + "");
                        }
                    }
                }
                catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    logger.info(e);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    logger.info(e);
                }
            }
        }
    }

    /**
     * The null check in the loop condition makes a missing list a no-op. Rows whose server_url is
     * null or empty are skipped with continue before any instance is built.
     */
    private void initDefineMap() {
        DataList aDefineList = MsgFormatServiceFactory.getDefineList();
        for (int i = 0; aDefineList != null && i < aDefineList.size(); i++) {
            //实例化处理报文元素的方法
            try {
                DataRow aDefineRow = aDefineList.get(i);

                Class[] argsClass = new Class[] {
                                    Class.forName(
                                            "com.dallevan.platform.system.base.DataRow")
                };
                Object[] args = new Object[] {
                                aDefineRow};
                if (aDefineRow.getString("server_url") == null ||
                    "".equals(aDefineRow.getString("server_url"))) {
                    continue;
                }
                MsgFmtDefineInf aMsgDefine = (MsgFmtDefineInf)
                                             RefUtils.newInstance(aDefineRow.
                        getString("server_url"), argsClass,
                        args);
                if (aMsgDefine != null) {
                    // Stored under server_code, which is the value selectors return from
                    // getDefineImp. A repeated code keeps the later row's instance.
                    aDefineMaps.put(aDefineRow.getString("server_code"),
                                    aMsgDefine);
                    logger.info(MsgFormat.class +
                                ".initDefineMap." +
                                aDefineRow.getString("server_code") +
                                " \u02b5\ufffd\ufffd\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd");
                }
                else {
                    logger.info(MsgFormat.class +
                                ".initDefineMap." +
                                aDefineRow.getString("server_code") + "");
                }
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
                logger.info(e);
            }
            catch (Exception e) {
                e.printStackTrace();
                logger.info(e);
            }

        }
    }

    /**
     * 获取类型代码
     */
    private void initSelectMap(String aDefineType) {
        try {

            // Unlike the bulk load, the entry goes under the requested aDefineType, not the row's
            // own type column. A null row leaves the map unchanged.
            DataRow row = MsgFormatServiceFactory.getSelectRow(aDefineType);

            if (row != null) {
                Class[] argsClass = new Class[] {
                                    Class.forName(
                                            "com.dallevan.platform.system.base.DataRow")
                };
                Object[] args = new Object[] {
                                row};
                MsgFmtDefineSelectorInf aMsgFmtDefineSelector = (
                        MsgFmtDefineSelectorInf)
                        RefUtils.newInstance(row.getString("select_url"),
                                             argsClass, args);
                if (aMsgFmtDefineSelector != null) {
                    aSelectorMaps.put(aDefineType,
                                      aMsgFmtDefineSelector);
                    logger.info(MsgFormat.class + ".initSelectMap." +
                                aDefineType + "");
                }
                else {
                    logger.info(MsgFormat.class + ".initSelectMap." +
                                aDefineType + "");
                }
            }
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            logger.info(e);
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.info(e);
        }
    }

    /**
     * 创建类
     */
    private void initDefineMap(String aDefineCode) {
        try {
            // The entry is stored under the row's server_code, not under aDefineCode, so lookups
            // must use the code the row carries. A null row or an empty server_url leaves the map
            // unchanged.
            DataRow aDefineRow = MsgFormatServiceFactory.getDefineRow(
                    aDefineCode);
            if (aDefineRow != null) {
                Class[] argsClass = new Class[] {
                                    Class.forName(
                                            "com.dallevan.platform.system.base.DataRow")
                };
                Object[] args = new Object[] {
                                aDefineRow};
                if (aDefineRow.getString("server_url") == null ||
                    "".equals(aDefineRow.getString("server_url"))) {
                    return;
                }
                MsgFmtDefineInf aMsgDefine = (MsgFmtDefineInf)
                                             RefUtils.newInstance(aDefineRow.
                        getString("server_url"), argsClass,
                        args);
                if (aMsgDefine != null) {
                    aDefineMaps.put(aDefineRow.getString("server_code"),
                                    aMsgDefine);
                    logger.info(MsgFormat.class +
                                ".initDefineMap." +
                                aDefineRow.getString("server_code") +
                                " \u02b5\ufffd\ufffd\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd");
                }
                else {
                    logger.info(MsgFormat.class +
                                ".initDefineMap." +
                                aDefineRow.getString("server_code") + "");
                }
            }
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            logger.info(e);
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.info(e);
        }
    }

    /**
     * Sample input for the SIGN type used by main: a Head row nested under the top-level row.
     */
    public static DataRow getSignExampleData4XML1() {
        DataRow aIn = new CMData();
        DataRow listRow0 = new CMData();
        //头部
        listRow0.put("Processing_code", "");
        listRow0.put("", "asdasd");
        listRow0.put("trans_date", "111111");
        listRow0.put("trans_time", "222222");
        listRow0.put("Bus_num", "333333");
        listRow0.put("sign_code", "444444");
        listRow0.put("", "555555");
        aIn.put("Head", listRow0);
        return aIn;
    }

    /**
     * Sample nested data in which serialRow and recList are single objects placed into both list
     * rows, so each list row refers to the same serial and recipient data.
     */
    public static DataRow getExampleData4XML1() {
        DataRow aIn = new CMData();
        aIn.put("Userid", "-9999");
        aIn.put("Username", "guest");
        aIn.put("Expect_date", new Date());

        DataRow listRow0 = new CMData();
        DataRow listRow1 = new CMData();

        //头部
        listRow0.put("Pay_account", "");
        DataRow serialRow = new CMData(); //序号为组,多次使用
        serialRow.put("serial", "1231");
        serialRow.put("bank_serial", "");

        listRow0.put("serial", serialRow);
        listRow1.put("serial", serialRow);
        //明细
        listRow1.put("Pay_account", "asdasd");

        DataList recList = new CMDataList();
        DataRow recRow0 = new CMData();
        DataRow recRow1 = new CMData();

        recRow0.put("rec_account", "");
        recRow0.put("pl_amount", "123");
        recRow1.put("rec_account", "");
        recRow1.put("pl_amount", "");
        recList.add(recRow0);
        recList.add(recRow1);
        listRow1.put("rec_account", recList);
        listRow0.put("rec_account", recList);

        DataList detailList = new CMDataList();
        // Two passes add listRow0 and listRow1 twice each, so Detail holds four entries that are
        // only two distinct row objects.
        for (int i = 0; i < 2; i++) {
            detailList.add(listRow0);
            detailList.add(listRow1);
        }

        aIn.put("Detail", detailList);

        return aIn;
    }

    /**
     * Wraps the XML sample as body, with server_type Tran and bank 110 beside it.
     */
    public static DataRow getExampleData4XML() {
        DataRow aIn = new CMData();
        System.out.println("");
        aIn.put("UserId", "-9999");
        aIn.put("Username", "guest");
        aIn.put("server_type", "Tran");
        aIn.put("bank", "110"); //银行代码
        aIn.put("body", getExampleData4XML1());
        return aIn;
    }

    /**
     * Wraps the MT101 body sample, with keyValue 101 beside it.
     */
    public static DataRow getExampleData4MT101() {
        DataRow aIn = new CMData();
        aIn.put("Username", "guest");
        aIn.put("UserId", "-9999");
        aIn.put("Expect_date", new Date());
        aIn.put("server_type", "");
        aIn.put("keyAttr", "");
        aIn.put("keyValue", "101");
        aIn.put("body", getExampleData4MT1011());
        return aIn;
    }

    /**
     * Builds HEAD, BODY and TRAILER sections. BODY ends with four entries alternating aBodyRow1
     * and aBodyRow2, and each of those carries a two-row BODYLIST.
     */
    public static DataRow getExampleData4MT1011() {
        DataRow aIn = new CMData();
        //头部
        DataRow aHeadRow = new CMData();
        //尾部
        DataRow aTrailerRow = new CMData();
        //主体
        DataList aBodyList = new CMDataList();
        aHeadRow.put("FILE_TYPE", "44");
        aHeadRow.put("", "4");
        aIn.put("HEAD", aHeadRow);

        DataRow aBodyRow1 = new CMData();
        aBodyRow1.put("PROC_UNIT", "");
        aBodyRow1.put("", "2");
        DataList aBodyList1 = new CMDataList();
        // Uses put's return value as the list element, the same chaining main uses to build its
        // extension row.
        aBodyList1.add(new CMData().put("PROC_UNIT", "12"));
        aBodyList1.add(new CMData().put("PROC_UNIT", "12"));
        aBodyRow1.put("BODYLIST", aBodyList1);
        DataRow aBodyRow2 = new CMData();
        aBodyRow2.put("PROC_UNIT", "");
        aBodyRow2.put("", "2");
        DataList aBodyList2 = new CMDataList();
        aBodyList2.add(new CMData().put("PROC_UNIT", "12"));
        aBodyList2.add(new CMData().put("PROC_UNIT", "12"));
        aBodyRow2.put("BODYLIST", aBodyList2);
        for (int i = 0; i < 2; i++) {
            aBodyList.add(aBodyRow1);
            aBodyList.add(aBodyRow2);
        }
        aIn.put("BODY", aBodyList);
        aTrailerRow.put("EOF_ID", "");
        aTrailerRow.put("Checksum", "aaaaaaaaaa");
        aIn.put("TRAILER", aTrailerRow);
        return aIn;
    }

    /**
     * Sample pay-text data: body holds aRow1 twice, and total's SumAccount of 90.4 equals those
     * two entries of 45.20 pl_amount added together.
     */
    public static DataRow getExampleData4PayText1() {
        DataRow aIn = new CMData();
        //头部
        DataRow aHead = new CMData();
        //合计
        DataRow aTotal = new CMData();
        //主体
        DataList aBody = new CMDataList();
        aIn.put("head", aHead);
        aIn.put("body", aBody);
        aIn.put("total", aTotal);

        aHead.put("User_company_name", "");
        aHead.put("User_name", "Guest");
        aHead.put("List_num", "2");
        DataRow aRow1 = new CMData();
        aRow1.put("Account_code", "");
        aRow1.put("Account_name", "1111");
        DataList aBodyList = new CMDataList();
        DataRow aBodyListRow = new CMData();
        aBodyListRow.put("Rec_account_code", "");
        aBodyListRow.put("Rec_account_name", "11");
        aBodyListRow.put("pl_amount", 45.20);
        aBodyListRow.put("Expect_date", new Date());
        aBodyList.add(aBodyListRow);
        aRow1.put("BodyList", aBodyList);

        for (int i = 0; i < 2; i++) {
            aBody.add(aRow1);
        }
        aTotal.put("SumAccount", 90.4);
        return aIn;
    }

    /**
     * Wraps the pay-text body with server_type PayText and the keyAttr/keyValue pair code and
     * 0001.
     */
    public static DataRow getExampleData4PayText() {
        DataRow aIn = new CMData();
        aIn.put("Username", "guest");
        aIn.put("UserId", "-9999");
        aIn.put("Expect_date", new Date());
        aIn.put("server_type", "PayText");
        aIn.put("keyAttr", "code");
        aIn.put("keyValue", "0001");
        aIn.put("body", getExampleData4PayText1());
        return aIn;
    }

    /**
     * A manual run that builds a new instance, reloading both tables. It then formats type SIGN
     * with the sign sample and passes a row with code 0001 as the extension data the SIGN selector
     * receives.
     */
    public static void main(String[] args) {
        try {
            MsgFormat aFormat = new MsgFormat();
            System.out.println("");
            System.out.println(aFormat.format("SIGN", getSignExampleData4XML1(),
                                              new CMData().put("code", "0001")));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
}
