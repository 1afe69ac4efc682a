/*
 * LDataFormat.format reduces an amount to plain digits, reading 万 and 千 after Chinese or Arabic
 * counts and dropping 元.
 */
package com.welvilin.food.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LDataFormatTest {

    @Test
    public void amountsReadChineseNumeralsAndDigits() {
        assertEquals("35000", LDataFormat.format("三万五千元"));
        assertEquals("35000", LDataFormat.format("3万5千"));
        assertEquals("120", LDataFormat.format("120元"));
    }
}
