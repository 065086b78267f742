/*
 * Turns arbitrary values into display strings. Empty values, as judged by ObjectUtils, fall back
 * to a default, and badge counts are capped at three characters.
 */
package com.obravik.maintzzcf.utils;

import com.blankj.utilcode.util.ObjectUtils;

/**
 * 字符串工具类
 */
public class StrUtil {

    /**
     * 获取默认值
     *
     * @param object
     * @param defaultValue
     * @return
     */
    public static String getDefaultValue(Object object, String defaultValue) {
        return ObjectUtils.isEmpty(object) ? defaultValue : object.toString();
    }

    /**
     * 获取默认值
     *
     * @param object
     * @return
     */
    public static String getDefaultValue(Object object) {
        return getDefaultValue(object, "");
    }

    /**
     * 获取红点数字
     * @param object
     * @return
     */
    public static String getRedPointText(Object object){
        // Integer 1000 becomes "..." while 999 stays "999", and String "1234" becomes "...". Other
        // types such as Long are not capped, and null comes out as "null" through the
        // concatenation below.
        if (object instanceof Integer){
            if ((int)object>999){
                return "...";
            }
        }else if (object instanceof String){
            if (((String) object).length()>3){
                return "...";
            }
        }
        return object + "";
    }

}
