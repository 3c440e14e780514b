/*
 * Reply to getorganization: one Organization as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetOrganizationResponse extends BaseResponse implements Serializable {

    /**
     * Holds a whole Organization, whereas searchorg returns only CompanySummary rows in
     * companylist; the field is null when the reply omits content.
     */
    private Organization content;

    public Organization getContent() {
        return content;
    }

    public void setContent(Organization content) {
        this.content = content;
    }
}
