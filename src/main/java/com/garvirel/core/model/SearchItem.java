/*
 * One search hit (chance, person or org): id, title, description and thumbnail.
 */
package com.garvirel.core.model;

import java.io.Serializable;

/**
 * A serializable bean whose serialized form depends on the serialVersionUID the runtime computes
 * from its fields. Adding or retyping a field breaks reading copies written earlier.
 */
public class SearchItem implements Serializable {

    /**
     * id is a boxed Integer, so it is null until set, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer id;
    private String title;
    private String description;
    private String snailview;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
    }
}
