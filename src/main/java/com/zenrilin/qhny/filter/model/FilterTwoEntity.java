package com.zenrilin.qhny.filter.model;

import java.util.List;

/**
 * A group of the two-level device picker: the group's name on the left, its FilterEntity rows on
 * the right.
 */
public class FilterTwoEntity {

    private String type;
    private List<FilterEntity> list;

    public FilterTwoEntity(String type, List<FilterEntity> list) {
        this.type = type;
        this.list = list;
    }

    public String getType() {
        return type;
    }

    public List<FilterEntity> getList() {
        return list;
    }
}
