/*
 * Reads Chinese numeral text with units up to thousand as numbers, and rewrites quantity strings
 * so the numeral part is in Arabic digits. The character table drives it all: convert evaluates
 * numerals recursively, and spiltDao and spilt cut out runs of table characters. parseChinese
 * combines getUnit, spiltDao and convert to find the quantity beside a weight unit. Characters
 * missing from the table, ten thousand included, end a run and count as 0.
 */
package com.welvilin.food.app.utils;

import com.welvilin.food.app.http.business.library.Unit;
import com.welvilin.food.mvp.ui.common.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseNumbers {
    /**
     * Keys are single characters: digits map to 0–9, and unit characters map to 10, 100 or 1000.
     */
    public static HashMap<String, Long> chineseNumbers = new HashMap<String, Long>() {
        private static final long serialVersionUID = 1L;
        {

            put("零", 0L);
            put("一", 1L);
            put("壹", 1L);
            put("二", 2L);
            put("两", 2L);
            put("貳", 2L);
            put("贰", 2L);
            put("叁", 3L);
            put("參", 3L);
            put("三", 3L);
            put("肆",  4L);
            put("四",  4L);
            put("五",  5L);
            put("伍",  5L);
            put("陆",  6L);
            put("陸",  6L);
            put("六",  6L);
            put("柒",  7L);
            put("七",  7L);
            put("捌",  8L);
            put("八",  8L);
            put("九",  9L);
            put("玖",  9L);

            put("十", 10L);
            put("拾", 10L);
            put("佰", 100L);
            put("百", 100L);
            put("仟", 1000L);
            put("千", 1000L);
        }
    };

    /**
     * The largest-valued character splits the string into a multiplier before it and a remainder
     * after it, giving unit × multiplier + remainder. For 五十六, 十 is largest, giving 10×5 + 6 = 56.
     * In 十三 nothing precedes 十, so the multiplier 0 is skipped, giving 13. Ties keep the first
     * occurrence, and unknown characters are 0.
     */
    public static long convert(String s) {
        long res;
        int len = s.length();

        if (len == 0) {
            res = 0;
        } else if (len > 1) {
            int maxIndex = 0;
            for (int i = 0; i < len; i++) {
                if (convert(String.valueOf(s.charAt(i))) > convert(String.valueOf(s
                        .charAt(maxIndex)))) {
                    maxIndex = i;
                }
            }

            long unitValue = convert(String.valueOf(s.charAt(maxIndex)));
            long multiplier = convert(s.substring(0, maxIndex));
            long rest = convert(s.substring(maxIndex + 1));

            if (multiplier > 0) {
                unitValue = unitValue * multiplier;
            }
            res = unitValue + rest;
        } else {
            res = chineseNumbers.containsKey(s) ? chineseNumbers.get(s) : 0;
        }

        return res;
    }

    /**
     * Keeps the leading run of table characters: the whole string if all of them are numerals, an
     * empty string if the first is not.
     */
    public static String spilt(String s) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            String current = String.valueOf(s.charAt(i));
            if(!chineseNumbers.containsKey(current)){
                s = s.substring(0,i);
                break;
            }
        }
        return s;
    }
    /**
     * Scans back from index - 1 and returns the run of table characters ending before index, or
     * the whole prefix if all of it is numerals.
     */
    public static String spiltDao(String s,int index){
        String result = s.substring(0, index);
        for (int i = index-1;i>=0;i--){
            String current = String.valueOf(s.charAt(i));
            if (!chineseNumbers.containsKey(current)){
                result = s.substring(i+1,index);
                break;
            }
        }
        return result;
    }

    /**
     * 转换中文计量为数值
     */
    public static String parseChinese(String dString){
        long dlong= 0L;
        ArrayList<Unit> units = new ArrayList<>();
        Unit unit = new Unit();
        unit.setItem_name("斤");
        units.add(unit);
        int unitIndex ;
        String name = "";//name代表除数量和单位外的字符串
        String unitInfo = getUnit(dString,units);
        if (CommonUtil.isEmpty(unitInfo)){  //没有单位时，取字符串结尾的中文数字计算
            // 白菜三十 becomes 白菜30; text without trailing numerals comes back unchanged.
            String num = spiltDao(dString,dString.length());
            if (num.length()>0){
                dlong = convert(num);
                dString = dString.substring(0, dString.length() - num.length());
                dString = dString + dlong + unitInfo;
            }
        }else {
            unitIndex = dString.indexOf(unitInfo);
            if (unitIndex == dString.length() - unitInfo.length()){  //单位出现在字符串结尾时，取单位前方的中文数字计算，否则用单位分割字符串
                // For 十三香九十八斤 the scan stops at 香, so the quantity is 九十八 = 98 and the name is
                // 十三香, giving 十三香98斤.
                String dString_s = spiltDao(dString,unitIndex);
                dlong = convert(dString_s);
                name = dString.substring(0, unitIndex - dString_s.length());
                dString = String.valueOf(dlong);
            }else{
                // unitIndex + 1 skips the unit, which assumes a unit name of exactly one character.
                // A name before the quantity is kept in front of the text after the unit.
                String dString_s = spiltDao(dString,unitIndex);
                // For 五十六斤大白菜 the quantity is 五十六 and the name 大白菜 comes from after the unit,
                // giving 大白菜56斤.
                name = dString.substring(0, unitIndex - dString_s.length()) + dString.substring(unitIndex + 1);
                dString = String.valueOf(convert(dString_s));
            }
            // Only this branch truncates: 567656 keeps its first five digits, 56765.
            if (dString.length()>5){
                dString = dString.substring(0,5);
            }
            dString = name + dString + unitInfo;
        }
        return dString;
    }
    /**
     * Removes every table character anywhere in the string, then trims. The keys are single
     * characters, so the pattern is one character class.
     */
    public static String replacChinese(String str) {
        String regEx = "[";
        StringBuffer sb = new StringBuffer();
        sb.append(regEx);
        for (String key : chineseNumbers.keySet()){
            sb.append(key);
        }
        sb.append("]");
        regEx = sb.toString();
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
    /**
     * Returns the first unit, in list order, that appears anywhere in the text, or an empty
     * string.
     */
    public static String getUnit(String dString, ArrayList<Unit> units){
        for (Unit unit : units){
            if (dString.contains(unit.getItem_name())){
                return unit.getItem_name();
            }
        }
        return "";
    }
    public static void main(String[] args) {
        String ha = "大白菜五十六万七千六百五十六斤";
        System.out.println(parseChinese(ha));
        ha = "五十六斤大白菜";
        System.out.println(parseChinese(ha));
        ha = "五花肉五十六斤";
        System.out.println(parseChinese(ha));
        ha = "五十六斤五花肉";
        System.out.println(parseChinese(ha));
        ha = "十三香九十八斤";
        System.out.println(parseChinese(ha));
    }
}
