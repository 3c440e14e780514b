/*
 * Checks which texts StringUtil counts as empty.
 */
package com.garvirel.core.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Expects null, "" and whitespace-only text to count as empty, and any text with a non-space
 * character, even padded, to count as not empty. notNullOrEmpty is checked as the opposite of
 * isNullOrEmpty.
 */
public class StringUtilTest {

    @Test
    public void nullEmptyAndBlankAreEmpty() {
        assertTrue(StringUtil.isNullOrEmpty(null));
        assertTrue(StringUtil.isNullOrEmpty(""));
        assertTrue(StringUtil.isNullOrEmpty("  "));
        assertFalse(StringUtil.notNullOrEmpty(" "));
    }

    @Test
    public void textIsNotEmpty() {
        assertTrue(StringUtil.notNullOrEmpty("http://a/b.jpg"));
        assertFalse(StringUtil.isNullOrEmpty(" x "));
    }
}
