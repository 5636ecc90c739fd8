/*
 * Keeps a lazily built, process-wide registry of objects, one per child of the InitClass element
 * in an XML config file, keyed by element name. The first getInitBean call fills the registry, and
 * editMsgClass goes through getInitBean, so it can trigger that load too. editMsgClass uses the
 * registry to re-initialise the formatter or parser entry with new definition settings.
 */
package com.dallevan.platform.system.msg;

import com.dallevan.platform.system.msg.msgformat.MsgFormat;
import com.dallevan.platform.system.msg.msgparsor.MsgParsor;
import com.dallevan.platform.system.utils.RefUtils;
import com.dallevan.platform.system.utils.XMLParsor;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class MsgFactor {
    private static String config = "config/fc/SysConfig.xml";

    /**
     * Element name to instance. It stays null until the first load finishes, and getInitBean
     * treats null as "not loaded yet".
     */
    private static Map initMap = null;

    public MsgFactor() {
    }

    public static Object getInitBean(String aKey) {
        if (initMap == null) {
            initSysClass();
        }
        return initMap.get(aKey);
    }

    public static void editMsgClass(String aMsgFlag, String aDefineType,
                                    String aDefineCode) {
        // Flag "0" re-initialises the formatter bean and "1" the parser bean; any other flag, null
        // included, does nothing.
        if ("0".equals(aMsgFlag)) {
            ((MsgFormat)getInitBean("MsgFormat")).init(aDefineType, aDefineCode);
        } else if ("1".equals(aMsgFlag)) {
            ((MsgParsor)getInitBean("MsgParsor")).init(aDefineType, aDefineCode);
        }

    }

    private static void initSysClass() {
        String className;
        Map aInitMap = new HashMap();
        XMLParsor objParsor = new XMLParsor();
        try {
            objParsor.loadRes(config);
            List oInitList = objParsor.getElement("InitClass").
                getChildren();
            if (oInitList != null) {
                for (int i = 0; i < oInitList.size(); i++) {
                    Element aElement = (Element) oInitList.get(i);
                    className = aElement.getName();
                    // Each child adds one entry: its element name is the key and its impl
                    // attribute names the class to instantiate. A repeated name keeps the later
                    // instance.
                    String impl = aElement.getAttributeValue("impl");
                    aInitMap.put(className, RefUtils.newInstance(impl));
                }
            }
            initMap = aInitMap;

        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {

    }

}
