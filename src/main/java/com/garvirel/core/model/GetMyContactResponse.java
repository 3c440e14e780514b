/*
 * Reply to getmycontact: the user's contacts as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetMyContactResponse extends BaseResponse implements Serializable {

    /**
     * Each row is a ContactSummary, as in getcontact's single content; the field is null rather
     * than empty when the reply omits content, so check before looping.
     */
    private List<ContactSummary> content;

    public List<ContactSummary> getContent() {
        return content;
    }

    public void setContent(List<ContactSummary> content) {
        this.content = content;
    }
}
