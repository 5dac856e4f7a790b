package cn.com.elmelor.kdy.utils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request pairs collected with chained add calls (see DataSyncUtils.newParams), then turned into
 * the form a server expects by one of the conversionParams methods. Pairs keep the order they
 * were added in.
 */
public class RequestHashMap extends LinkedHashMap<String, Object> {

    public RequestHashMap add(String key, Object value) {
        put(key, value);
        return this;
    }

    public RequestHashMap add(Map<String, Object> pairs) {
        putAll(pairs);
        return this;
    }

    /**
     * Dispose RPC: "methodId" plus "data", the JSON object of all pairs.
     * For example add("siteCode", "1001") with "k8searchEmp" sends
     * methodId=k8searchEmp and data={"siteCode":"1001"}.
     */
    public RequestParams conversionParams(String methodId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("methodId", methodId);
        params.addBodyParameter("data", JSON.toJSONString(this));
        return params;
    }

    /**
     * Dispose RPC for the qry* methods: "methodId" plus every pair as its own body parameter.
     */
    public RequestParams conversionParams2(String methodId) {
        RequestParams params = conversionParams4();
        params.addBodyParameter("methodId", methodId);
        return params;
    }

    /**
     * Every pair as its own body parameter, with no methodId (order service endpoints).
     */
    public RequestParams conversionParams4() {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> entry : entrySet()) {
            params.addBodyParameter(entry.getKey(), toText(entry.getValue()));
        }
        return params;
    }

    /**
     * The pairs as one JSON object text, for requests sent with a JSON body.
     */
    public String conversionParams22() {
        return JSON.toJSONString(this);
    }

    /**
     * The pairs wrapped in a one-element JSON array under key, plus "pushDeviceId".
     */
    public RequestParams conversionParamsArr(String key, String pushDeviceId) {
        List<Object> list = new ArrayList<Object>();
        list.add(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter(key, JSON.toJSONString(list));
        params.addBodyParameter("pushDeviceId", pushDeviceId);
        return params;
    }

    /**
     * Text stays as it is, null becomes "", anything else (numbers, lists, maps) goes as JSON.
     */
    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        return JSON.toJSONString(value);
    }
}
