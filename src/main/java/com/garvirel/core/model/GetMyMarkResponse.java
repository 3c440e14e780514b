/*
 * Reply to getmymark, getmyfollowers and getmymoves: the marked items as content, plus a
 * condition code (such as charge) when the call fails.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetMyMarkResponse extends BaseResponse implements Serializable {

    private List<MarkSummary> content;
    private String condition;

    public List<MarkSummary> getContent() {
        return content;
    }

    public void setContent(List<MarkSummary> content) {
        this.content = content;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
