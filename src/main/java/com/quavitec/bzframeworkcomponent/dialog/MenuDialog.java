/*
 * Builds a bottom sheet from a vertical LinearLayout: one white TextView row per MenuItem in list
 * order, then a cancel row. Clicking an item dismisses the sheet, then passes the dialog, item,
 * row view, list index and extras to the listener. The cancel row calls cancel(), which does not
 * reach the item listener. The window sits at the bottom, full width and as tall as its content.
 */
package com.quavitec.bzframeworkcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.R;

import java.util.List;

/**
 * Bottom menu of text items with a cancel item below them. A click on an item reports its
 * position and dismisses the menu.
 */
public class MenuDialog extends Dialog {
    private final LinearLayout container;

    public MenuDialog(Context context, final List<MenuItem> items, final OnMenuItemClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // This grey shows through the 1-pixel top margins between the white rows, drawing the
        // dividers.
        container.setBackgroundColor(Color.parseColor("#EEEEEE"));
        for (int i = 0; i < items.size(); i++) {
            final MenuItem item = items.get(i);
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            final TextView textView = addItem(item.title);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is already dismissed when the listener runs, and a null listener
                    // just closes the menu.
                    dismiss();
                    if (listener != null)
                        listener.onMenuItemClick(MenuDialog.this, item, textView, position, item.extras);
                }
            });
        }
        addItem(context.getString(R.string.bz_text_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so an OnCancelListener fires before the dialog
                // closes.
                cancel();
            }
        });
        setContentView(container);
        getWindow().setGravity(Gravity.BOTTOM);
        // Window size is set after the content, giving full width and a height that wraps the
        // rows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView addItem(CharSequence title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setBackgroundColor(Color.WHITE);
        // Minimum height of 48dp converted to pixels; at density 2.0 that is 96 px.
        textView.setMinHeight((int) (48 * getContext().getResources().getDisplayMetrics().density));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A raw 1 pixel, not scaled by density.
        params.topMargin = 1;
        container.addView(textView, params);
        return textView;
    }

    /**
     * Shows the image source menu: position 0 is the camera, 1 the album.
     */
    public static MenuDialog showMenu(Context context, OnMenuItemClickListener listener) {
        // Index 0 is the camera and index 1 the album, both with null extras; the menu is shown
        // before being returned.
        MenuDialog dialog = new MenuDialog(context, java.util.Arrays.asList(
                new MenuItem(context.getString(R.string.bz_text_camera), null),
                new MenuItem(context.getString(R.string.bz_text_album), null)), listener);
        dialog.show();
        return dialog;
    }

    public static class MenuItem {
        /**
         * Shown as the row text.
         */
        public final CharSequence title;
        /**
         * Returned unchanged to the listener.
         */
        public final Object extras;

        public MenuItem(CharSequence title, Object extras) {
            this.title = title;
            this.extras = extras;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuDialog dialog, MenuItem item, TextView view, int position, Object extras);
    }
}
