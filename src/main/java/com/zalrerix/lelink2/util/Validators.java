/*
 * Static checks for user input: regular expressions test email, mobile phone and postal code
 * formats, and two scans look for listed keywords or characters in a code point range. Each regex
 * check compiles its pattern per call and turns any exception, such as null input, into false.
 */
package com.zalrerix.lelink2.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Validators {

    /**
     * 验证邮箱合法性
     */
    public static boolean isValidEmail(String email){
        boolean flag = false;
        String regex = "^[a-z0-9A-Z](?:[-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        try {
            Pattern regexPattern = Pattern.compile(regex);
            Matcher matcher = regexPattern.matcher(email);
            flag = matcher.matches();
        } catch(Exception e) {
            flag = false;
        }
        return flag;
    }


    /**
     * 验证手机号合法性
     */
    public static boolean isValidPhone(String phone){
        boolean flag = false;
        // Exactly eleven digits whose first two are 13, 14, 15, 17 or 18.
        String regex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
        try {
            Pattern regexPattern = Pattern.compile(regex);
            Matcher matcher = regexPattern.matcher(phone);
            flag = matcher.matches();
        } catch(Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 验证邮政编码
     */
    public static boolean isValidZipCode(String zipCode){
        boolean flag = false;
        // matches() needs the whole string, so only exactly six digits pass.
        String regex = "[0-9]\\d{5}(?!\\d)";
        try {
            Pattern regexPattern = Pattern.compile(regex);
            Matcher matcher = regexPattern.matcher(zipCode);
            flag = matcher.matches();
        } catch(Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 验证特殊字符
     */
    public static boolean containsUnsafeChars(String specialChars){
        boolean isContain = false;
        // Case-sensitive substring test, so words holding a keyword match too: Standard contains
        // and. Null input throws, as there is no try here.
        String []unsafeChars = "'|and|exec|create|insert|select|delete|update|count|*|%|char|declare|xp_|+|:|：|?|？|&|!|$".split("\\|");
        for (int i=0;i<unsafeChars.length;i++) {
            if (specialChars.contains(unsafeChars[i])) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * 验证中文
     */
    public static boolean containsChinese(String chinese){
        boolean flag = false;
        // find() succeeds on a single character in the range anywhere in the string.
        String regex = "[\u2E80-\u9FFF]";
        try {
            Pattern regexPattern = Pattern.compile(regex);
            Matcher matcher = regexPattern.matcher(chinese);
            flag = matcher.find();
        } catch(Exception e) {
            flag = false;
        }
        return flag;
    }

}
