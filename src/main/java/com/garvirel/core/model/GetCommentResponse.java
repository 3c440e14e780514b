/*
 * Reply to getcomment: one Comment as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetCommentResponse extends BaseResponse implements Serializable {

    private Comment content;

    public Comment getContent() {
        return content;
    }

    public void setContent(Comment content) {
        this.content = content;
    }
}
