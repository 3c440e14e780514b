/*
 * Reply to getprefer: the user's chance preferences as PreferActivity shows and saves them
 * (the same fields setprefer takes), plus the chosen categories as number/name pairs.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Also carries whatever BaseResponse declares. The preference fields are Strings, and demand_id
 * and matchatleast are boxed, so any of them can read null when the reply leaves it out.
 */
public class PreferResponse extends BaseResponse implements Serializable {

    /**
     * Boxed Integer, so an absent demand reads null, and unboxing it to an int without a check
     * throws a NullPointerException.
     */
    private Integer demand_id;
    private String types;
    private String relation;
    private String include;
    private String how;
    private String temporal;
    /**
     * The category text and category_list are stored side by side, and nothing here keeps the two
     * consistent with each other.
     */
    private String category;
    /**
     * Starts as an empty ArrayList, so getCategory_list returns a non-null list unless
     * setCategory_list is given null.
     */
    private List<KeyValue> category_list = new ArrayList<KeyValue>();
    /**
     * Boxed like demand_id, so an unset threshold reads null rather than 0.
     */
    private Integer matchatleast;

    public Integer getDemand_id() {
        return demand_id;
    }

    public void setDemand_id(Integer demand_id) {
        this.demand_id = demand_id;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getInclude() {
        return include;
    }

    public void setInclude(String include) {
        this.include = include;
    }

    public String getHow() {
        return how;
    }

    public void setHow(String how) {
        this.how = how;
    }

    public String getTemporal() {
        return temporal;
    }

    public void setTemporal(String temporal) {
        this.temporal = temporal;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<KeyValue> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<KeyValue> category_list) {
        this.category_list = category_list;
    }

    public Integer getMatchatleast() {
        return matchatleast;
    }

    public void setMatchatleast(Integer matchatleast) {
        this.matchatleast = matchatleast;
    }
}
