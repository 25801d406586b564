package com.zenrilin.qhny.scan;

import java.util.List;

/**
 * 检测组: a named group of check items; the two sizes are kept as given (the scan passes 0).
 */
public class Group {
    private String name;
    private List<App> apps;
    private long size;
    private long checkedSize;

    public Group(String name, List<App> apps, long size, long checkedSize) {
        this.name = name;
        this.apps = apps;
        this.size = size;
        this.checkedSize = checkedSize;
    }

    public List<App> getApps() {
        return apps;
    }
}
