/*
 * One category of the category tree: its number, name, description, image, number of
 * children and whether it can be selected.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * Unlike BusinessCategory it has no parent number or count, but it adds the selectable flag.
 */
public class Category implements Serializable {

    private String no;
    private String name;
    private String description;
    private String image;
    /**
     * childs and selectable are boxed, so either can be null when never set, which is distinct
     * from 0 or false.
     */
    private Integer childs;
    private Boolean selectable;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getChilds() {
        return childs;
    }

    public void setChilds(Integer childs) {
        this.childs = childs;
    }

    /**
     * Returns a Boolean that may be null; compare it with Boolean.TRUE or check for null before
     * using it in a condition, since unboxing null throws.
     */
    public Boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(Boolean selectable) {
        this.selectable = selectable;
    }
}
