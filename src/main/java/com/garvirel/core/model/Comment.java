/*
 * One comment being viewed, edited or added: its id, the partner it is about, title,
 * description, charge, rate and whether it needs permission.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * Holds one comment at a time; a new instance has id 0, charge 0 and rate 0, with partner_id and
 * need_permit null.
 */
public class Comment implements Serializable {

    private int id;
    /**
     * partner_id is boxed, unlike the int id, so it can stay null.
     */
    private Integer partner_id;
    private String title;
    private String description;
    private float charge;
    private int rate;
    /**
     * need_permit is an Integer rather than a boolean, so it can be null or hold any integer; no
     * rule here limits its values.
     */
    private Integer need_permit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(Integer partner_id) {
        this.partner_id = partner_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getCharge() {
        return charge;
    }

    public void setCharge(float charge) {
        this.charge = charge;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public Integer getNeed_permit() {
        return need_permit;
    }

    public void setNeed_permit(Integer need_permit) {
        this.need_permit = need_permit;
    }
}
