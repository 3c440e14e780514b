/*
 * A demand type in the type pickers: number, name, example, description, image, fees, number of
 * children and whether it can be selected.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * A serializable bean for one type entry. no is a String, so numbers keep any leading zeros and
 * must be compared with equals. Every field except childs is null until set.
 */
public class Type implements Serializable {

    private String no;
    private String name;
    private String example;
    private String description;
    private String image;
    /**
     * intention_fee and refer_fee are boxed Floats. An unset fee reads null, and unboxing it, for
     * example in an addition, throws NullPointerException.
     */
    private Float intention_fee;
    private Float refer_fee;
    /**
     * childs is a primitive count that defaults to 0, so a type with no children looks the same as
     * one whose count was never set.
     */
    private int childs;
    /**
     * selectable is a boxed Boolean with three states. if (getSelectable()) throws
     * NullPointerException when it was never set, while Boolean.TRUE.equals(getSelectable())
     * treats null as false.
     */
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

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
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

    public Float getIntention_fee() {
        return intention_fee;
    }

    public void setIntention_fee(Float intention_fee) {
        this.intention_fee = intention_fee;
    }

    public Float getRefer_fee() {
        return refer_fee;
    }

    public void setRefer_fee(Float refer_fee) {
        this.refer_fee = refer_fee;
    }

    public int getChilds() {
        return childs;
    }

    public void setChilds(int childs) {
        this.childs = childs;
    }

    public Boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(Boolean selectable) {
        this.selectable = selectable;
    }
}
