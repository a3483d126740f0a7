/*
 * Lets the menu pass an action name and its item to a receiver.
 */
package com.dalterio.module.account.ui;

import com.dalterio.module.account.model.MenuItem;

public interface SideMenuCallback {

    void openPage(String action, MenuItem item);
}
