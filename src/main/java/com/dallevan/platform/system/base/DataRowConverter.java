/*
 * Evaluates a small arithmetic call described by a map-like DataRow. invokeMethod reads
 * "methodName", "paras" and "originalRow", finds the same-named method on a DataRowConvertRule by
 * reflection, and calls it with the parameter list and the original row. Each rule method takes
 * two operands and an optional third entry giving the decimal scale. An operand is either a
 * numeric literal or an attribute name looked up case-insensitively in the row. The arithmetic is
 * delegated to NumberUtils, and the result comes back as a string formatted to that scale, which
 * is derived from the operands' own decimal places when none is given.
 */
package com.dallevan.platform.system.base;

import com.dallevan.platform.system.utils.NumberUtils;
import com.dallevan.platform.system.utils.StringUtils;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class DataRowConverter {
  
  /**
   * Rule object whose declared methods invokeMethod searches; replacing it through the setter
   * changes which operations a methodName can reach.
   */
  private DataRowConvertRule objRowMapping = new DataRowConvertRule();
  
  /**
   * Returns null when aRow is null, when no declared method has the requested name, or when
   * "paras" is null. Otherwise it returns what the matched method returns, and any exception that
   * method throws arrives wrapped in InvocationTargetException.
   */
  public Object invokeMethod(DataRow aRow) throws Exception{
      Object objResult = null;
      List paraList = null;

      if (aRow != null) {
        String methodName = aRow.getString("methodName");

        // getDeclaredMethods excludes inherited methods, so a subclass given to setObjRowMapping
        // exposes only the methods it declares itself; the order of the returned array is
        // unspecified.
        Method[] methods = objRowMapping.getClass().getDeclaredMethods();

        for (int i = 0; i < methods.length; i++) {
          Method objMethod = methods[i];

          String funcName = objMethod.getName();
          // An empty methodName never matches, and the loop stops after the first invocation.
          if (!"".equals(methodName) && funcName.equals(methodName)) {
            paraList = (List) aRow.get("paras");
            if (paraList != null) {
              // Exactly two arguments are passed, the list and the original row, matching the
              // (List, DataRow) signature of the rule methods.
              objResult = objMethod.invoke(objRowMapping,
                  new Object[] { paraList, aRow.get("originalRow") });
              break;
            }
          }
        }
      }
      return objResult;
    }

  public DataRowConvertRule getObjRowMapping() {
    return objRowMapping;
  }

  public void setObjRowMapping(DataRowConvertRule objRowMapping) {
    this.objRowMapping = objRowMapping;
  }  
  
  

  /**
   * DataRow 转换类，解析方法如plus，divide、multiple、subtract
   */
  static class DataRowConvertRule {

    /**
     * Divides the first operand by the second. For example, paras ["10", "3"] derive scale 0 and
     * format the quotient with pattern "0", while ["10", "3", "2"] use pattern "0.00".
     */
    public String divide(List<String> aParaList, DataRow aRow) throws Exception {
      int iSize = aParaList.size();
      double divideResult = 0;
      int returnScale = 0;

      // Only two or three parameters are accepted; any other count falls through to the exception
      // at the end of the method.
      if (iSize >= 2 && iSize <= 3) {
        String objParam1 = aParaList.get(0);

        // matches() must cover the whole string and end on a word character. "12.5" and "7l" are
        // therefore taken literally, while "price" or "12." are treated as row keys.
        if (!objParam1.matches("^\\-?\\d*\\.?\\d*[l|d|f]?\\b")) {
          String attr = objParam1;
          // The lookup yields an empty string when no attribute matches, and that case is rejected
          // below with the key in the message.
          objParam1 = getValueFromRow(objParam1, aRow);

          //如果在Row中没有取到数值，则报错
          if ("".equals(objParam1)) {
            throw new Exception("\ufffd\u06b4\ufffd\u05ea\ufffd\ufffd\ufffd\ufffdDataRow\ufffd\u0432\ufffd\ufffd\ufffd\ufffd\ufffd'" + attr + "'\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
          }
        }
        // Strips suffix letters from the literal or looked-up value, so "7l" becomes "7". A
        // looked-up value that is still not numeric makes Double.valueOf throw
        // NumberFormatException.
        objParam1 = objParam1.replaceAll("[l|d|f]", "");

        String objParam2 = aParaList.get(1);
        if (!objParam2.matches("^\\-?\\d*\\.?\\d*[l|d|f]?\\b")) {
          String attr = objParam2;
          objParam2 = getValueFromRow(objParam2, aRow);

          //如果在Row中没有取到数值，则报错
          if ("".equals(objParam2)) {
            throw new Exception("\ufffd\u06b4\ufffd\u05ea\ufffd\ufffd\ufffd\ufffdDataRow\ufffd\u0432\ufffd\ufffd\ufffd\ufffd\ufffd'" + attr + "'\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
          }
        }
        
        //去掉数值中的l、d、f标识
        objParam2 = objParam2.replaceAll("[l|d|f]", "");

        // A third entry overrides the derived scale. When it is null or empty, returnScale stays 0
        // and the result is formatted as a whole number.
        if (iSize == 3) {
          String divideScale = aParaList.get(2);
          if (divideScale != null && !"".equals(divideScale)) {
            // Only digits such as "2" pass; a sign or dot throws. Integer.parseInt can still throw
            // for a digit string beyond int range.
            if (!divideScale.matches("\\b\\d*\\b")) {
              throw new Exception("DataRow\ufffd\ufffd\ufffd\ufffd\u05ea\ufffd\ufffd\u02b1,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3fab\u0237\ufffd\ufffd'" + divideScale
                  + "'\ufffd\ufffd\ufffd\ufffd\u0237!");
            } else {
              returnScale = Integer.parseInt(divideScale);
            }
          }
        } else {
          // With no scale given, the larger count of decimal places among the operands is used, so
          // "1.5" and "2.25" give 2.
          returnScale = getReturnScale(objParam1, objParam2);
        }
        
        // Here the scale is decided before the arithmetic because div takes it as an argument.
        divideResult = NumberUtils.div(Double.valueOf(objParam1),
            Double.valueOf(objParam2), returnScale);

        return formatDouble(divideResult, returnScale);
      }

      // Reached only for a wrong parameter count.
      throw new Exception("DataRow\u05ea\ufffd\ufffd\u02b1,\u0231\ufffd\u0671\ufffd\u04aa\u05ea\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
    }

    /**
     * Uses the same operand and scale handling as divide, but the product is computed first and
     * the scale affects only formatting, so "1.5" times "2.25" prints with pattern "0.00".
     */
    public String multiple(List<String> aParaList, DataRow aRow) throws Exception {
      int iSize = aParaList.size();
      double multiResult = 0;
      int returnScale = 0;

      if (iSize >= 2 && iSize <= 3) {
        String objParam1 = aParaList.get(0);

        if (!objParam1.matches("^\\-?\\d*\\.?\\d*[l|d|f]?\\b")) {
          String attr = objParam1;
          objParam1 = getValueFromRow(objParam1, aRow);

          //如果在Row中没有取到数值，则报错
          if ("".equals(objParam1)) {
            throw new Exception("\ufffd\u06b4\ufffd\u05ea\ufffd\ufffd\ufffd\ufffdDataRow\ufffd\u0432\ufffd\ufffd\ufffd\ufffd\ufffd'" + attr + "'\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
          }
        }
        objParam1 = objParam1.replaceAll("[l|d|f]", "");

        String objParam2 = aParaList.get(1);
        if (!objParam2.matches("^\\-?\\d*\\.?\\d*[l|d|f]?\\b")) {
          String attr = objParam2;
          objParam2 = getValueFromRow(objParam2, aRow);

          //如果在Row中没有取到数值，则报错
          if ("".equals(objParam2)) {
            throw new Exception("\ufffd\u06b4\ufffd\u05ea\ufffd\ufffd\ufffd\ufffdDataRow\ufffd\u0432\ufffd\ufffd\ufffd\ufffd\ufffd'" + attr + "'\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
          }
        }
        
        objParam2 = objParam2.replaceAll("[l|d|f]", "");
        
        // NumberUtils.mul receives no scale, so the visible rounding happens in formatDouble.
        multiResult = NumberUtils.mul(Double.valueOf(objParam1),
            Double.valueOf(objParam2));

        if (iSize == 3) {
          String multiScale = aParaList.get(2);
          if (multiScale != null && !"".equals(multiScale)) {
            if (!multiScale.matches("\\b\\d*\\b")) {
              throw new Exception("DataRow\ufffd\ufffd\ufffd\ufffd\u05ea\ufffd\ufffd\u02b1,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3fab\u0237\ufffd\ufffd'" + multiScale
                  + "'\ufffd\ufffd\ufffd\ufffd\u0237!");
            } else {
              returnScale = Integer.parseInt(multiScale);
            }
          }
        } else {
          returnScale = getReturnScale(objParam1, objParam2);
        }

        return formatDouble(multiResult, returnScale);
      }

      throw new Exception("DataRow\u05ea\ufffd\ufffd\u02b1,\u0231\ufffd\u0671\ufffd\u04aa\u05ea\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
    }

    /**
     * Adds two operands with the same resolution and scale rules as multiple; "0.1" and "0.25"
     * derive scale 2.
     */
    public String plus(List<String> aParaList, DataRow aRow) throws Exception {
      int iSize = aParaList.size();
      double plusResult = 0;
      int returnScale = 0;

      if (iSize >= 2 && iSize <= 3) {
        String objParam1 = aParaList.get(0);

        if (!objParam1.matches("^\\-?\\d*\\.?\\d*[l|d|f]?\\b")) {
          String attr = objParam1;
          objParam1 = getValueFromRow(objParam1, aRow);

          //如果在Row中没有取到数值，则报错
          if ("".equals(objParam1)) {
            throw new Exception("\ufffd\u06b4\ufffd\u05ea\ufffd\ufffd\ufffd\ufffdDataRow\ufffd\u0432\ufffd\ufffd\ufffd\ufffd\ufffd'" + attr + "'\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
          }
        }
        objParam1 = objParam1.replaceAll("[l|d|f]", "");

        String objParam2 = aParaList.get(1);
        if (!objParam2.matches("^\\-?\\d*\\.?\\d*[l|d|f]?\\b")) {
          String attr = objParam2;
          objParam2 = getValueFromRow(objParam2, aRow);

          //如果在Row中没有取到数值，则报错
          if ("".equals(objParam2)) {
            throw new Exception("\ufffd\u06b4\ufffd\u05ea\ufffd\ufffd\ufffd\ufffdDataRow\ufffd\u0432\ufffd\ufffd\ufffd\ufffd\ufffd'" + attr + "'\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
          }
        }
        
        objParam2 = objParam2.replaceAll("[l|d|f]", "");
        
        plusResult = NumberUtils.sum(Double.valueOf(objParam1),
            Double.valueOf(objParam2));

        if (iSize == 3) {
          String plusScale = aParaList.get(2);
          if (plusScale != null && !"".equals(plusScale)) {
            if (!plusScale.matches("\\b\\d*\\b")) {
              throw new Exception("DataRow\ufffd\ufffd\ufffd\ufffd\u05ea\ufffd\ufffd\u02b1,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3fab\u0237\ufffd\ufffd'" + plusScale
                  + "'\ufffd\ufffd\ufffd\ufffd\u0237!");
            } else {
              returnScale = Integer.parseInt(plusScale);
            }
          }
        } else {
          returnScale = getReturnScale(objParam1, objParam2);
        }

        return formatDouble(plusResult, returnScale);
      }

      throw new Exception("DataRow\u05ea\ufffd\ufffd\u02b1,\u0231\ufffd\u0671\ufffd\u04aa\u05ea\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
    }

    /**
     * Subtracts the second operand from the first, with the same rules as plus.
     */
    public String subtract(List<String> aParaList, DataRow aRow) throws Exception {
      int iSize = aParaList.size();
      double subResult = 0;
      int returnScale = 0;

      if (iSize >= 2 && iSize <= 3) {
        String objParam1 = aParaList.get(0);

        if (!objParam1.matches("^\\-?\\d*\\.?\\d*[l|d|f]?\\b")) {
          String attr = objParam1;
          objParam1 = getValueFromRow(objParam1, aRow);

          //如果在Row中没有取到数值，则报错
          if ("".equals(objParam1)) {
            throw new Exception("\ufffd\u06b4\ufffd\u05ea\ufffd\ufffd\ufffd\ufffdDataRow\ufffd\u0432\ufffd\ufffd\ufffd\ufffd\ufffd'" + attr + "'\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
          }
        }
        objParam1 = objParam1.replaceAll("[l|d|f]", "");

        String objParam2 = aParaList.get(1);
        if (!objParam2.matches("^\\-?\\d*\\.?\\d*[l|d|f]?\\b")) {
          String attr = objParam2;
          objParam2 = getValueFromRow(objParam2, aRow);

          //如果在Row中没有取到数值，则报错
          if ("".equals(objParam2)) {
            throw new Exception("\ufffd\u06b4\ufffd\u05ea\ufffd\ufffd\ufffd\ufffdDataRow\ufffd\u0432\ufffd\ufffd\ufffd\ufffd\ufffd'" + attr + "'\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
          }
        }
        
        objParam2 = objParam2.replaceAll("[l|d|f]", "");
        
        subResult = NumberUtils.sub(Double.valueOf(objParam1),
            Double.valueOf(objParam2));

        if (iSize == 3) {
          String subScale = aParaList.get(2);
          if (subScale != null && !"".equals(subScale)) {
            if (!subScale.matches("\\b\\d*\\b")) {
              throw new Exception("DataRow\ufffd\ufffd\ufffd\ufffd\u05ea\ufffd\ufffd\u02b1,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3fab\u0237\ufffd\ufffd'" + subScale
                  + "'\ufffd\ufffd\ufffd\ufffd\u0237!");
            } else {
              returnScale = Integer.parseInt(subScale);
            }
          }
        } else {
          returnScale = getReturnScale(objParam1, objParam2);
        }

        return formatDouble(subResult, returnScale);
      }

      throw new Exception("DataRow\u05ea\ufffd\ufffd\u02b1,\u0231\ufffd\u0671\ufffd\u04aa\u05ea\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
    }

    /**
     * 根据Key，在DataRow中获取属性值
     * 
     * @param aKey    对应DataRow的属性名
     * @param aRow    DataRow
     * @return  返回对应属性值，如果没有找到返回空
     */
    private String getValueFromRow(String aKey, DataRow aRow) {
      // Keys are compared case-insensitively in getAttrs order, so "Price" finds an attribute
      // stored as "price", and the first match wins.
      List attrList = aRow.getAttrs();
      
      Iterator iterator = attrList.iterator();
      while(iterator.hasNext()){
        String strKey = (String) iterator.next();
        if(aKey.equalsIgnoreCase(strKey)){
          return StringUtils.formatObject(aRow.get(strKey));
        }
      }

      // An empty return looks the same as an attribute whose formatted value is empty; callers
      // reject both.
      return "";
    }

    /**
     * 数字格式化，将数值按照精度转换成对应的数据格式
     */
    private String formatDouble(double aDouble, int aScale) {
      // Builds a pattern with one "0" per decimal place: scale 2 gives "0.00", while 0 or a
      // negative scale leaves plain "0".
      StringBuffer scaleBuffer = new StringBuffer();
      scaleBuffer.append("0");
      for (int i = 0; i < aScale; i++) {
        if (i == 0) {
          scaleBuffer.append(".");
        }
        scaleBuffer.append("0");
      }

      // DecimalFormat rounds HALF_EVEN by default and uses the default locale's symbols. As a
      // result, 0.125 at scale 2 prints as "0.12", and the separator may be a comma.
      DecimalFormat objFormat = new DecimalFormat(scaleBuffer.toString());
      return objFormat.format(aDouble);
    }

    /**
     * 分析两个数的精度，选择精度高的作为精度输出结果
     */
    private int getReturnScale(String aOriginalString, String aCompareString) {
      int scale = 0;
      String originalMantissa = "";
      String compareString = "";
      int orgLen = 0;
      int comLen = 0;

      // For scientific notation with a dot, such as "1.5E-3", decimal places are the mantissa
      // digits minus the exponent.
      if (aOriginalString.matches("^\\-?\\d*\\.\\d*E\\-?\\d*")) {
        String orgMantissa = aOriginalString.replaceFirst("^\\-?\\d*\\.", "");
        int orgManTotalLen = orgMantissa.replaceFirst("E\\-?\\d*", "").length();

        // Removing everything through the "E" leaves the exponent. For "1.5E-3" that is -3, so
        // orgLen = 1 - (-3) = 4, the decimals in 0.0015.
        int orgManLen = Integer.parseInt(aOriginalString.replaceFirst(".*\\-?E", ""));
        orgLen = orgManTotalLen - orgManLen;
      } else {
        // For plain numbers, the sign, integer part and first dot are removed, leaving the
        // fraction digits: "3.25" gives 2 and "7" gives 0.
        originalMantissa = aOriginalString.replaceFirst("^\\-?[^\\.]*\\.?", "");
        orgLen = originalMantissa.length();
      }

      // Same analysis for the second operand.
      if (aCompareString.matches("^\\-?\\d*\\.\\d*E\\-?\\d*")) {
        String comMantissa = aCompareString.replaceFirst("^\\-?\\d*\\.", "");
        int comManTotalLen = comMantissa.replaceFirst("E\\-?\\d*", "").length();

        int comManLen = Integer.parseInt(aCompareString.replaceFirst(".*\\-?E", ""));
        comLen = comManTotalLen - comManLen;
      } else {
        compareString = aCompareString.replaceFirst("^\\-?[^\\.]*\\.?", "");
        comLen = compareString.length();
      }

      // orgLen is kept only when it is both larger than comLen and positive. Otherwise comLen is
      // used even if negative, and formatDouble then formats it as a whole number.
      if (orgLen > comLen && orgLen > scale) {
        scale = orgLen;
      } else {
        scale = comLen;
      }

      return scale;
    }

  }
}
