/*
 * Static checks for form input that return true only when the whole string fits a fixed pattern or
 * length. The regex checks compile their pattern on each call and turn a thrown exception, such as
 * one from a null argument, into false. The two Chinese-name checks reuse precompiled patterns and
 * have no such catch. The length checks reject null or empty input first through
 * TextUtils.isEmpty.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入框校验
 */

public class InputValidityCheck {

    /**
     * pattern accepts 1 to 6 characters in the range U+4E00 to U+9FA5 (one plus zero to five
     * more); pattern2 accepts 2 to 8 (one plus one to seven).
     */
    private static Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5]{0,5}");
    private static Pattern pattern2 = Pattern.compile("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5]{1,7}");

    /**
     * 验证邮箱
     *
     * @param email 电子邮件
     */
    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * function:判断是否是手机号
     */
    public static boolean isMobileNO(String mobiles) {
        boolean flag = false;
        try {
            // A 1 then ten more digits, 11 in all; matches() requires the whole string, so
            // 13800000000 passes and a twelfth digit fails.
            Pattern p = Pattern.compile("[1]\\d\\d{9}");
            Matcher m = p.matcher(mobiles);
            flag = m.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }


    /**
     * 身份证号长度是否为15或18位
     */
    public static boolean checkIdNolength(String idNo) {
        if (TextUtils.isEmpty(idNo)) {
            return false;
        }
        return idNo.length() == 15 || idNo.length() == 18;
    }

    /**
     * 按长度校验15位或18位身份证号
     */
    public static boolean isIdNO(String idNo) {
        if (TextUtils.isEmpty(idNo)) {
            return false;
        }
        boolean flag = false;
        // Any length other than 15 or 18 leaves flag false.
        if (idNo.length() == 15) {
            flag = is15Idcard(idNo);
        }
        if (idNo.length() == 18) {
            flag = is18Idcard(idNo);
        }
        return flag;
    }

    public static boolean is15Idcard(String IDStr) {
        boolean bool = false;
        try {
            if (IDStr != null && !("".equals(IDStr))) {
                // 定义判别用户身份证号的正则表达式（15位）
                String IDCardRegex15Str = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
                if (Pattern.matches(IDCardRegex15Str, IDStr)) {
                    bool = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    public static boolean is18Idcard(String IDStr) {
        boolean bool = false;
        try {
            if (IDStr != null && !("".equals(IDStr))) {
                // 定义判别用户身份证号的正则表达式（18位）
                String IDCardRegex18Str = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([\\d|x|X]{1})$";
                if (Pattern.matches(IDCardRegex18Str, IDStr)) {
                    bool = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    public static boolean checkPwdGeShi(String pwd) {
        boolean flag = false;
        try {
            Pattern p = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
            Matcher m = p.matcher(pwd);
            flag = m.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    //检查汉字
    public static boolean checkUserName(String userName) {
        // No null guard or catch here, so callers must pass a non-null string.
        return pattern2.matcher(userName).matches();
    }

    public static boolean checkUserNameForChioceCar(String userName) {
        return pattern.matcher(userName).matches();
    }

    //不要求输入汉字，只检查长度范围2-8字符。
    public static boolean checkUserNameNoNeedChina(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        // Counts UTF-16 units, so "ab" and eight Chinese characters both pass while a single
        // character fails.
        return userName.length() >= 2 && userName.length() <= 8;
    }


    public static boolean checkMobileNolength(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        return mobiles.length() == 11;
    }

    public static boolean checkNickNameLength(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return false;
        }
        // Any non-empty string passes, so this is the same as a non-empty check.
        return nickName.length() >= 1;
    }


    public static boolean checkInviteCodeLength(String inviteCode) {
        if (TextUtils.isEmpty(inviteCode)) {
            return false;
        }
        return inviteCode.length() == 6;
    }

    public static boolean checkLength(String checkStr, int leng) {
        if (TextUtils.isEmpty(checkStr)) {
            return false;
        }
        // With leng 0 the result is always false, since empty input is rejected above.
        return checkStr.length() == leng;
    }

    public static boolean checkPlateNumber(String checkStr) {
        if (TextUtils.isEmpty(checkStr)) {
            return false;
        }
        boolean flag = false;
        try {
            // Exactly seven characters: one Chinese character, one uppercase letter, then five
            // letters or digits.
            Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5]{1}[A-Z]{1}[\\da-zA-Z]{5}$");
            Matcher m = p.matcher(checkStr);
            flag = m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean checkEngineNumber(String checkStr) {
        if (TextUtils.isEmpty(checkStr)) {
            return false;
        }
        boolean flag = false;
        try {
            Pattern p = Pattern.compile("^[0-9A-Za-z]{4,16}$");
            Matcher m = p.matcher(checkStr);
            flag = m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean checkCarFrameNumber(String checkStr) {
        if (TextUtils.isEmpty(checkStr)) {
            return false;
        }
        boolean flag = false;
        try {
            // Same shape as checkEngineNumber but allows up to 17 characters instead of 16.
            Pattern p = Pattern.compile("^[0-9A-Za-z]{4,17}$");
            Matcher m = p.matcher(checkStr);
            flag = m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
