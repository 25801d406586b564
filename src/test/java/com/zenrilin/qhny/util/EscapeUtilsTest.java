/*
 * JUnit tests of EscapeUtils.unescape: %u with four hex digits becomes one UTF-16 char, % with two
 * hex digits the char of that code (%E9 gives é), and other text passes through.
 */
package com.zenrilin.qhny.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * JavaScript-style unescape of the server's Message texts.
 */
public class EscapeUtilsTest {

    @Test
    public void unicodeEscapes() {
        assertEquals("登录失败", EscapeUtils.unescape("%u767B%u5F55%u5931%u8D25"));
        assertEquals("中", EscapeUtils.unescape("%u4e2d"));
    }

    @Test
    public void byteEscapes() {
        assertEquals("A b:é", EscapeUtils.unescape("%41%20b%3A%E9"));
    }

    @Test
    public void plainTextIsUnchanged() {
        assertEquals("Login ok 123-abc", EscapeUtils.unescape("Login ok 123-abc"));
    }

    @Test
    public void mixedTextAndStrayPercentSigns() {
        // Sequences without enough hex digits, such as the bare %, %zz and %u12, stay as written.
        assertEquals("用户名 or 密码错误: 100% %zz %u12",
                EscapeUtils.unescape("%u7528%u6237%u540D%20or%20%u5BC6%u7801%u9519%u8BEF: 100% %zz %u12"));
    }
}
