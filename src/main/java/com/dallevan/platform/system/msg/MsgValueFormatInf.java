/*
 * Contract for rendering a value as text, with or without a format pattern.
 */
package com.dallevan.platform.system.msg;

//数据格式化接口
public interface MsgValueFormatInf {

    public String foramtValue(Object aValue);

    public String foramtValue(Object aValue, String aFormat);
}
