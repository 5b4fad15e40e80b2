/*
 * Tells whether a string parses with fastjson as a JSON object or as a JSON array.
 */
package com.bradetro.caibian.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class JsonUtils {
    /**
     * Null or empty input gives false. Otherwise the result is true if either parse call completes
     * without throwing; for example, "[1,2]" passes through parseArray.
     */
    public static boolean isJson(String content) {
        if (TextUtils.isEmpty(content))
            return false;
        boolean isJsonObject = true;
        boolean isJsonArray = true;
        try {
            JSONObject.parseObject(content);
        } catch (Exception e) {
            isJsonObject = false;
        }
        try {
            JSONObject.parseArray(content);
        } catch (Exception e) {
            isJsonArray = false;
        }
        if (!isJsonObject && !isJsonArray) { // 不是json格式
            return false;
        }
        return true;
    }
}
