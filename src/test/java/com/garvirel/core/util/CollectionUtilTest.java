/*
 * Checks CollectionUtil.notEmpty on null, empty and filled lists.
 */
package com.garvirel.core.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CollectionUtilTest {

    @Test
    public void onlyAFilledCollectionIsNotEmpty() {
        // Null counts as empty instead of throwing.
        assertFalse(CollectionUtil.notEmpty(null));
        assertFalse(CollectionUtil.notEmpty(new ArrayList<String>()));
        // A single element is enough for a collection to count as not empty.
        assertTrue(CollectionUtil.notEmpty(Collections.singletonList("x")));
    }
}
