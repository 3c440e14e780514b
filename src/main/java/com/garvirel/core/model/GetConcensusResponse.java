/*
 * Reply to getconcensus: one agreement (concensus) as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetConcensusResponse extends BaseResponse implements Serializable {

    private Agreement content;

    public Agreement getContent() {
        return content;
    }

    public void setContent(Agreement content) {
        this.content = content;
    }
}
