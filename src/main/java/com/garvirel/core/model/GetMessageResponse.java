/*
 * Reply to getmessage: one Conversation (its talks, partners and status) as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetMessageResponse extends BaseResponse implements Serializable {

    private Conversation content;

    public Conversation getContent() {
        return content;
    }

    public void setContent(Conversation content) {
        this.content = content;
    }
}
