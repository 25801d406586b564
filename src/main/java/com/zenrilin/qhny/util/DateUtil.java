package com.zenrilin.qhny.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date strings for requests and labels.
 */
public class DateUtil {

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
