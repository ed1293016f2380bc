package com.braratro.croqueta.Models;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Status code and body of an answered request. The body is already read, so getResponse can be
 * called on any thread, more than once.
 */
public class RequestModel {

    private final int statusCode;
    private final byte[] response;

    public RequestModel(int statusCode, byte[] response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getResponse() {
        return new ByteArrayInputStream(response);
    }
}
