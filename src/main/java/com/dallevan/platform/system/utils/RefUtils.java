/*
 * Wraps Java reflection and Commons BeanUtils PropertyUtils to create objects by class name, read
 * and write bean properties, look up and call methods, and copy data between beans and from JDBC
 * rows. getPropertyType, hasProperty and setProperty find a property through a public no-argument
 * method named "get" plus StringUtils.toInitialCase of the name, while getProperty and the
 * bean-copy methods go through PropertyUtils. Error handling differs by method: some rethrow,
 * getMethod and getMethodOfClass print and return null, and the copy methods skip any property
 * that fails.
 */
package com.dallevan.platform.system.utils;

import com.dallevan.platform.system.base.CMData;
import com.dallevan.platform.system.parse.Parse4XMLUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * <p>
 * Title:反射应用
 * </p>
 * <p>
 * Description: 使用反射进行的一些功能：动态创建java类、动态获取属性、动态调用方法等
 * </p>
 */

public class RefUtils {
    public RefUtils() {
    }

    /**
     * Needs an accessible no-argument constructor; any failure, including an unknown class name,
     * is printed and rethrown as an unchecked RuntimeException that carries the class name.
     */
    public static Object newInstance(String aClassName) {
        Object obj = null;
        try {
            Class objClass = Class.forName(aClassName);
            obj = objClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(aClassName + " create error\ufffd\ufffd");
        }
        return obj;
    }

    public static Object newInstance(String className, Class[] argsClass,
                                     Object[] args) throws Exception {
        Object objRtn = null;
        Class newoneClass = Class.forName(className);
        // getConstructor matches only public constructors whose parameter types equal argsClass
        // exactly, so a primitive parameter needs Integer.TYPE rather than Integer.class.
        Constructor cons = newoneClass.getConstructor(argsClass);
        objRtn = cons.newInstance(args);
        return objRtn;
    }

    public static Object getProperty(Object aObj, String aFieldName) throws
            Exception {
        // PropertyUtils also resolves nested and indexed property expressions, unlike the
        // get-prefix lookups below.
        return PropertyUtils.getProperty(aObj, aFieldName);
    }

    public static Class getPropertyType(Object aObj, String aFieldName) throws
            Exception {
        return getPropertyType(aObj.getClass(), aFieldName);
    }

    public static Class getPropertyType(Class aClass, String aFieldName) throws
            Exception {
        // A null parameter-type array asks for a no-argument method, and only a get-prefixed name
        // is tried, so boolean getters starting with "is" are not found.
        Method objMethod = aClass.getMethod("get" +
                                            StringUtils.toInitialCase(aFieldName),
                                            null);
        return objMethod.getReturnType();
    }

