/*
 * Keeps one User for a screen's lifetime; it holds an empty User until initUser replaces it.
 */
package com.garvirel;

import android.arch.lifecycle.ViewModel;

import com.garvirel.core.model.User;

public class UserViewModel extends ViewModel {
    private User user = new User() ;

    public void initUser( User user ) {
        this.user = user;
    }
    public User getUser( ) {
        return this.user;
    }

}
