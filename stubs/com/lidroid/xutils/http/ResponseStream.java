// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the body of a synchronous reply.
package com.lidroid.xutils.http;

import java.io.IOException;

public class ResponseStream {

    private final String text;

    public ResponseStream(String text) {
        this.text = text;
    }

    public String readString() throws IOException {
        return text;
    }
}