    public static boolean hasProperty(Class aClass, String aFieldName) {
        // Any lookup failure yields false, so this reports only whether the public getter exists,
        // not a field or a setter.
        try {
            aClass.getMethod("get" +
                             StringUtils.toInitialCase(aFieldName),
                             null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Object getPropertyOfStatic(String className, String fieldName) throws
            Exception {
        Object property = null;
        Class ownerClass = Class.forName(className);
        // getField finds public fields only, inherited ones included; for a static field Field.get
        // ignores its argument, so passing the Class object works.
        Field field = ownerClass.getField(fieldName);
        property = field.get(ownerClass);
        return property;
    }

    public static void setProperty(Object aObj, String aProperty,
                                   Object aValue) throws Exception {
        // The setter's parameter type is taken from the getter's return type, so the property
        // needs a public getter and a public setter of exactly that type.
        Method objMethod = aObj.getClass().getMethod("set" +
                StringUtils.toInitialCase(aProperty),
                getPropertyType(aObj, aProperty));
        invokeMethod(aObj, objMethod, new Object[] {aValue});
    }

    public static boolean isInstance(Object obj, Class cls) {
        // Same as obj instanceof cls; a null obj gives false.
        return cls.isInstance(obj);
    }

    public static Object invokeMethod(Object owner, String methodName,
                                      Class[] argsClass, Object[] args) throws
            Exception {
        Object objRtn = null;
        Class ownerClass = owner.getClass();
        // getMethod needs exact parameter types and finds public methods only, inherited ones
        // included.
        Method method = ownerClass.getMethod(methodName, argsClass);
        objRtn = method.invoke(owner, args);
        return objRtn;
    }

    public static Object invokeMethod(Object owner, Method method,
                                      Object[] args) throws Exception {
        Object objRtn = null;
        // An exception thrown by the called method arrives wrapped in InvocationTargetException.
        objRtn = method.invoke(owner, args);
        return objRtn;
    }

    public static Object invokeMethodOfStatic(String className,
                                              String methodName,
                                              Class[] argsClass,
                                              Object[] args) throws Exception {
        Object objRtn = null;
        Class ownerClass = Class.forName(className);
        Method method = ownerClass.getMethod(methodName, argsClass);
        // A null receiver works only for static methods; an instance method throws
        // NullPointerException here.
        objRtn = method.invoke(null, args);
        return objRtn;
    }

    public static Object invokeMethodOfStatic(Method method,
                                              Object[] args) throws Exception {
        Object objRtn = null;
        objRtn = method.invoke(null, args);
        return objRtn;
    }

    /**
     * 取得对象的方法
     *
     * @param methodName String
     * @param argsClass Class[]
     * @return Method
     */
    public static Method getMethod(Object owner, String methodName,
                                   Class[] argsClass) {
        Method objRtn = null;
        try {
            Class ownerClass = owner.getClass();
            // Failures such as NoSuchMethodException are printed and turned into null, so callers
            // must check the result before invoking it.
            objRtn = ownerClass.getMethod(methodName, argsClass);
        } catch (Exception e) {
            e.printStackTrace();
            objRtn = null;
        }
        return objRtn;
    }

    /**
     * 根据类名取得方法
     *
     * @param aClass String
     * @param methodName String
     * @param argsClass Class[]
     * @return Method
     */
    public static Method getMethodOfClass(String aClass, String methodName,
                                          Class[] argsClass) {
        Method objRtn = null;
        try {
            Class ownerClass = Class.forName(aClass);
            // Covers both an unknown class name and a missing method; either gives null after
            // printing the stack trace.
            objRtn = ownerClass.getMethod(methodName, argsClass);
        } catch (Exception e) {
            e.printStackTrace();
            objRtn = null;
        }
        return objRtn;
    }

    public static void main(String[] args) {
        try {
            test2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void test2() throws Exception {
    }

    public static void test1() {
        //动态创建类,并动态执行方法
        CMData objData = new CMData();
        Object[] objArgs = new Object[2];
        objArgs[0] = "tt";
        objArgs[1] = new Integer(1);
        try {
            Class[] argsClass = new Class[2];
            argsClass[0] = Class.forName("java.lang.String");
            // Integer.TYPE is the primitive int class, so this looks up put(String, int); invoke
            // unboxes the Integer in objArgs to match.
            argsClass[1] = Integer.TYPE;
            Object objRtn = RefUtils.invokeMethod(objData,
                                              "put",
                                              argsClass, objArgs);
            System.out.println("bb:" + objRtn);

            System.out.println("class:" + Integer.TYPE.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the current row of rset into aBean, using each lowercased column name as the property
     * name and reading the value with a getter chosen from that property's type.
     */
    public static void setValueToBean(Object aBean, ResultSet rset) {
        try {
            ResultSetMetaData objRSMD = rset.getMetaData();
            int iColumnNum = objRSMD.getColumnCount();
            // JDBC columns are numbered from 1, so i runs from 1 through the column count.
            for (int i = 1; i < iColumnNum + 1; i++) {
                String strAttr = objRSMD.getColumnName(i).toLowerCase();
                Object objValue = getObject(aBean, strAttr,i, rset);
                try {
                	// A column with no matching writable property is reported and skipped; the
                	// remaining columns still copy.
                	PropertyUtils.setProperty(aBean, strAttr,objValue);
                } catch (Exception ex1) {
                    System.out.println("field:" + strAttr +" not exist");
                    ex1.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // A failure reading the metadata ends the copy with only a printed stack trace.
            ex.printStackTrace();
        }
    }

    /**
     * 根据列名及序号得对象
     * @param aAttr String 列名（属性名）
     * @param i int 序号
     * @param rset ResultSet
     * @return Object
     */
    private static Object getObject(Object aBean,String aAttr, int i, ResultSet rset) {
        Object objRtn = null;

        try {
        	// A missing property makes this step fail, and the catch leaves objRtn null.
        	String strClassName=PropertyUtils.getPropertyType(aBean,aAttr).getName();

        	// Primitive targets use the typed getters, so SQL NULL arrives as 0 rather than null,
        	// which a primitive setter could not accept.
        	if (strClassName.equalsIgnoreCase("int"))
            	objRtn = new Integer(rset.getInt(i));
            else if (strClassName.equalsIgnoreCase("long"))
            	objRtn = new Long(rset.getLong(i));
            else if (strClassName.equalsIgnoreCase("double"))
            	objRtn = new Double(rset.getDouble(i));
            else if (strClassName.indexOf("Date") > 0) {
                objRtn = rset.getDate(i);
            } else {
                objRtn = rset.getObject(i);
            }
        } catch (Exception ex) {
            System.out.println("Bean\u0231\ufffd\ufffd\ufffd\ufffd\ufffd\u0523\ufffd" + aAttr);
            ex.printStackTrace();
        }

        return objRtn;
    }

    /**
     * 从一个valuebean数据对象填充到formbean对象中
     *
     * @param aFrom Object
     * @param aTo Object
     */
    public static void valueBeanToFormBean(Object aFrom, Object aTo) {
        // Each readable property of aFrom is turned into a String and written to the same-named
        // property of aTo, so aTo needs a String setter for every name it should receive.
        PropertyDescriptor[] objPDs = PropertyUtils.getPropertyDescriptors(aFrom);
        String strName = "";
        for (int i = 0; i < objPDs.length; i++) {
            try {
                strName = objPDs[i].getName();

                Object objValue = null;
                objValue = PropertyUtils.getProperty(aFrom, strName);

                String strValue = "";
                if (objValue instanceof Double) {
                    strValue = Parse4XMLUtils.formatNumber("" + objValue,
                                                          "##0.00######");
                } else {
                    strValue = StringUtils.formatObject(objValue);
                }

                // Any failure, for example the read-only class property every bean reports or a
                // target with no such setter, is swallowed by the empty catch, and only that
                // property is skipped.
                PropertyUtils.setProperty(aTo, strName, strValue);

            } catch (Exception e) {
            }
        }
    }

    /**
     * 从formbean对象填充到一个valuebean数据对象中
     * @param aFrom Object
     * @param aTo Object
     */
    public static void formBeanToValueBeanTo(Object aFrom, Object aTo) {
        // Descriptors come from the target, so each read-write property of aTo is filled from the
        // same-named property of aFrom, converted from its string form to the target's type.
        PropertyDescriptor[] objPDs = PropertyUtils.getPropertyDescriptors(aTo);
        String strName = ""; //属性名称
        String strClassName = ""; //属性类型名称
        for (int i = 0; i < objPDs.length; i++) {
            try {
                strName = objPDs[i].getName();
                strClassName = objPDs[i].getPropertyType().getName();
                Method objSetMethod = objPDs[i].getWriteMethod();
                Method objGetMethod = objPDs[i].getReadMethod();

                // Skips read-only and write-only properties, the class property among them.
                if (objGetMethod == null || objSetMethod == null) {
                    continue;
                }

                Object objValue = PropertyUtils.getProperty(aFrom, strName);
                String strValue = StringUtils.formatObject(objValue, "");

                if (strClassName.equals("java.lang.Integer") ||
                    strClassName.equals("int")) {
                    // A blank value becomes 0 for every numeric target, wrapper types included,
                    // while a blank date or timestamp becomes null.
                    if (strValue.trim().equals("")) {
                        objValue = new Integer("0");
                    }

                    else {
                        objValue = new Integer("" + strValue.trim());
                    }
                } else if (strClassName.equals("java.lang.Long") || strClassName.equals("long")) {
                    if (strValue.trim().equals("")) {
                        objValue = new Long("0");
                    }

                    else {
                        // One trailing dot is stripped so that a value such as "12." parses as
                        // Long 12.
                        if (strValue.endsWith(".")) {
                            strValue = strValue.substring(0,
                                    strValue.length() - 1);
                        }
                        objValue = new Long("" + strValue.trim());
                    }
                } else if (strClassName.equals("java.lang.Double") || strClassName.equals("double")) {
                    if (strValue.trim().equals("")) {
                        objValue = new Double("0");
                    }

                    else {
                        objValue = new Double("" + strValue.trim());
                    }
                } else if (strClassName.equals("java.lang.String")) {
                    objValue = strValue;
                } else if (strClassName.equals("java.sql.Date")) {
                    if (strValue.trim().equals("")) {
                        objValue = null;
                    }
                    else {
                        strValue = StringUtils.formatIterator(StringUtils.
                                toIterator(
                                        strValue, "/"), "-");
                        // java.sql.Date.valueOf accepts only the dash-separated year-month-day
                        // form and throws IllegalArgumentException otherwise, which the catch
                        // turns into a skipped property.
                        objValue = java.sql.Date.valueOf(strValue);
                    }

                } else if (strClassName.equals("java.sql.Timestamp")) {
                    if (strValue.trim().equals("")) {
                        objValue = null;
                    } else {
                        // The text must match the yyyy-MM-dd HH:mm:ss pattern as parsed by
                        // Parse4XMLUtils.parseDate.
                        objValue = new java.sql.Timestamp(Parse4XMLUtils.
                                parseDate(strValue,
                                             "yyyy-MM-dd HH:mm:ss").getTime());
                    }
                }

                // Types not listed above receive the raw value read from aFrom; if its type does
                // not fit the setter, the set fails and the property is skipped.
                PropertyUtils.setProperty(aTo, strName, objValue);

            } catch (Exception e) {
            }
        }
    }

}
