/*
 * Reply to search: the SearchResult as content, plus a condition code (such as charge) when the
 * call fails.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetSearchResponse extends BaseResponse implements Serializable {

    private SearchResult content;
    private String condition;

    public SearchResult getContent() {
        return content;
    }

    public void setContent(SearchResult content) {
        this.content = content;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
