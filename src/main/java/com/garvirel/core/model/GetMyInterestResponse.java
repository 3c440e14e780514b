/*
 * Reply to getmyinterest: the user's interests as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetMyInterestResponse extends BaseResponse implements Serializable {

    /**
     * Each entry is an InterestSummary; the field stays null, not empty, when the reply has no
     * content key, so callers must check it before looping.
     */
    private List<InterestSummary> content;

    public List<InterestSummary> getContent() {
        return content;
    }

    public void setContent(List<InterestSummary> content) {
        this.content = content;
    }
}
