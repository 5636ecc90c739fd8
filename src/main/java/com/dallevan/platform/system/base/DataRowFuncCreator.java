/*
 * Maps func_plus, func_subtract, func_divide and func_multiple to DataRowFuncParsor objects
 * sharing one row; each name without "func_" matches a DataRowConvertRule method.
 */
package com.dallevan.platform.system.base;

import java.util.HashMap;
import java.util.Map;

public class DataRowFuncCreator {

  public static Map getSqlFuncs(DataRow aRow) {
    Map<String, Object> funcParsorMap = new HashMap<String, Object>();
    
    funcParsorMap.put("func_plus", new DataRowFuncParsor("func_plus", aRow));
    funcParsorMap.put("func_subtract", new DataRowFuncParsor("func_subtract", aRow));
    funcParsorMap.put("func_divide", new DataRowFuncParsor("func_divide", aRow));
    funcParsorMap.put("func_multiple", new DataRowFuncParsor("func_multiple", aRow));
    
    return funcParsorMap;
  }

}
