/*
 * Reply to getbusiness and getpossiblebusiness: a list of business categories as content, read
 * with BusinessCategoryDeserializer.
 */
package com.garvirel.core.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;

public class GetBusinessResponse extends BaseResponse implements Serializable {

    @JsonDeserialize(using = BusinessCategoryDeserializer.class)
    private ArrayList<BusinessCategory> content;

    public ArrayList<BusinessCategory> getContent() {
        return content;
    }

    public void setContent(ArrayList<BusinessCategory> content) {
        this.content = content;
    }
}
