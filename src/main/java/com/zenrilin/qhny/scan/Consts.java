package com.zenrilin.qhny.scan;

/**
 * Marker of the scan classes (ClearBiz, ClearBizHis); it holds no constants they read.
 */
public interface Consts {
}
