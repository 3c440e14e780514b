/*
 * Reply to getchildbusiness and searchbusiness: the business categories found, read from the
 * JSON array with BusinessCategoryDeserializer.
 */
package com.garvirel.core.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;

public class GetBusinessCategoryResponse extends BaseResponse implements Serializable {

    @JsonDeserialize(using = BusinessCategoryDeserializer.class)
    private ArrayList<BusinessCategory> categoryList;

    public ArrayList<BusinessCategory> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<BusinessCategory> categoryList) {
        this.categoryList = categoryList;
    }
}
