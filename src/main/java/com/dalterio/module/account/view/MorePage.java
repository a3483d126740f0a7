/*
 * Renders the "more" menu as a grid of tappable items, one per entry in MenuConfig.items.
 * createView inflates the layout and looks up the header and content container, and populate must
 * run after it because it uses those views. populate builds one item view per menu entry, then
 * lays them out in rows of 2 in portrait or 4 otherwise, with a spacer before each row. Every item
 * registers an IconSelector, and a tap first deselects all of them and then selects its own, so
 * one icon shows as selected at a time. The tap then asks the owning SideDialog to open a page for
 * that item.
 */
package com.dalterio.module.account.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ScreenUtil;
import com.dalterio.module.account.data.MenuConfig;
import com.dalterio.module.account.data.MenuFlag;
import com.dalterio.module.account.data.MenuFlags;
import com.dalterio.module.account.data.TextHelper;
import com.dalterio.module.account.model.MenuItem;
import com.dalterio.module.account.ui.IconSelector;
import com.dalterio.module.account.ui.SideDialog;
import com.dalterio.module.account.view.base.BasePage;

import java.util.ArrayList;

public class MorePage extends BasePage {

    private TextView title;
    private RelativeLayout backLayout;
    private LinearLayout contentLayout;

    /**
     * Both lists are filled together in createItemView, one entry per menu item, so their sizes
     * match. Each populate call replaces them, which drops any earlier selection state.
     */
    private ArrayList<View> itemViews;
    private ArrayList<IconSelector> selectors;

