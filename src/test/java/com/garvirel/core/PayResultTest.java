/*
 * Checks that PayResult reads the status out of a payV2-style answer.
 */
package com.garvirel.core;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PayResultTest {

    @Test
    public void readsResultStatus() {
        // The three keys follow a payV2 answer; only resultStatus is asserted, the others fill out
        // the map.
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "{\"alipay_trade_app_pay_response\":{}}");
        raw.put("memo", "");
        assertEquals("9000", new PayResult(raw).getResultStatus());
    }

    @Test
    public void nullAnswerHasNoStatus() {
        // A null answer must not throw, and leaves the status null.
        assertNull(new PayResult(null).getResultStatus());
    }
}
