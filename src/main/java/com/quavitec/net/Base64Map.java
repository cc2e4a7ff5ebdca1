package com.quavitec.net;

/**
 * File parts that are sent as Base64 text in ordinary form fields instead of multipart parts.
 */
public class Base64Map extends UploadFiles {

    public Base64Map(String[] keys, RequestParam[] params) {
        super(keys, params);
    }
}
