/*
 * Reply to searchorg: the companies found, as companylist.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMyCompanyResponse extends BaseResponse implements Serializable {

    /**
     * Field and JSON key are both companylist in lower case, so getCompanylist and setCompanylist
     * must keep that spelling or bean-style binding no longer matches the key.
     */
    private ArrayList<CompanySummary> companylist;

    public ArrayList<CompanySummary> getCompanylist() {
        return companylist;
    }

    public void setCompanylist(ArrayList<CompanySummary> companylist) {
        this.companylist = companylist;
    }
}
