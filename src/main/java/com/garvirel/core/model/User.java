/*
 * The logged-in user's profile: identity and display texts, demand and member ids, categories,
 * verification images, counters for the badges, plus two local change flags kept by the app.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A serializable profile bean. Apart from four strings that start as "" and the two flags, every
 * field starts at Java's default of 0 or null.
 */
public class User implements Serializable {

    /**
     * These two flags are public, have no accessors and start false. They are not transient, so
     * they are written out with the object when it is serialized.
     */
    public boolean businessChanged = false;
    public boolean cooperateChanged = false;

    /**
     * demand_id and member_id are primitive ints, so an unset id reads 0 and cannot be told apart
     * from an id of 0.
     */
    private int demand_id;
    private String demand_title;
    private int member_id;
    private String key;
    /**
     * displayname, location, title and customer_service start as "", so reading them before any
     * setter gives "" rather than null. mobile, business, summary and the other strings start
     * null.
     */
    private String displayname = "";
    private String snailview;
    private String location = "";
    private int province;
    private String title = "";
    private String mobile;
    private String business;
    private String business_name;
    /**
     * Each setter changes only its own field, so category, category_name and category_list can
     * disagree until all three have been set.
     */
    private String category;
    private String category_name;
    /**
     * The list starts null. Common.KeyValueToNos and KeyValueToNames join such a list into
     * comma-separated text; entries numbered 12 and 34 give "12,34", and a null list gives "".
     * Serializing a User needs the list and its KeyValue elements to be serializable.
     */
    private List<KeyValue> category_list;
    private String summary;
    private String performance;
    private String verify;
    private String customer_service = "";
    private String cert;
    private String idcard;
    private String buzzcard;
    private String memo;
    /**
     * The nine counters from chance_num to history_num are independent ints with no bounds check,
     * so a negative value is stored unchanged.
     */
    private int chance_num;
    private int message_num;
    private int cooperate_num;
    private int person_num;
    private int interest_num;
    private int moves_num;
    private int marks_num;
    private int marked_num;
    private int history_num;

    public int getDemand_id() {
        return demand_id;
    }

    public void setDemand_id(int demand_id) {
        this.demand_id = demand_id;
    }

    public String getDemand_title() {
        return demand_title;
    }

    public void setDemand_title(String demand_title) {
        this.demand_title = demand_title;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayname() {
        return displayname;
    }

    /**
     * The setters of the four ""-initialised strings accept null, and once null is set a later
     * read returns null rather than "".
     */
    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public List<KeyValue> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<KeyValue> category_list) {
        this.category_list = category_list;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPerformance() {
        return performance;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getCustomer_service() {
        return customer_service;
    }

    public void setCustomer_service(String customer_service) {
        this.customer_service = customer_service;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getBuzzcard() {
        return buzzcard;
    }

    public void setBuzzcard(String buzzcard) {
        this.buzzcard = buzzcard;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getChance_num() {
        return chance_num;
    }

    public void setChance_num(int chance_num) {
        this.chance_num = chance_num;
    }

    public int getMessage_num() {
        return message_num;
    }

    public void setMessage_num(int message_num) {
        this.message_num = message_num;
    }

    public int getCooperate_num() {
        return cooperate_num;
    }

    public void setCooperate_num(int cooperate_num) {
        this.cooperate_num = cooperate_num;
    }

    public int getPerson_num() {
        return person_num;
    }

    public void setPerson_num(int person_num) {
        this.person_num = person_num;
    }

    public int getInterest_num() {
        return interest_num;
    }

    public void setInterest_num(int interest_num) {
        this.interest_num = interest_num;
    }

    public int getMoves_num() {
        return moves_num;
    }

    public void setMoves_num(int moves_num) {
        this.moves_num = moves_num;
    }

    public int getMarks_num() {
        return marks_num;
    }

    public void setMarks_num(int marks_num) {
        this.marks_num = marks_num;
    }

    public int getMarked_num() {
        return marked_num;
    }

    public void setMarked_num(int marked_num) {
        this.marked_num = marked_num;
    }

    public int getHistory_num() {
        return history_num;
    }

    public void setHistory_num(int history_num) {
        this.history_num = history_num;
    }
}
