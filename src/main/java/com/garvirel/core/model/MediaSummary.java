/*
 * One attached picture or video: its id, its URL and a thumbnail URL.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class MediaSummary implements Serializable {

    private String id;
    private String url;
    private String snailview;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSnailview() {
        return snailview;
    }

    public void setSnailview(String snailview) {
        this.snailview = snailview;
    }
}
