/*
 * The full view of one chance (a demand): ids, status, title and text, the manager,
 * media, attributes, related organisation and relations, moves and agreements.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data holder with no logic; every list and map field starts null and stays null until set, so
 * callers check for null before iterating.
 */
public class Chance implements Serializable {

    /**
     * id, pid and mid are plain ints and read 0 when not set.
     */
    private int id;
    private int pid;
    private int mid;
    /**
     * status and object_status are two separate texts, each set on its own.
     */
    private String status;
    private String object_status;
    private String title;
    private String resourcex;
    /**
     * The manager here is a PersonAttr, while ChanceSummary holds a Manager in its manager field.
     */
    private PersonAttr manager;
    /**
     * Boxed Boolean, so an unset mark is null rather than false.
     */
    private Boolean marked;
    private String apply_text;
    /**
     * message_num is an int count that reads 0 when absent.
     */
    private int message_num;
    private String image;
    /**
     * Each inner list is one attribute row of strings; nothing here fixes how many strings a row
     * holds.
     */
    private List<List<String>> attribs;
    /**
     * Declared with HashMap rather than Map, so setRelations takes only a list of HashMap
     * instances, while org below accepts any Map.
     */
    private List<HashMap<String, String>> relations;
    /**
     * pics holds one string per picture, in the order given.
     */
    private List<String> pics;
    private Map<String, String> org;
    /**
     * moves and agreements each come with a separate summary text; a list and its text are set
     * independently, so nothing here keeps them in step.
     */
    private List<InterestSummary> moves;
    private String moves_summary;
    private List<Agreement> agreements;
    private String agreements_summary;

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

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getObject_status() {
        return object_status;
    }

    public void setObject_status(String object_status) {
        this.object_status = object_status;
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

    public PersonAttr getManager() {
        return manager;
    }

    public void setManager(PersonAttr manager) {
        this.manager = manager;
    }

    public Boolean getMarked() {
        return marked;
    }

    public void setMarked(Boolean marked) {
        this.marked = marked;
    }

    public String getApply_text() {
        return apply_text;
    }

    public void setApply_text(String apply_text) {
        this.apply_text = apply_text;
    }

    public int getMessage_num() {
        return message_num;
    }

    public void setMessage_num(int message_num) {
        this.message_num = message_num;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<List<String>> getAttribs() {
        return attribs;
    }

    public void setAttribs(List<List<String>> attribs) {
        this.attribs = attribs;
    }

    public List<HashMap<String, String>> getRelations() {
        return relations;
    }

    public void setRelations(List<HashMap<String, String>> relations) {
        this.relations = relations;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public Map<String, String> getOrg() {
        return org;
    }

    public void setOrg(Map<String, String> org) {
        this.org = org;
    }

    public List<InterestSummary> getMoves() {
        return moves;
    }

    public void setMoves(List<InterestSummary> moves) {
        this.moves = moves;
    }

    public String getMoves_summary() {
        return moves_summary;
    }

    public void setMoves_summary(String moves_summary) {
        this.moves_summary = moves_summary;
    }

    public List<Agreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<Agreement> agreements) {
        this.agreements = agreements;
    }

    public String getAgreements_summary() {
        return agreements_summary;
    }

    public void setAgreements_summary(String agreements_summary) {
        this.agreements_summary = agreements_summary;
    }
}
