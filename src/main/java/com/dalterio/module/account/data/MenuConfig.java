/*
 * Rebuilds the menu items and badge flags from the init answer's menu array and flags object each
 * time load runs.
 */
package com.dalterio.module.account.data;

import android.text.TextUtils;

import com.dalterio.module.account.model.MenuItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The More menu's items and badge flags, read from the init answer.
 */
public class MenuConfig {

    public static ArrayList<MenuItem> items = new ArrayList<>();

    public static void load(JSONObject initData) {
        // The list is built aside and assigned in one step, so items never holds a partly filled
        // list; a missing menu array leaves it empty.
        ArrayList<MenuItem> list = new ArrayList<>();
        JSONArray menu = initData.optJSONArray("menu");
        for (int i = 0; menu != null && i < menu.length(); i++) {
            JSONObject entry = menu.optJSONObject(i);
            // MorePage switches on the key, so an item without one is left out.
            if (entry == null || TextUtils.isEmpty(entry.optString("key"))) {
                continue;
            }
            MenuItem item = new MenuItem();
            item.key = entry.optString("key");
            item.title = entry.optString("title");
            item.iconUrl = entry.optString("icon");
            item.selectedIconUrl = entry.optString("icon_selected");
            item.url = entry.optString("url");
            list.add(item);
        }
        items = list;
        JSONObject flags = initData.optJSONObject("flags");
        // A missing flags object makes every flag below false rather than keeping the earlier
        // values.
        if (flags == null) {
            flags = new JSONObject();
        }
        MenuFlags.newService = flag(flags, "new_service");
        MenuFlags.newMessage = flag(flags, "new_message");
        MenuFlags.newGift = flag(flags, "new_gift");
        // This flag is stored in MenuFlag, while the others go to MenuFlags.
        MenuFlag.giftTip = flag(flags, "gift_tip");
    }

    /** true, "true" and 1 all set a flag. */
    private static boolean flag(JSONObject flags, String name) {
        // optString returns an empty string for a missing name, which reads as false.
        String value = flags.optString(name);
        return "true".equals(value) || "1".equals(value);
    }
}
