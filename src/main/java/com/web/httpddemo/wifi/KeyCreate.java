/*
 * Static helpers for hotspot pairing. They provide notification and action type constants, the
 * first word of the device model, int-to-dotted-IP conversion, the name part before subTag, random
 * digit strings, and a short pair code derived from a key string.
 */
package com.web.httpddemo.wifi;

import android.os.Build;

import java.util.Random;

public class KeyCreate {

    /**
     * 基于WiFi连接通知
     */
    public static final int NOTIFY_TYPE_SCANUSER = 1;
    /**
     * 基于加热点通知
     */
    public static final int NOTIFY_TYPE_HOTSPOT = 2;
    /**
     * 通知用户主动连接
     */
    public static final int NOTIFY_TYPE_CONNECT = 3;
    /**
     * 生成热点默认子标识码
     */
    public static String subTag = "-jkzj-";

    public static String defaultString = "9222222";

    public static int ACTION_TYPE_WIFI = 1;
    public static int ACTION_TYPE_HOTSPOT = 2;

    /**
     * 得到设备名称
     */
    public static String devModel() {
        String model = Build.MODEL;
        // Example: a model of "Nexus 5" gives "Nexus".
        return model.split(" ")[0];
    }

    public static String intToIp(int paramInt) {
        return (0xFF & paramInt >> 24) + "." + (0xFF & paramInt >> 16) + "."
                + (0xFF & paramInt >> 8) + "." + (paramInt & 0xFF);
    }

    /**
     * 获取加热点前面名称
     */
    public static String getSampleHotspotName(String hotspotName) {
        // split treats subTag as a regex. A name without it comes back whole.
        return hotspotName.split(subTag)[0];
    }

    private static String numString = "0123456789";

    private static String alphaString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * 产生随机长度数字
     *
     * @param length
     */
    public static String getRandomNumber(int length) {
        // A fresh Random is built per call. Leading zeros are kept, and a length of 0 or less
        // returns "".
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 配对码生成
     *
     * @param keyStr
     * @param pwdLen 生成指定长度
     */
    public static String getPairString(String keyStr, int pwdLen) {
        int len = keyStr.length();
        int index = 0;
        StringBuilder buf = new StringBuilder(pwdLen);
        // A key shorter than pwdLen yields pwdLen '1' characters instead of a derived code.
        if (len < pwdLen) {
            for (int i = 1; i <= pwdLen; i++) {
                buf.append('1');
            }
        } else {
            for (int i = 1; i <= pwdLen; i++) {
                if (i != 1) {
                    // Each later output character is a digit taken from the key's next character,
                    // moving backwards. Example: key "AB", pwdLen 2. For i=1, 'B' (66*22+1=1453)
                    // gives 1453%52=49, which is 'x'. For i=2, 'A' (65*22+2=1432) gives 2. The
                    // result is "x2".
                    index = (keyStr.charAt(len - i) * 22 + i) % 10;
                    buf.append(numString.charAt(index));
                } else {
                    index = (keyStr.charAt(len - i) * 22 + i) % 52; //从后往前取数字的第一位
                    buf.append(alphaString.charAt(index));                //产生的第一位为字母
                }
            }
        }
        return buf.toString();
    }
}
