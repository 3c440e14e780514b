/*
 * Reply to getmymember: the user's member identities as content and the filter tags as statis.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetMyMemberResponse extends BaseResponse implements Serializable {

    private List<MemberSummary> content;
    private List<Tag> statis;

    public List<MemberSummary> getContent() {
        return content;
    }

    public void setContent(List<MemberSummary> content) {
        this.content = content;
    }

    public List<Tag> getStatis() {
        return statis;
    }

    public void setStatis(List<Tag> statis) {
        this.statis = statis;
    }
}
