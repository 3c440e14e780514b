/*
 * Reply to getmyuser: the users found (UserSearch: title and rows) as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetMyUserResponse extends BaseResponse implements Serializable {

    private UserSearch content;

    public UserSearch getContent() {
        return content;
    }

    public void setContent(UserSearch content) {
        this.content = content;
    }

    /**
     * The users found: a summary title and the user rows.
     */
    public static class UserSearch implements Serializable {

        private String title;
        private List<UserSummary> items;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<UserSummary> getItems() {
            return items;
        }

        public void setItems(List<UserSummary> items) {
            this.items = items;
        }
    }
}
