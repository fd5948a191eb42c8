/*
 * Stand-in for SherlockActionBarDrawerToggle of the navigation-drawer compatibility library for
 * ActionBarSherlock, which no registry serves. On the Android versions that this app runs on,
 * ActionBarSherlock wraps the platform's action bar, so support-v4's ActionBarDrawerToggle does the
 * whole job; this class only gives the drawer screens the name and constructor that they call.
 */
package com.sherlock.navigationdrawer.compat;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

public class SherlockActionBarDrawerToggle extends ActionBarDrawerToggle {

    public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
