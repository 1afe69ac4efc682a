/*
 * Converts an amount written in Chinese numerals, Arabic digits or both into a decimal string.
 * format first drops every character except ASCII digits, the numerals one to nine with 两, and the
 * units from ten to hundred million. It then either parses the digits directly or passes the rest
 * to excuteCharge. excuteCharge splits on the largest unit present and recurses on what follows,
 * and add evaluates a group unit by unit.
 */
package com.welvilin.food.app.utils;

public class LDataFormat {

    /**
     * Units run from largest to smallest; an index here selects 10^8, 10^4, 1000, 100, 10 or 1 in
     * both switches.
     */
    public static String[] strCHup = {"亿","万","千","百","十","元"};

    public static String format(String source){
        char[] chars = source.toCharArray();
        for(int i=0;i<chars.length;i++){
            char c = chars[i];
            // 零 is not in the kept set, so it is removed too.
            if(c!='一'&&c!='二'&&c!='两'&&c!='三'&&c!='四'&&c!='五'&&c!='六'
                    &&c!='七'&&c!='八'&&c!='九'&&c!='十'&&c!='百'&&c!='千'&&c!='万'&&c!='亿'
                    &&c!='0'&&c!='1'&&c!='2'&&c!='3'&&c!='4'&&c!='5'&&c!='6'&&c!='7'&&c!='8'&&c!='9'
                    ){
                source = source.replace(""+c,"");
            }
        }
        source.trim();
        long money = 0;
        if (!(source.contains("一")||source.contains("二")||source.contains("两")||source.contains("三")
                ||source.contains("四")||source.contains("五")||source.contains("六")||source.
                contains("七")||source.contains("八")||source.contains("九")||source.contains("十")
                ||source.contains("百")||source.contains("千")||source.contains("万")||source.contains("亿"))){
            // Only ASCII digits remain here; an empty string stays 0.
            if(!"".equals(source)){
                money = Integer.parseInt(source);
            }
        }else{
            money = excuteCharge(source);
        }
        return ""+money;
    }

    /**
     * The first unit found in array order is the largest one present. If the string ends in it,
     * the result is prefix × unit, as 三万 → 30000. If the unit is next to last, add takes the whole
     * string. Otherwise the string is split at the unit and the right side recurses: 三万五千 →
     * 3×10000 + 5000 = 35000.
     */
    public static long excuteCharge(String str){
        long mid = 0;
        int rt = -1;
        int tag = 0;
        for(int i=0;i<strCHup.length;i++){
            rt= str.indexOf(strCHup[i]);
            if(rt==-1){
                continue;
            }else{
                tag = i;
            }

            switch (i) {
                case 0:{
                    mid = 100000000;
                    break;
                    }

                case 1:{
                    mid = 10000;
                    break;
                }

                case 2:{
                    mid = 1000;
                    break;
                }

                case 3:{
                    mid = 100;
                    break;}

                case 4:{
                    mid = 10;
                    break;
                }

                case 5:{
                    mid=1;
                    break;
                }
            }
            break;
        }

        if(rt==-1){
            mid = add(str);
        }else{
            if(str.length()==rt+1){
                // A lone unit character such as 十 yields its own multiplier.
                if (str.length()!= 1){
                    mid = mid*add(str.substring(0,str.length()-1));
                }

            }else if(str.length()==rt+2){
                // In 五十三, 十 is at index 1 of 3, so add gives 5×10 + 3 = 53.
                mid = add(str);
            }else{
                String[] strPart = str.split(strCHup[tag]);
                mid = (mid*add(strPart[0])+excuteCharge(strPart[1]));
            }
        }
        return mid;
    }

    /**
     * Counts the first unit present by the digit just before it, then adds the value of the text
     * after the unit; an empty remainder adds 0. Without a unit, only a single character, or 零
     * followed by one character, gives a digit; longer strings count as 0.
     */
    public static long add(String str){
        long mid = 0;
        int number = 0;
        int rt = -1;
        for(int i=0;i<strCHup.length;i++){
            rt= str.indexOf(strCHup[i]);
            char ch = ' ';
            if(rt!=-1){
                switch (i) {
                    case 0:{
                        mid = 100000000;break;}
                    case 1:{
                        mid = 10000;break;}
                    case 2:{
                        mid = 1000;break;}
                    case 3:{
                        mid = 100;break;}
                    case 4:{
                        mid = 10;break;}
                    case 5:{
                        mid=1;break;
                    }
                }

                // A leading 十 has no count before it, so it means one ten.
                if((str.toCharArray()[0]=='十')){
                    number = 1;
                }else{
                    if(rt!=0){
                        ch = str.toCharArray()[rt-1];
                    }
                }
            }

            if(str.length()==1){
                ch = str.toCharArray()[0];
            }else if(str.length()==2&&str.toCharArray()[0]=='零'){
                ch = str.toCharArray()[1];
            }

            switch(ch){
                case '一':{number = 1;break;}
                case '零':{number = 0;break;}
                case '二': {number = 2;break;}
                case '两': {number = 2;break;}
                case '三': {number = 3;break;}
                case '四': {number = 4;break;}
                case '五': {number = 5;break;}
                case '六': {number = 6;break;}
                case '七': {number = 7;break;}
                case '八': {number = 8;break;}
                case '九': {number = 9;break;}
                default: {if (ch >= '0' && ch <= '9') number = ch - '0';break;}
            }

            if(rt!=-1){
                break;
            }
        }
        long result = 0;
        if(rt==-1){
            result = number;
        }else{
            String strLeft = str.substring(rt+1);
            result = number*mid + add(strLeft);
        }
        return result;
    }
}
