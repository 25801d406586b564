package com.zenrilin.qhny.scan;

/**
 * 检测项: one check item of an inspection, as ClearBiz and ClearBizHis build it and the Virus
 * adapters show it.
 */
public class App {
    private int number;
    private String name;
    private String statusId;
    private String statusName;
    private String condition;
    private String result;
    private String systemName;

    /**
     * A live check item (ClearBiz).
     */
    public App(int number, String name, String statusId, String statusName, String condition, String result, String systemName) {
        this.number = number;
        this.name = name;
        this.statusId = statusId;
        this.statusName = statusName;
        this.condition = condition;
        this.result = result;
        this.systemName = systemName;
    }

    /**
     * A history check item (ClearBizHis): the content is kept as the status name and the value as
     * the result, the two texts VirusHisAdapter shows.
     */
    public App(String systemName, String name, String content, String value, String statusId) {
        this.systemName = systemName;
        this.name = name;
        this.statusName = content;
        this.result = value;
        this.statusId = statusId;
    }

    public String getName() {
        return name;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getCondition() {
        return condition;
    }

    public String getResult() {
        return result;
    }

    public String getSystemName() {
        return systemName;
    }
}
