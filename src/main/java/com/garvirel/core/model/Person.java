/*
 * A person's public page: title, image, description, attribute maps, and the person's moves,
 * agreements, members and demands, each with a summary text.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Laid out like Organization, but with agreements in place of partners and without the appliable
 * and current flags. As there, each summary text and its list are set separately, and nothing
 * checks one against the other. Getters return the stored references, not copies.
 */
public class Person implements Serializable {

    /**
     * A primitive int, unlike Organization's Integer id, so an unset id reads 0 rather than null.
     */
    private int id;
    private String title;
    private String image;
    private String description;
    /**
     * A list of String-to-String maps stored exactly as received, with order and keys left as the
     * setter gave them.
     */
    private List<Map<String, String>> attrs;
    private String moves_summary;
    /**
     * Moves use the full InterestSummary feed row, so each entry carries its own author, votes and
     * media.
     */
    private List<InterestSummary> moves;
    private String agreements_summary;
    private List<Agreement> agreements;
    private String members_summary;
    /**
     * Members and demands both use the short NewItemSummary row of id, title, description and
     * image.
     */
    private List<NewItemSummary> members;
    private String demands_summary;
    private List<NewItemSummary> demands;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public List<Map<String, String>> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<Map<String, String>> attrs) {
        this.attrs = attrs;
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

    public String getAgreements_summary() {
        return agreements_summary;
    }

    public void setAgreements_summary(String agreements_summary) {
        this.agreements_summary = agreements_summary;
    }

    /**
     * Returns the stored list directly, so edits made through it change this Person.
     */
    public List<Agreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<Agreement> agreements) {
        this.agreements = agreements;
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
}
