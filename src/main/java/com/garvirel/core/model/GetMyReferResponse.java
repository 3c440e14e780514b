/*
 * Holds a list of ReferSummary entries alongside whatever BaseResponse carries, so Jackson can
 * fill it from a response body.
 */
package com.garvirel.core.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

public class GetMyReferResponse extends BaseResponse {
    /**
     * Makes Jackson build each list element as a ReferSummary.
     */
    @JsonDeserialize(contentAs = ReferSummary.class)
    private List<ReferSummary> content;

    public List<ReferSummary> getContent() {
        return content;
    }

    public void setContent(List<ReferSummary> content) {
        this.content = content;
    }
}
