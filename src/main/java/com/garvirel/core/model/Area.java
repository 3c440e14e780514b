/*
 * One area of the location tree: its id, name, description and number of child areas.
 * Filled by AreaArrayDeserializer.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class Area implements Serializable {

    private int id;
    private String name;
    private String description;
    private int childs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getChilds() {
        return childs;
    }

    public void setChilds(int childs) {
        this.childs = childs;
    }
}
