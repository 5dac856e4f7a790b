// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: failure of an HttpUtils request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /** HTTP status code of the failed response, 0 when the request failed before a response. */
    private int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
