/*
 * Reply to getmydemand: the user's demands as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetMyDemandResponse extends BaseResponse implements Serializable {

    /**
     * Rows carry only a demand's id and title; the full Demand comes from getdemand, whose reply
     * holds it as content.
     */
    private List<DemandSummary> content;

    public List<DemandSummary> getContent() {
        return content;
    }

    public void setContent(List<DemandSummary> content) {
        this.content = content;
    }
}
