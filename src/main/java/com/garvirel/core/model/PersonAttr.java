/*
 * The person in charge of a chance: id (as text), display name, role, location, intro, verification
 * text, avatar and extra label/value attribute pairs.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Shares id, displayname, role, location and snailview with Manager, keeping id as a String in
 * both, and adds intro, verify and attribs. Every field is null until its setter runs.
 */
public class PersonAttr implements Serializable {

    private String id;
    private String displayname;
    private String role;
    private String location;
    private String intro;
    private String verify;
    private String snailview;
    /**
     * A list of inner lists. Nothing here checks the length of each inner list, so code that reads
     * a label at index 0 and a value at index 1 relies on the data holding both.
     */
    private List<List<String>> attribs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
    }

    /**
     * Returns the stored nested list itself, so changes made through it, at either level, affect
     * this object.
     */
    public List<List<String>> getAttribs() {
        return attribs;
    }

    public void setAttribs(List<List<String>> attribs) {
        this.attribs = attribs;
    }
}
