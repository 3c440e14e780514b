/*
 * The reply to an area query: BaseResponse plus the list of areas as content, read
 * with AreaArrayDeserializer.
 */
package com.garvirel.core.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;

public class AreaResponse extends BaseResponse implements Serializable {

    @JsonDeserialize(using = AreaArrayDeserializer.class)
    private ArrayList<Area> content;

    public ArrayList<Area> getContent() {
        return content;
    }

    public void setContent(ArrayList<Area> content) {
        this.content = content;
    }
}
