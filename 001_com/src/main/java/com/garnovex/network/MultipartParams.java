/*
 * add collects text fields in insertion order and stores a null value as empty; adding a name
 * twice keeps its first position but the last value. toPartMap turns each field into a plain-text
 * RequestBody under its name, and toRequestBody wraps a file as a multipart/form-data body.
 */
package com.garnovex.network;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The text fields of a multipart upload (user name, token, folder) and the bodies of its files.
 */
public class MultipartParams {
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final MediaType FILE = MediaType.parse("multipart/form-data");

    private final Map<String, String> fields = new LinkedHashMap<>();

    public static MultipartParams create() {
        return new MultipartParams();
    }

    public MultipartParams add(String name, String value) {
        fields.put(name, value == null ? "" : value);
        return this;
    }

    public RequestBody toRequestBody(File file) {
        return RequestBody.create(FILE, file);
    }

    public Map<String, RequestBody> toPartMap() {
        Map<String, RequestBody> parts = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            parts.put(field.getKey(), RequestBody.create(TEXT, field.getValue()));
        }
        return parts;
    }
}
