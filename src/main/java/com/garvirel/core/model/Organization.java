/*
 * An organization's public page: title, image, description, attribute maps, whether the viewer can
 * apply or already belongs, and its members, partners, demands and moves, each with a summary text.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Members, partners, demands and moves each come as a summary text plus a list. Each of the two is
 * set on its own, so nothing here keeps a summary in step with the size or content of its list.
 * Getters return the stored references without copying them.
 */
public class Organization implements Serializable {

    /**
     * Boxed, so an unset id reads null, and unboxing it to an int before setId has run throws a
     * NullPointerException.
     */
    private Integer id;
    private String title;
    private String image;
    private String description;
    /**
     * Both flags are primitives that default to false, so an object built without them reads as
     * not appliable and not current.
     */
    private boolean appliable;
    private boolean current;
    /**
     * A list of String-to-String maps kept exactly as given, so the order of entries and the keys
     * in each map are whatever the setter received.
     */
    private List<Map<String, String>> attrs;
    private String members_summary;
    /**
     * Members, partners and demands all use NewItemSummary, so one row type (id, title,
     * description, image) serves all three lists.
     */
    private List<NewItemSummary> members;
    private String partners_summary;
    private List<NewItemSummary> partners;
    private String demands_summary;
    private List<NewItemSummary> demands;
    private String moves_summary;
    /**
     * Moves use InterestSummary, the fuller feed row with author, votes and media, rather than the
     * short NewItemSummary row.
     */
    private List<InterestSummary> moves;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getAppliable() {
        return appliable;
    }

    public void setAppliable(boolean appliable) {
        this.appliable = appliable;
    }

    public boolean getCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * Returns the stored list of maps directly, so changes made through it affect this object.
     */
    public List<Map<String, String>> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<Map<String, String>> attrs) {
        this.attrs = attrs;
    }

    public String getMembers_summary() {
        return members_summary;
    }

    public void setMembers_summary(String members_summary) {
        this.members_summary = members_summary;
    }

    public List<NewItemSummary> getMembers() {
        return members;
    }

    public void setMembers(List<NewItemSummary> members) {
        this.members = members;
    }

    public String getPartners_summary() {
        return partners_summary;
    }

    public void setPartners_summary(String partners_summary) {
        this.partners_summary = partners_summary;
    }

    public List<NewItemSummary> getPartners() {
        return partners;
    }

    public void setPartners(List<NewItemSummary> partners) {
        this.partners = partners;
    }

    public String getDemands_summary() {
        return demands_summary;
    }

    public void setDemands_summary(String demands_summary) {
        this.demands_summary = demands_summary;
    }

    public List<NewItemSummary> getDemands() {
        return demands;
    }

    public void setDemands(List<NewItemSummary> demands) {
        this.demands = demands;
    }

    public String getMoves_summary() {
        return moves_summary;
    }

    public void setMoves_summary(String moves_summary) {
        this.moves_summary = moves_summary;
    }

    public List<InterestSummary> getMoves() {
        return moves;
    }

    public void setMoves(List<InterestSummary> moves) {
        this.moves = moves;
    }
}
