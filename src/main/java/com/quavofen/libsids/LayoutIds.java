/*
 * Holds the layout ids of the activities, fragments, list items and info dialog, plus the two menu
 * ids, which unlike the others are fixed numbers rather than references to R.
 */
package com.quavofen.libsids;

/**
 * Layouts and menus.
 */
public final class LayoutIds {
    public static final int activityInstructions = R.layout.activity_instructions;
    public static final int activityTest = R.layout.activity_test;
    public static final int activityUpdateInfo = R.layout.activity_update_info;
    public static final int app_item_content = R.layout.app_item_content;
    public static final int app_item_title = R.layout.app_item_title;
    public static final int expandable_card = R.layout.expandable_card;
    public static final int fragmentAppList = R.layout.fragment_app_list;
    public static final int fragmentTest = R.layout.fragment_test;
    public static final int infoDialog = R.layout.info_dialog;
    public static final int main = R.layout.main;
    /**
     * Hard-coded values; they do not follow changes made elsewhere and must be updated by hand.
     */
    public static final int appListMenu = 2131558401;
    /**
     * Hard-coded as well, under the same rule as appListMenu.
     */
    public static final int mainMenu = 2131558402;
}
