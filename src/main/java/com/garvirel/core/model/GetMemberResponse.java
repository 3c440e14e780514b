/*
 * Reply to getmember: one member identity as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetMemberResponse extends BaseResponse implements Serializable {

    private MemberSummary content;

    public MemberSummary getContent() {
        return content;
    }

    public void setContent(MemberSummary content) {
        this.content = content;
    }
}
