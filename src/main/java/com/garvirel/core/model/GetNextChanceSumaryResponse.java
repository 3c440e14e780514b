/*
 * Reply to the next-chance call of the chance feed: one ChanceSummary as content, a type
 * (must, info or optional) and a condition code when the call fails.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetNextChanceSumaryResponse extends BaseResponse implements Serializable {

    private ChanceSummary content;
    private String type;
    private String condition;

    public ChanceSummary getContent() {
        return content;
    }

    public void setContent(ChanceSummary content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
