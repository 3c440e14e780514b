/*
 * Serializable holder for one string field, 服务内容, read and written through a plain getter and
 * setter.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class Resource implements Serializable {
    private String 服务内容;

    public void set服务内容(String content) {
        this.服务内容 = content;
    }

    public String get服务内容() {
        return 服务内容;
    }
}
