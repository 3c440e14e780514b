/*
 * A full demand (a business need or offer) as edited and shown on the demand screens: owner
 * member, how, type lists, title, text, media, the detail fields and fees, plus the captions the
 * server sends for each section.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the other models, most text fields start as empty strings and every list starts as an
 * empty ArrayList, so a fresh Demand can be shown or edited without null checks on them; how,
 * displayTitle, access_right, every caption and the boxed numbers still start null.
 */
public class Demand implements Serializable {

    /**
     * id and member_id read 0 until set.
     */
    private int id;
    private int member_id;
    /**
     * Starts empty, not null; calling the setter with null still replaces it.
     */
    private String member_title = "";
    /**
     * how and displayTitle have no default and stay null until set.
     */
    private String how;
    private String displayTitle;
    /**
     * type_list and types_list are two separate KeyValue lists, each starting empty; nothing here
     * links one to the other.
     */
    private List<KeyValue> type_list = new ArrayList<KeyValue>();
    private List<KeyValue> types_list = new ArrayList<KeyValue>();
    /**
     * title, resourcex and main_image start empty, so a new demand has blank text and no main
     * image rather than null values.
     */
    private String title = "";
    private String resourcex = "";
    private String main_image = "";
    /**
     * Declared as ArrayList rather than List, so setMedias takes only an ArrayList of
     * MediaSummary.
     */
    private ArrayList<MediaSummary> medias = new ArrayList<MediaSummary>();
    /**
     * requirement starts empty, like the other text sections.
     */
    private String requirement = "";
    /**
     * include and relation start as empty KeyValue lists; their captions are held in
     * include_caption and relation_caption.
     */
    private List<KeyValue> include = new ArrayList<KeyValue>();
    private List<KeyValue> relation = new ArrayList<KeyValue>();
    /**
     * access_right has no default and stays null until set.
     */
    private String access_right;
    /**
     * The two fees are floats and read 0 when not given.
     */
    private float intention_fee;
    /**
     * commentable is an Integer, not a boolean, so it can be null or any integer; nothing here
     * limits it.
     */
    private Integer commentable;
    private float refer_fee;
    /**
     * enduse, specification, processing and durable start empty, so an unfilled section reads as
     * an empty string.
     */
    private String enduse = "";
    private String specification = "";
    private String processing = "";
    private String durable = "";
    /**
     * value and quantity are boxed Integers, so an unset amount stays null instead of 0, unlike
     * the float fees.
     */
    private Integer value;
    private Integer quantity;
    /**
     * Each caption pairs with one field by name, such as value_caption with value or
     * refer_fee_caption with refer_fee; all of them start null until set.
     */
    private String name_caption;
    private String description_caption;
    private String type_caption;
    private String enduse_caption;
    private String specification_caption;
    private String durable_caption;
    private String processing_caption;
    private String relation_caption;
    private String include_caption;
    private String requirement_caption;
    private String intention_fee_caption;
    private String refer_fee_caption;
    private String value_caption;
    private String quantity_caption;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public String getMember_title() {
        return member_title;
    }

    public void setMember_title(String member_title) {
        this.member_title = member_title;
    }

    public String getHow() {
        return how;
    }

