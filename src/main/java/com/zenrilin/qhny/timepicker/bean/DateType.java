package com.zenrilin.qhny.timepicker.bean;

/**
 * Which wheels the date pickers show.
 */
public enum DateType {
    /** year, month, day, hour and minute */
    TYPE_ALL
}
