// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

import java.io.UnsupportedEncodingException;

/**
 * Status and body of an answer from the account server.
 */
public class HttpResponse2 {
    public final int statusCode;
    private final byte[] body;

    HttpResponse2(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * The body, or null when the answer had none.
     */
    public byte[] getBytes() {
        return body;
    }

    /**
     * The body as UTF-8 text, or null when the answer had none.
     */
    public String getText() {
        if (body == null) {
            return null;
        }
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
