/*
 * A cooperation relation: id and mid, caption, status, partners, comments and whether it can be
 * commented on.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * id and mid are boxed Integers that read null until set, while commentable is a primitive that
 * reads false when unset. The lists are kept as the references passed in.
 */
public class Relation implements Serializable {

    private Integer id;
    private Integer mid;
    private String caption;
    private String status;
    /**
     * Both lists are null until their setters run. Their getters return the stored lists directly,
     * so edits made through them change this Relation.
     */
    private List<PartnerSummary> partners;
    private List<CommentSummary> comments;
    private boolean commentable;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PartnerSummary> getPartners() {
        return partners;
    }

    public void setPartners(List<PartnerSummary> partners) {
        this.partners = partners;
    }

    public List<CommentSummary> getComments() {
        return comments;
    }

    public void setComments(List<CommentSummary> comments) {
        this.comments = comments;
    }

    /**
     * A get-prefixed boolean getter returning the stored flag, which is false unless
     * setCommentable was called with true.
     */
    public boolean getCommentable() {
        return commentable;
    }

    public void setCommentable(boolean commentable) {
        this.commentable = commentable;
    }
}
