/*
 * Wraps a list of KeyValue pairs in one Serializable object so that a picker's preset or
 * chosen items can be passed as an Intent extra.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeyValueList implements Serializable {

    private List<KeyValue> content = new ArrayList<KeyValue>();

    public List<KeyValue> getContent() {
        return content;
    }

    public void setContent(List<KeyValue> content) {
        this.content = content;
    }
}
