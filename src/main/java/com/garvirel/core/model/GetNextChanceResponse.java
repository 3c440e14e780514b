/*
 * Reply to next and get: one Chance as content, plus a condition code when the call fails.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetNextChanceResponse extends BaseResponse implements Serializable {

    private Chance content;
    private String condition;

    public Chance getContent() {
        return content;
    }

    public void setContent(Chance content) {
        this.content = content;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
