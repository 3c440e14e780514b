/*
 * One row of the account's balance history: id, type, amount, status, memo and the
 * time it was created.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Carries no logic; a Balance built without data has id 0, amount 0 and a null type, status, memo
 * and created.
 */
public class Balance implements Serializable {

    private int id;
    /**
     * type and status are free text; nothing here limits them to known values.
     */
    private String type;
    private float amount;
    private String status;
    private String memo;
    /**
     * Holds the creation moment as a java.util.Date, which stays null until set.
     */
    private Date created;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
