/*
 * One chance as shown in the chance cards and lists: ids, title and text, the manager,
 * media, mark and status texts, the matched demand and the unread count.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A flat card model with no logic and no lists; a card holds a single image string and a single
 * video string.
 */
public class ChanceSummary implements Serializable {

    /**
     * id and pid are ints that read 0 when unset.
     */
    private int id;
    private int pid;
    private String title;
    private String description;
    private String image;
    private String video;
    /**
     * The manager here is a Manager, a different type from the PersonAttr that Chance holds.
     */
    private Manager manager;
    /**
     * Boxed, so an unset mark is null, not false.
     */
    private Boolean marked;
    /**
     * object_status is the only status code here; unlike Chance, the card has no separate status
     * field, only status_text.
     */
    private String object_status;
    /**
     * demand_id and demand_title describe the matched demand; demand_id reads 0 when none was set.
     */
    private int demand_id;
    private String demand_title;
    /**
     * unread is a plain int count, 0 by default.
     */
    private int unread;
    /**
     * status_text, ignore_text, apply_text and message are ready-made texts held as given; nothing
     * here builds them from the status fields.
     */
    private String status_text;
    private String social;
    private String ignore_text;
    private String apply_text;
    private String message;
    /**
     * displaydate is a java.util.Date and is null until set.
     */
    private Date displaydate;
    /**
     * matchness and value are kept as text, not numbers, so any arithmetic on them needs parsing
     * by the caller.
     */
    private String matchness;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Manager getManager() {
        return manager;
    }

    public void setManager(Manager manager) {
        this.manager = manager;
    }

    /**
     * Returns the boxed mark; unboxing it while null throws a NullPointerException.
     */
    public Boolean getMarked() {
        return marked;
    }

    public void setMarked(Boolean marked) {
        this.marked = marked;
    }

    public String getObject_status() {
        return object_status;
    }

    public void setObject_status(String object_status) {
        this.object_status = object_status;
    }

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

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getSocial() {
        return social;
    }

    public void setSocial(String social) {
        this.social = social;
    }

    public String getIgnore_text() {
        return ignore_text;
    }

    public void setIgnore_text(String ignore_text) {
        this.ignore_text = ignore_text;
    }

    public String getApply_text() {
        return apply_text;
    }

    public void setApply_text(String apply_text) {
        this.apply_text = apply_text;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDisplaydate() {
        return displaydate;
    }

    public void setDisplaydate(Date displaydate) {
        this.displaydate = displaydate;
    }

    public String getMatchness() {
        return matchness;
    }

    public void setMatchness(String matchness) {
        this.matchness = matchness;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
