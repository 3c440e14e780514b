/*
 * Reply to getmembertype: the member types as key/value pairs.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

public class GetMemberTypeResponse extends BaseResponse implements Serializable {

    private List<KeyValue> content;

    public List<KeyValue> getContent() {
        return content;
    }

    public void setContent(List<KeyValue> content) {
        this.content = content;
    }
}
