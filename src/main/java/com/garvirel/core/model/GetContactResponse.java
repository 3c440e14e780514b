/*
 * Reply to getcontact: one contact as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetContactResponse extends BaseResponse implements Serializable {

    /**
     * Holds a ContactSummary, the same type as the rows getmycontact returns, so one contact and
     * the list share one shape.
     */
    private ContactSummary content;

    public ContactSummary getContent() {
        return content;
    }

    public void setContent(ContactSummary content) {
        this.content = content;
    }
}
