/*
 * Reply to nexts: a list of chance summaries as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetNextChancesResponse extends BaseResponse implements Serializable {

    private List<ChanceSummary> content;

    public List<ChanceSummary> getContent() {
        return content;
    }

    public void setContent(List<ChanceSummary> content) {
        this.content = content;
    }
}
