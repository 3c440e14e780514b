/*
 * Reply to getchildcategory: the child categories of a category.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stays null until setCategoryList runs, so callers must check before iterating; Java
 * serialization of this reply succeeds only if each Category in the list is serializable too.
 */
public class GetChildCategoryResponse extends BaseResponse implements Serializable {

    private ArrayList<Category> categoryList;

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<Category> categoryList) {
        this.categoryList = categoryList;
    }
}
