/*
 * One conversation: its ids, type, title and status, the related demand and partner,
 * the participants and the messages (talks).
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds only fields and accessors; the two lists start null and the ids start 0, so a conversation
 * built without data has no participants or talks to iterate.
 */
public class Conversation implements Serializable {

    /**
     * id, mid, relation_demand_id and partner_id are plain ints, so a missing value reads 0 rather
     * than null.
     */
    private int id;
    private int mid;
    /**
     * type and status are free text with no check here.
     */
    private String type;
    private String title;
    private String status;
    private int relation_demand_id;
    private int partner_id;
    /**
     * participants holds PartnerSummary entries and talks holds Talk entries, each in the order
     * given; the getters return the held lists, so a change made through them changes this
     * conversation.
     */
    private List<PartnerSummary> participants;
    private List<Talk> talks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRelation_demand_id() {
        return relation_demand_id;
    }

    public void setRelation_demand_id(int relation_demand_id) {
        this.relation_demand_id = relation_demand_id;
    }

    public int getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(int partner_id) {
        this.partner_id = partner_id;
    }

    public List<PartnerSummary> getParticipants() {
        return participants;
    }

    public void setParticipants(List<PartnerSummary> participants) {
        this.participants = participants;
    }

    public List<Talk> getTalks() {
        return talks;
    }

    public void setTalks(List<Talk> talks) {
        this.talks = talks;
    }
}
