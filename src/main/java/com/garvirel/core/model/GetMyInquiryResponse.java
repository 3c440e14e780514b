/*
 * Reply to getmyinquiry: the inquiries as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetMyInquiryResponse extends BaseResponse implements Serializable {

    /**
     * Inquiries reuse CommentSummary, the row type of getmycomment, so both lists share one shape;
     * the field is null when the reply omits content.
     */
    private List<CommentSummary> content;

    public List<CommentSummary> getContent() {
        return content;
    }

    public void setContent(List<CommentSummary> content) {
        this.content = content;
    }
}
