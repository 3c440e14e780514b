/*
 * One move (a post) in a profile's or chance's feed: author, title, text, subjects, media,
 * vote counts and what it relates to (a demand, an org or a person).
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A plain holder with no logic of its own. Each field is read and written only through its getter
 * and setter pair. Nothing is checked, copied or derived, so a getter returns exactly what the
 * matching setter last stored.
 */
public class InterestSummary implements Serializable {

    /**
     * Boxed Integer, so an id that was never set reads back as null, not 0. Assigning it to an int
     * before setId has run throws a NullPointerException.
     */
    private Integer id;
    /**
     * This and the vote counts are primitive ints, so they read 0 when never set, and a stored 0
     * looks the same as an absent value.
     */
    private int user_id;
    private String displayname;
    private String snailview;
    private String title;
    private String description;
    private String created;
    /**
     * Both lists are null until their setters run, so code that loops over subjects or medias must
     * have set them first.
     */
    private List<String> subject;
    private List<MediaSummary> medias;
    private int positive;
    private int negative;
    /**
     * A primitive, so it reads false until setVoted is called.
     */
    private boolean voted;
    private String relation_type;
    private int relation_id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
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

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes subjects also
     * changes this object.
     */
    public List<String> getSubject() {
        return subject;
    }

    public void setSubject(List<String> subject) {
        this.subject = subject;
    }

    public List<MediaSummary> getMedias() {
        return medias;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list show up in
     * this object.
     */
    public void setMedias(List<MediaSummary> medias) {
        this.medias = medias;
    }

    public int getPositive() {
        return positive;
    }

    public void setPositive(int positive) {
        this.positive = positive;
    }

    public int getNegative() {
        return negative;
    }

    public void setNegative(int negative) {
        this.negative = negative;
    }

    public boolean getVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public String getRelation_type() {
        return relation_type;
    }

    public void setRelation_type(String relation_type) {
        this.relation_type = relation_type;
    }

    public int getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(int relation_id) {
        this.relation_id = relation_id;
    }
}
