package com.garvirel.core.util;

/**
 * Bean操作工具类
 */
public class BeanUtil {
}
