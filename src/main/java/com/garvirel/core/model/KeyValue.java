/*
 * A number/name pair, such as a category, type or location chosen in a picker; the
 * lists of these travel between screens inside a KeyValueList.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class KeyValue implements Serializable {

    private String no;
    private String name;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
