/*
 * Builds a string of random decimal digits, one Random.nextInt(10) per position. Leading zeros are
 * kept, so length 4 can yield "0372", and a length of 0 gives an empty string.
 */
package com.garvirel.core.util;

import java.util.Random;

public class RandomUtil {
    /**
     * 生成随机数
     *
     * @param length 随机数位数
     */
    public static String randomNumber(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
