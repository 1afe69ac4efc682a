/*
 * Returns a sort key for a name. Names starting with an ASCII letter get that letter in lowercase.
 * Other names get the first pinyin reading from pinyin4j. The key is # when the name is empty or
 * no reading exists.
 */
package com.welvilin.food.app.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.welvilin.food.app.Constants;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinYin {

    @SuppressLint("DefaultLocale")
    public static String getPinYin(String name) {
        String result;
        if (TextUtils.isEmpty(name)) {
            result = "#";
        } else {
            String firstChar = name.substring(0, 1);
            if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(firstChar)) {
                result = firstChar.toLowerCase();
            } else {
                // Constants.PINYIN_MAP is checked for the first character, then for the first two
                // characters when the name is longer than two. A hit replaces the name before
                // conversion.
                if (Constants.PINYIN_MAP.containsKey(firstChar)) {
                    name = Constants.PINYIN_MAP.get(firstChar);
                } else if (name.length() > 2) { // 名字多于两个字时，取前两个字再去map中查找
                    String substring = name.substring(0,2);
                    if (Constants.PINYIN_MAP.containsKey(substring)) {
                        name = Constants.PINYIN_MAP.get(substring);
                    }
                }
                String[] array = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
                if (array != null && array.length > 0) {
                    result = array[0];
                } else {
                    result = "#";
                }
            }
        }
        return result;
    }

}
