/*
 * A paid service offered on the money screen: its id, price and an optional detail link.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * A serializable bean. All five fields start null and stay so until their setters run, and no
 * setter checks its argument.
 */
public class Service implements Serializable {

    private String service_id;
    /**
     * amount is a boxed Float, so a service whose price was never set returns null. Unboxing it
     * for arithmetic or formatting then throws NullPointerException.
     */
    private Float amount;
    private String link;
    private String title;
    private String description;

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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
}
