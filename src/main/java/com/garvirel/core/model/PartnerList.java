/*
 * A list of PartnerSummary entries wrapped so it can travel as an Intent extra.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class PartnerList implements Serializable {

    private List<PartnerSummary> content;

    public List<PartnerSummary> getContent() {
        return content;
    }

    public void setContent(List<PartnerSummary> content) {
        this.content = content;
    }
}
