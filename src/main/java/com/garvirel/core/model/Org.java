/*
 * The organization a member manages on the edit screen: title, type, texts, logo, fee, verification,
 * business list and members, as returned by getorg.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Every field starts as null or 0 until its setter runs. Getters return the stored references
 * unchanged, so editing the business or members list obtained from a getter changes this Org
 * itself.
 */
public class Org implements Serializable {

    private String title;
    private String description;
    private String address;
    private String website;
    private String logo;
    private String type;
    private String type_name;
    /**
     * A boxed Float, so a missing fee stays null. Unboxing it to a float while unset throws a
     * NullPointerException.
     */
    private Float fee;
    /**
     * Kept as an int rather than a boolean, so any number can be stored; it reads 0 when never
     * set.
     */
    private int verified;
    /**
     * Unlike the content of KeyValueList, this list is not created up front and is null until
     * setBusiness is called.
     */
    private List<KeyValue> business;
    private String members_summary;
    /**
     * KeyValue and MemberMgmtSummary both implement Serializable, so Java serialization of an Org
     * reaches into these lists, provided the list objects themselves are serializable.
     */
    private List<MemberMgmtSummary> members;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public Float getFee() {
        return fee;
    }

    public void setFee(Float fee) {
        this.fee = fee;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public List<KeyValue> getBusiness() {
        return business;
    }

    public void setBusiness(List<KeyValue> business) {
        this.business = business;
    }

    public String getMembers_summary() {
        return members_summary;
    }

    public void setMembers_summary(String members_summary) {
        this.members_summary = members_summary;
    }

    public List<MemberMgmtSummary> getMembers() {
        return members;
    }

    public void setMembers(List<MemberMgmtSummary> members) {
        this.members = members;
    }
}
