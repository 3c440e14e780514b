/*
 * Reply to getsubjects: the subject tags as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetSubjectsResponse extends BaseResponse implements Serializable {

    private List<MyTag> content;

    public List<MyTag> getContent() {
        return content;
    }

    public void setContent(List<MyTag> content) {
        this.content = content;
    }
}
