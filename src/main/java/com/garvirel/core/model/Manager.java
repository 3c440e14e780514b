/*
 * The person behind a chance, as shown on its card: id (as text), display name, role,
 * location and avatar URL.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class Manager implements Serializable {

    private String id;
    private String displayname;
    private String role;
    private String location;
    private String snailview;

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

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
    }
}
