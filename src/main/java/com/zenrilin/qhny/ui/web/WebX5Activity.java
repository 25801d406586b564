package com.zenrilin.qhny.ui.web;

/**
 * 生产简报: the production report (the url extra) in the plain Android WebView, started like
 * WebActivity with the title and url extras.
 */
public class WebX5Activity extends WebActivity {
}
