/*
 * Reply to getperson: one Person as content.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class GetPersonResponse extends BaseResponse implements Serializable {

    private Person content;

    public Person getContent() {
        return content;
    }

    public void setContent(Person content) {
        this.content = content;
    }
}