    public MorePage(SideDialog dialog) {
        super(dialog);
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("rsdk_fw_more_layout", context), null);
        title = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", context));
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", context));
        contentLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_more_content_ll", context));
        return contentView;
    }

    @Override
    protected void populate() {
        title.setText(context.getString(ResourceUtil.getStringId("rsdk_fw_more", context)));
        backLayout.setVisibility(View.GONE);

        itemViews = new ArrayList<>();
        selectors = new ArrayList<>();
        for (MenuItem item : MenuConfig.items) {
            itemViews.add(createItemView(item));
        }

        // Old rows are removed before the empty check, so an empty MenuConfig.items leaves a blank
        // content area rather than stale items.
        contentLayout.removeAllViews();
        // 计算列数
        int limit = 0;
        int marginPx = 0;
        if (itemViews == null || itemViews.isEmpty()) {
            return;
        }
        // Any orientation other than portrait, including undefined, uses 4 columns with a 15dp row
        // spacer. Portrait uses 2 columns with 10dp.
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            limit = 4;
            marginPx = 15;
        } else {
            limit = 2;
            marginPx = 10;
        }

        int width = ScreenUtil.getScreenWidth(context);
        int itemWidth = 0;
        // The width share matches the column count chosen above. On a 1080px portrait screen,
        // 0.77*1080 = 831.6 is cast to 831, then 831/2 gives 415px per item. On a 1920px landscape
        // screen, 0.43*1920 = 825.6 becomes 825, then 825/4 gives 206px.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            itemWidth = (int) (0.77 * width) / 2;
        } else {
            itemWidth = (int) (0.43 * width) / 4;
        }

        // Splits the items into full rows plus a remainder. With 5 items in portrait, mod = 1 and
        // count = (5-1)/2 = 2, giving two full rows and one item left over.
        int mod = itemViews.size() % limit;
        int count = (itemViews.size() - mod) / limit;
        for (int i = 0; i < count; i++) { // 行
            View marginView = new View(context);
            marginView.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(context, marginPx));
            contentLayout.addView(marginView, marginParams);

            LinearLayout rowLayout = new LinearLayout(context);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.addView(rowLayout, rowParams);

            // Row i holds items i*limit through i*limit+limit-1. In a 2-column grid, row 1 takes
            // items 2 and 3.
            for (int j = 0; j < limit; j++) { // 列
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemParams.gravity = Gravity.CENTER;
                rowLayout.addView(itemViews.get(i * limit + j), itemParams);
            }
        }
        // A spacer and a last row are always added, even when mod is 0. With 4 items in portrait,
        // both full rows are placed and this last row stays empty.
        View lastLayoutMargin = new View(context);
        lastLayoutMargin.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(context, marginPx));
        contentLayout.addView(lastLayoutMargin, marginParams);
        LinearLayout lastRowLayout = new LinearLayout(context);
        // This row wraps its content instead of matching the parent's width like the full rows do,
        // so a partial row is only as wide as its items.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(lastRowLayout, rowParams);
        for (int j = 0; j < mod; j++) {
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParams.gravity = Gravity.CENTER;
            lastRowLayout.addView(itemViews.get(count * limit + j), itemParams);
        }
    }

    /**
     * Applies the same state to every registered selector. Clicks call this with false before
     * selecting one icon.
     */
    private void setAllSelected(boolean selected) {
        for (int i = 0; i < selectors.size(); i++) {
            if (selected) {
                selectors.get(i).select();
            } else {
                selectors.get(i).deselect();
            }
        }
    }

    /**
     * Builds one item view by its key. The five known keys use built-in icons and titles, and any
     * other key loads its icon from item.iconUrl. An empty item.title falls back to a string
     * resource. Each branch adds exactly one IconSelector and one click listener.
     */
    private View createItemView(final MenuItem item) {
        final View itemView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("rsdk_fw_side_in_item_layout", context), null);
        ImageView iconView = (ImageView) itemView.findViewById(ResourceUtil.getViewId("rsdk_fw_sii_icon_img", context));
        TextView nameView = (TextView) itemView.findViewById(ResourceUtil.getViewId("rsdk_fw_sii_name_tv", context));
        switch (item.key) {
            case "kf_display": {
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_service_icon", context));
                final IconSelector selector = new IconSelector(context, iconView, "rsdk_fw_service_icon_selected", "rsdk_fw_service_icon");
                selectors.add(selector);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing all selectors before selecting this one keeps exactly one
                        // highlighted icon.
                        setAllSelected(false);
                        selector.select();
                        openItem("web", item);
                    }
                });
                // The badge state is read once, here, when the view is built. A later change to
                // MenuFlags.newService shows only after populate runs again.
                if (TextUtils.isEmpty(item.title)) {
                    TextHelper.setBadgeTextRes(MenuFlags.newService, nameView, "rsdk_fw_services");
                } else {
                    TextHelper.setBadgeText(MenuFlags.newService, nameView, item.title);
                }
            }
            break;
            case "lt_display": {
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_forum_icon", context));
                final IconSelector selector = new IconSelector(context, iconView, "rsdk_fw_forum_icon_selected", "rsdk_fw_forum_icon");
                selectors.add(selector);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAllSelected(false);
                        selector.select();
                        openItem("web", item);
                    }
                });
                if (TextUtils.isEmpty(item.title)) {
                    // This overload of setText takes the string resource id directly rather than
                    // resolved text.
                    nameView.setText(ResourceUtil.getStringId("rsdk_fw_form", context));
                } else {
                    nameView.setText(item.title);
                }
            }
            break;
            case "id_display": {
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_icon", context));
                final IconSelector selector = new IconSelector(context, iconView, "rsdk_fw_verify_icon_selected", "rsdk_fw_verify_icon");
                selectors.add(selector);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAllSelected(false);
                        selector.select();
                        // The verify and setting items pass no MenuItem to the dialog, unlike the
                        // web items.
                        openItem("id", null);
                    }
                });
                if (TextUtils.isEmpty(item.title)) {
                    nameView.setText(ResourceUtil.getStringId("rsdk_fw_real_name", context));
                } else {
                    nameView.setText(item.title);
                }
            }
            break;
            case "msg_display": {
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_news_icon", context));
                final IconSelector selector = new IconSelector(context, iconView, "rsdk_fw_news_icon_selected", "rsdk_fw_news_icon");
                selectors.add(selector);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAllSelected(false);
                        selector.select();
                        openItem("web", item);
                    }
                });
                if (TextUtils.isEmpty(item.title)) {
                    TextHelper.setBadgeTextRes(MenuFlags.newMessage, nameView, "rsdk_fw_message");
                } else {
                    TextHelper.setBadgeText(MenuFlags.newMessage, nameView, item.title);
                }
            }
            break;
            case "gf_display": {
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_gif_icon", context));
                final IconSelector selector = new IconSelector(context, iconView, "rsdk_fw_git_icon_selected", "rsdk_fw_gif_icon");
                selectors.add(selector);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAllSelected(false);
                        selector.select();
                        // Clearing both gift flags before opening means the gift badge is gone the
                        // next time populate rebuilds the menu.
                        MenuFlags.newGift = false;
                        MenuFlag.giftTip = false;
                        openItem("web", item);
                    }
                });
                if (TextUtils.isEmpty(item.title)) {
                    TextHelper.setBadgeTextRes(MenuFlags.newGift, nameView, "rsdk_fw_git");
                } else {
                    TextHelper.setBadgeText(MenuFlags.newGift, nameView, item.title);
                }
            }
            break;
            case "setting_display": {
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_setting_icon", context));
                final IconSelector selector = new IconSelector(context, iconView, "rsdk_fw_setting_icon_selected", "rsdk_fw_setting_icon");
                selectors.add(selector);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAllSelected(false);
                        selector.select();
                        openItem("setting", null);
                    }
                });
                if (TextUtils.isEmpty(item.title)) {
                    nameView.setText(ResourceUtil.getStringId("rsdk_fw_setting", context));
                } else {
                    nameView.setText(item.title);
                }
            }
            break;
            // Items with an unknown key take their title and icon from the MenuItem itself. A
            // failed icon load falls back to the default drawable.
            default: {
                if (TextUtils.isEmpty(item.title)) {
                    nameView.setText(ResourceUtil.getStringId("rsdk_fw_extends", context));
                } else {
                    nameView.setText(item.title);
                }
                ImageLoader.getInstance(context).load(item.iconUrl, iconView, new ImageLoadCallback() {
                    @Override
                    public void onLoaded(ImageView iv, Bitmap bitmap, String url) {
                        iv.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailed(ImageView iv, String imgUrl, String errMsg) {
                        iv.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_icon", context));
                    }
                });
                // Here the selector is given the item's icon URLs in the positions where the other
                // branches pass drawable names.
                final IconSelector selector = new IconSelector(context, iconView, item.selectedIconUrl, item.iconUrl);
                selectors.add(selector);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAllSelected(false);
                        selector.select();
                        openItem("web", item);
                    }
                });
            }
            break;
        }
        return itemView;
    }

    /**
     * All navigation goes through the owning SideDialog. action picks the page, and item carries
     * the menu entry for web pages.
     */
    private void openItem(String action, MenuItem item) {
        dialog.openPage(action, item);
    }

}
