/*
 * Reply to getmytalk: one page of the user's talks (TalkSearch: title, filter tags, rows) as
 * content.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetMyMessageResponse extends BaseResponse implements Serializable {

    private TalkSearch content;

    public TalkSearch getContent() {
        return content;
    }

    public void setContent(TalkSearch content) {
        this.content = content;
    }

    /**
     * One page of talks: a title, the filter tags (statis) and the talk rows.
     */
    public static class TalkSearch implements Serializable {

        private String title;
        private List<Tag> statis;
        private List<TalkSummary> items;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Tag> getStatis() {
            return statis;
        }

        public void setStatis(List<Tag> statis) {
            this.statis = statis;
        }

        public List<TalkSummary> getItems() {
            return items;
        }

        public void setItems(List<TalkSummary> items) {
            this.items = items;
        }
    }
}
