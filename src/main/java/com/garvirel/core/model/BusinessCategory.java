/*
 * One business category of the category tree: its number, name, description, parent
 * number, image, count and number of children. Filled by BusinessCategoryDeserializer.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * Holds only fields and accessors; the tree is formed by parentNo naming another category's no.
 */
public class BusinessCategory implements Serializable {

    /**
     * The number is kept as text, and parentNo refers to a parent category by this same text.
     */
    private String no;
    private String name;
    private String description;
    private String parentNo;
    private String image;
    /**
     * count is an int and reads 0 when unset, while childs is an Integer and stays null, so a
     * missing child count can be told apart from a count of zero.
     */
    private int count;
    private Integer childs;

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

    public String getParentNo() {
        return parentNo;
    }

    public void setParentNo(String parentNo) {
        this.parentNo = parentNo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the boxed value; a caller that unboxes a null childs gets a NullPointerException.
     */
    public Integer getChilds() {
        return childs;
    }

    public void setChilds(Integer childs) {
        this.childs = childs;
    }
}
