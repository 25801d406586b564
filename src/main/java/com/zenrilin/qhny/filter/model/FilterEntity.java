package com.zenrilin.qhny.filter.model;

/**
 * One choice of a filter list: key is the text shown, value the id sent to the server
 * (e.g. "全部设备" / "-1").
 */
public class FilterEntity {

    private String key;
    private String value;

    public FilterEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
