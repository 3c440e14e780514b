/*
 * One entry in a list of marks (followed or followed-by items): the id of the marked item.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class MarkSummary implements Serializable {

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
