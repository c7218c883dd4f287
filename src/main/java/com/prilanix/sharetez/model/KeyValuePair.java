/*
 * Holds one pair of strings, each set and read on its own; both are null until set.
 */
package com.prilanix.sharetez.model;

public class KeyValuePair {
    String key,value;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
