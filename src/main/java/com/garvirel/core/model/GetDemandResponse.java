/*
 * Reply to getdemand: one Demand as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetDemandResponse extends BaseResponse implements Serializable {

    private Demand content;

    public Demand getContent() {
        return content;
    }

    public void setContent(Demand content) {
        this.content = content;
    }
}
