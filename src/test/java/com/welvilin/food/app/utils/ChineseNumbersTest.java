/*
 * ChineseNumbers.convert turns numerals into an int: tens without a leading one (十二 is 12), 零 as a
 * place filler, 两 for two, and the formal 叁. parseChinese rewrites an entry so that the quantity
 * becomes digits placed after the name and before any unit, whether it was written first or last.
 */
package com.welvilin.food.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChineseNumbersTest {

    @Test
    public void convertsChineseNumerals() {
        assertEquals(56, ChineseNumbers.convert("五十六"));
        assertEquals(12, ChineseNumbers.convert("十二"));
        assertEquals(105, ChineseNumbers.convert("一百零五"));
        assertEquals(2300, ChineseNumbers.convert("两千三百"));
        assertEquals(3, ChineseNumbers.convert("叁"));
    }

    @Test
    public void parsesQuantityBeforeOrAfterTheUnit() {
        assertEquals("五花肉56斤", ChineseNumbers.parseChinese("五花肉五十六斤"));
        assertEquals("大白菜56斤", ChineseNumbers.parseChinese("五十六斤大白菜"));
        assertEquals("土豆5", ChineseNumbers.parseChinese("土豆五"));
        assertEquals("葱", ChineseNumbers.parseChinese("葱"));
        // a numeral in the name stays: only the quantity is read
        assertEquals("三黄鸡3", ChineseNumbers.parseChinese("三黄鸡三"));
        assertEquals("三黄鸡3斤", ChineseNumbers.parseChinese("三黄鸡三斤"));
    }
}
