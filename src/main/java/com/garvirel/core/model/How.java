/*
 * One node of the "how" (kind of business) tree: its number, name, description, image,
 * child count and whether it can be chosen, plus the preset type lists and the captions and help
 * texts a new demand of this kind shows.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Every field is an object type, even the count and the flag, so any key missing from the reply
 * leaves its field null rather than zero or false.
 */
public class How implements Serializable {

    /**
     * The node number is kept as a String, so it is passed on and compared as text, not as a
     * number.
     */
    private String no;
    private String name;
    private String description;
    private String image;
    /**
     * Child count, null when the reply omits it; unboxing it straight into an int, as in childs >
     * 0, throws NullPointerException on such a node.
     */
    private Integer childs;
    /**
     * This is a Boolean wrapper, so a node without the flag yields null; test it with
     * Boolean.TRUE.equals rather than if (getSelectable()), which throws on null.
     */
    private Boolean selectable;
    /**
     * Each KeyValue is one preset option; type_list goes with type_caption and types_list with
     * types_caption, so the two lists are labelled separately.
     */
    private List<KeyValue> type_list;
    private List<KeyValue> types_list;
    /**
     * Of the captioned fields, only name and description also have a help text; every caption
     * below stands alone.
     */
    private String name_caption;
    private String name_help;
    private String description_caption;
    private String description_help;
    private String type_caption;
    private String types_caption;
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

    public Boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(Boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Underscored accessor names yield property names equal to the snake_case keys, such as
     * type_list, so renaming them to camelCase would stop bean-style binding from filling these
     * fields.
     */
    public List<KeyValue> getType_list() {
        return type_list;
    }

    public void setType_list(List<KeyValue> type_list) {
        this.type_list = type_list;
    }

    public List<KeyValue> getTypes_list() {
        return types_list;
    }

    public void setTypes_list(List<KeyValue> types_list) {
        this.types_list = types_list;
    }

    /**
     * Caption for the name input; getName_help returns the help text shown with it.
     */
    public String getName_caption() {
        return name_caption;
    }

    public void setName_caption(String name_caption) {
        this.name_caption = name_caption;
    }

    public String getName_help() {
        return name_help;
    }

    public void setName_help(String name_help) {
        this.name_help = name_help;
    }

    public String getDescription_caption() {
        return description_caption;
    }

    public void setDescription_caption(String description_caption) {
        this.description_caption = description_caption;
    }

    public String getDescription_help() {
        return description_help;
    }

    public void setDescription_help(String description_help) {
        this.description_help = description_help;
    }

    public String getType_caption() {
        return type_caption;
    }

    public void setType_caption(String type_caption) {
        this.type_caption = type_caption;
    }

    public String getTypes_caption() {
        return types_caption;
    }

    public void setTypes_caption(String types_caption) {
        this.types_caption = types_caption;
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

    /**
     * The intention fee and the refer fee each have their own caption and no help text.
     */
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

    /**
     * Like every caption here, this returns null when the reply leaves it out, so a form using it
     * has no text for that label.
     */
    public String getQuantity_caption() {
        return quantity_caption;
    }

    public void setQuantity_caption(String quantity_caption) {
        this.quantity_caption = quantity_caption;
    }
}
