/*
 * Adds a single Org payload to BaseResponse, read and written through the content accessors.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetOrgResponse extends BaseResponse implements Serializable {

    private Org org;

    public Org getContent() {
        return org;
    }

    public void setContent(Org org) {
        this.org = org;
    }
}
