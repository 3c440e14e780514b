/*
 * Reply to getrelation: one Relation as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetRelationResponse extends BaseResponse implements Serializable {

    private Relation content;

    public Relation getContent() {
        return content;
    }

    public void setContent(Relation content) {
        this.content = content;
    }
}
