/*
 * Both methods end in setBadgeText; the resource variant first resolves the text by name.
 */
package com.dalterio.module.account.data;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;

/**
 * Menu names with a red badge after them while their flag is set.
 */
public class TextHelper {

    public static void setBadgeText(boolean flag, TextView textView, String text) {
        if (!flag) {
            textView.setText(text);
            return;
        }
        SpannableString badgeText = new SpannableString(text + " ●");
        // The span starts after the space, so only the dot is red: "Gift" becomes "Gift ●", with
        // red covering index 5 to 6.
        badgeText.setSpan(new ForegroundColorSpan(Color.RED), text.length() + 1, badgeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(badgeText);
    }

    public static void setBadgeTextRes(boolean flag, TextView textView, String stringName) {
        Context context = textView.getContext();
        // The string is found by name; an unknown name gives id 0, and getString then throws
        // Resources.NotFoundException.
        setBadgeText(flag, textView, context.getString(ResourceUtil.getStringId(stringName, context)));
    }
}
