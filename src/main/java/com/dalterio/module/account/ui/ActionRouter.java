/*
 * One-method interface that receives an action named by a string.
 */
package com.dalterio.module.account.ui;

public interface ActionRouter {

    void handleAction(String action);
}
