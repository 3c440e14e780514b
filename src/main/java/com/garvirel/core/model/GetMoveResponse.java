/*
 * Reply to getmove: one Move as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetMoveResponse extends BaseResponse implements Serializable {

    private Move content;

    public Move getContent() {
        return content;
    }

    public void setContent(Move content) {
        this.content = content;
    }
}
