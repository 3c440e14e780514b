/*
 * Reply to gettypehow, getchildhow and searchhow: the list of cooperation ways (How).
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetChildHowResponse extends BaseResponse implements Serializable {

    private ArrayList<How> howList;

    public ArrayList<How> getHowList() {
        return howList;
    }

    public void setHowList(ArrayList<How> howList) {
        this.howList = howList;
    }
}