    public void setHow(String how) {
        this.how = how;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    /**
     * Returns the held list, not a copy, so adding through it changes this demand.
     */
    public List<KeyValue> getType_list() {
        return type_list;
    }

    /**
     * Replaces the list reference; passing null discards the empty default, and later calls to
     * getType_list return null.
     */
    public void setType_list(List<KeyValue> type_list) {
        this.type_list = type_list;
    }

    public List<KeyValue> getTypes_list() {
        return types_list;
    }

    /**
     * Sets types_list only; type_list is left untouched.
     */
    public void setTypes_list(List<KeyValue> types_list) {
        this.types_list = types_list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResourcex() {
        return resourcex;
    }

    public void setResourcex(String resourcex) {
        this.resourcex = resourcex;
    }

    public String getMain_image() {
        return main_image;
    }

    public void setMain_image(String main_image) {
        this.main_image = main_image;
    }

    /**
     * Returns the same ArrayList the demand holds, so changes made through it change the demand.
     */
    public ArrayList<MediaSummary> getMedias() {
        return medias;
    }

    /**
     * Replaces the list; passing null leaves getMedias returning null.
     */
    public void setMedias(ArrayList<MediaSummary> medias) {
        this.medias = medias;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public List<KeyValue> getInclude() {
        return include;
    }

    /**
     * Like setType_list, replaces the list outright rather than merging entries into it.
     */
    public void setInclude(List<KeyValue> include) {
        this.include = include;
    }

    public List<KeyValue> getRelation() {
        return relation;
    }

    public void setRelation(List<KeyValue> relation) {
        this.relation = relation;
    }

    public String getAccess_right() {
        return access_right;
    }

    public void setAccess_right(String access_right) {
        this.access_right = access_right;
    }

    public float getIntention_fee() {
        return intention_fee;
    }

    public void setIntention_fee(float intention_fee) {
        this.intention_fee = intention_fee;
    }

    /**
     * Returns the boxed value; unboxing a null commentable throws a NullPointerException.
     */
    public Integer getCommentable() {
        return commentable;
    }

    public void setCommentable(Integer commentable) {
        this.commentable = commentable;
    }

    public float getRefer_fee() {
        return refer_fee;
    }

    public void setRefer_fee(float refer_fee) {
        this.refer_fee = refer_fee;
    }

    public String getEnduse() {
        return enduse;
    }

    public void setEnduse(String enduse) {
        this.enduse = enduse;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getProcessing() {
        return processing;
    }

    public void setProcessing(String processing) {
        this.processing = processing;
    }

    public String getDurable() {
        return durable;
    }

    public void setDurable(String durable) {
        this.durable = durable;
    }

    /**
     * May return null when no value was set; unboxing it then throws a NullPointerException.
     */
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Like getValue, returns null when unset.
     */
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns the caption as given, or null when none was set.
     */
    public String getName_caption() {
        return name_caption;
    }

    public void setName_caption(String name_caption) {
        this.name_caption = name_caption;
    }

    public String getDescription_caption() {
        return description_caption;
    }

    public void setDescription_caption(String description_caption) {
        this.description_caption = description_caption;
    }

    public String getType_caption() {
        return type_caption;
    }

    public void setType_caption(String type_caption) {
        this.type_caption = type_caption;
    }

    public String getEnduse_caption() {
        return enduse_caption;
    }

    public void setEnduse_caption(String enduse_caption) {
        this.enduse_caption = enduse_caption;
    }

    public String getSpecification_caption() {
        return specification_caption;
    }

    public void setSpecification_caption(String specification_caption) {
        this.specification_caption = specification_caption;
    }

    public String getDurable_caption() {
        return durable_caption;
    }

    public void setDurable_caption(String durable_caption) {
        this.durable_caption = durable_caption;
    }

    public String getProcessing_caption() {
        return processing_caption;
    }

    public void setProcessing_caption(String processing_caption) {
        this.processing_caption = processing_caption;
    }

    public String getRelation_caption() {
        return relation_caption;
    }

    public void setRelation_caption(String relation_caption) {
        this.relation_caption = relation_caption;
    }

    public String getInclude_caption() {
        return include_caption;
    }

    public void setInclude_caption(String include_caption) {
        this.include_caption = include_caption;
    }

    public String getRequirement_caption() {
        return requirement_caption;
    }

    public void setRequirement_caption(String requirement_caption) {
        this.requirement_caption = requirement_caption;
    }

    public String getIntention_fee_caption() {
        return intention_fee_caption;
    }

    public void setIntention_fee_caption(String intention_fee_caption) {
        this.intention_fee_caption = intention_fee_caption;
    }

    public String getRefer_fee_caption() {
        return refer_fee_caption;
    }

    public void setRefer_fee_caption(String refer_fee_caption) {
        this.refer_fee_caption = refer_fee_caption;
    }

    public String getValue_caption() {
        return value_caption;
    }

    public void setValue_caption(String value_caption) {
        this.value_caption = value_caption;
    }

    public String getQuantity_caption() {
        return quantity_caption;
    }

    public void setQuantity_caption(String quantity_caption) {
        this.quantity_caption = quantity_caption;
    }
}
