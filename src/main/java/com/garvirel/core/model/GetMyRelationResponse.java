/*
 * Reply to getmyrelation and getmyreference: one page of relations (RelationSearch) as content,
 * plus a condition code.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetMyRelationResponse extends BaseResponse implements Serializable {

    private RelationSearch content;
    private String condition;

    public RelationSearch getContent() {
        return content;
    }

    public void setContent(RelationSearch content) {
        this.content = content;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
