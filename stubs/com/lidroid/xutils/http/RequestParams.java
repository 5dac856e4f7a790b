// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: headers, query, form/multipart body of a request.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RequestParams {

    /** One request header; overwrite=true replaces earlier values (setHeader), false adds (addHeader). */
    public static class HeaderItem {
        public final boolean overwrite;
        public final String name;
        public final String value;

        HeaderItem(boolean overwrite, String name, String value) {
            this.overwrite = overwrite;
            this.name = name;
            this.value = value;
        }
    }

    private final List<HeaderItem> headers = new ArrayList<HeaderItem>();
    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    // Read by name through reflection in the app (request logging).
    private List<NameValuePair> bodyParams;
    /**
     * Holds each File as it is, while xUtils wraps each file as a multipart body part.
     */
    private LinkedHashMap<String, File> fileParams;
    private HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new HeaderItem(false, name, value));
    }

    public void setHeader(String name, String value) {
        headers.add(new HeaderItem(true, name, value));
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        if (bodyParams == null) bodyParams = new ArrayList<NameValuePair>();
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        if (fileParams == null) fileParams = new LinkedHashMap<String, File>();
        fileParams.put(name, file);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
        bodyParams = null;
        fileParams = null;
    }

    public List<HeaderItem> getHeaders() {
        return headers;
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public LinkedHashMap<String, File> getFileParams() {
        return fileParams;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
