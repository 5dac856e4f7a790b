/*
 * Reads a fastjson value as a string for a key, giving "" in place of null or nested structures.
 */
package cn.com.elmelor.kdy.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Json工具类
 *
 */
public class JsonUtils {

    /**
     * 获取json中指定Key的值
     * @param jsonObject Json对象
     * @param key 要获取值的key
     * @return 空字符串或json中指定Key的值
     */
    public static String getStringOrEmpty(JSONObject jsonObject, String key) {
        // A nested array or object gives "" rather than its JSON text.
        if (jsonObject.get(key) instanceof JSONArray || jsonObject.get(key) instanceof JSONObject) {
            return "";
        }
        return StrUtil.emptyIfNull(jsonObject.getString(key));
    }

}
