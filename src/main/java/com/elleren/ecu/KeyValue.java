/*
 * Key and value pair with no setters; EcuSession.findKeyValue returns the first entry whose key
 * equals the search.
 */
package com.elleren.ecu;

public final class KeyValue {

    private String key = "";
    private String value = "";

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }
}
