/*
 * Reply to getchildtype: the child types of a type.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetChildTypeResponse extends BaseResponse implements Serializable {

    private ArrayList<Type> typeList;

    public ArrayList<Type> getTypeList() {
        return typeList;
    }

    public void setTypeList(ArrayList<Type> typeList) {
        this.typeList = typeList;
    }
}
