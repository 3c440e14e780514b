/*
 * Reply to getcharge: the charge (payment order) text as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetChargeResponse extends BaseResponse implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
