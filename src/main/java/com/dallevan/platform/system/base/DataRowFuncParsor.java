/*
 * Holds one pending arithmetic call bound to a row. Once setPara supplies the operands, toString
 * runs the call through a new DataRowConverter and returns its formatted result.
 */
package com.dallevan.platform.system.base;

import com.dallevan.platform.system.utils.StringUtils;

import java.util.List;

public class DataRowFuncParsor {

  private String methodName = "";
  private int scale = 0;
  private List paraList = null;
  private DataRow objRow = null;
  
  public DataRowFuncParsor(String aMethodName,int aScale,DataRow aRow){
    methodName = aMethodName;
    scale = aScale;
    objRow = aRow;
  }
  
  public DataRowFuncParsor(String aMethodName,DataRow aRow){
    methodName = aMethodName;
    objRow = aRow;
  }
  
  public void setPara(List aParas){
    paraList = aParas;
  }
  
  @Override
  public String toString(){
    String strRtn = "";
    CMData paraRow = new CMData();
    if(!"".equals(methodName)){
      // The field itself loses the prefix, e.g. "func_divide" becomes "divide", so later calls
      // reuse the stripped name.
      methodName = methodName.replace("func_", "");
      paraRow.put("methodName", methodName);
      paraRow.put("returnScale", scale);
      paraRow.put("paras", paraList);
      paraRow.put("originalRow", objRow);
    }
    
    DataRowConverter rowConverter = new DataRowConverter();
    Object objResult = null;
    try {
      objResult = rowConverter.invokeMethod(paraRow);
    } catch (Exception e) {
      // Failures such as a wrong parameter count are printed, not thrown, leaving objResult null.
      e.printStackTrace();
    }
    
    strRtn = StringUtils.formatObject(objResult);
    
    return strRtn;
  }
}
