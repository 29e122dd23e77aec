// Stand-in for the popup of the Droppy popup-menu library (com.shehabic.droppy, a vendor fork; not
// served by any registry). Written from the app's callers: it inflates a menu resource into a real
// android.view.Menu, shows the visible items in a PopupWindow at the given screen position and
// calls the app back with the clicked row.
package com.shehabic.droppy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A popup list of menu rows. Rows whose intent action is {@link #TOGGLE_ACTION} (the switch rows of
 * the settings menu) keep the popup open after a click so the row can show its new state; any
 * other click closes it. Consecutive rows whose intent action is {@link #HORIZONTAL_ACTION} share
 * one horizontal line.
 */
public class DroppyMenuPopup {
    static final String TOGGLE_ACTION = "DELAY:HIDDEN:WINDOW:INTENT";
    static final String HORIZONTAL_ACTION = "REQUEST_HORIZONTAL_ACTION";

    private final Context context;
    private final View anchor;
    private final Menu menu;
    private final DroppyClickCallbackInterface callback;
    private final int x;
    private final int y;
    private final Point visibleFrameSize;
    private PopupWindow window;
    private boolean active = true;

    private DroppyMenuPopup(Builder builder) {
        this.context = builder.context;
        this.anchor = builder.anchor;
        this.menu = builder.menu;
        this.callback = builder.callback;
        this.x = builder.xOffset;
        this.y = builder.yOffset;
        this.visibleFrameSize = builder.visibleFrameSize;
        if (builder.triggerOnAnchorClick && anchor != null) {
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(false, false);
                }
            });
        }
    }

    /**
     * Shows the visible items with their top left corner at the builder's screen position, moved
     * back inside the visible frame when it would run over it.
     *
     * @param specialDevice the caller's device flag; the popup looks the same on every device
     * @param animate       whether the popup fades in and out
     */
    public void show(boolean specialDevice, boolean animate) {
        View parent = anchor;
        if ((parent == null || parent.getWindowToken() == null) && context instanceof Activity) {
            parent = ((Activity) context).getWindow().getDecorView();
        }
        if (menu == null || parent == null || parent.getWindowToken() == null) {
            return;
        }
        dismiss(false);
        active = true;

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        LinearLayout line = null;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            View row = createRow(item);
            if (HORIZONTAL_ACTION.equals(actionOf(item))) {
                if (line == null) {
                    line = new LinearLayout(context);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    list.addView(line, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                line.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            } else {
                line = null;
                list.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        ScrollView content = new ScrollView(context);
        content.addView(list);

        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);

        int left = x;
        int top = y;
        if (visibleFrameSize != null && visibleFrameSize.x > 0 && visibleFrameSize.y > 0) {
            content.measure(View.MeasureSpec.makeMeasureSpec(visibleFrameSize.x, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(visibleFrameSize.y, View.MeasureSpec.AT_MOST));
            left = Math.max(0, Math.min(left, visibleFrameSize.x - content.getMeasuredWidth()));
            top = Math.max(0, Math.min(top, visibleFrameSize.y - content.getMeasuredHeight()));
        }
        window.showAtLocation(parent, Gravity.TOP | Gravity.START, left, top);
    }

    /**
     * Closes the popup if it is showing.
     *
     * @param itemSelected whether it closes because a row was clicked
     */
    public void dismiss(boolean itemSelected) {
        if (window != null) {
            PopupWindow shown = window;
            window = null;
            if (shown.isShowing()) {
                shown.dismiss();
            }
        }
    }

    /**
     * An inactive popup takes no more clicks and closes.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            dismiss(false);
        }
    }

    private View createRow(final MenuItem item) {
        final View row;
        View actionView = item.getActionView();
        if (actionView != null) {
            if (actionView.getParent() instanceof ViewGroup) {
                ((ViewGroup) actionView.getParent()).removeView(actionView);
            }
            row = actionView;
        } else {
            TextView text = new TextView(context);
            text.setText(item.getTitle());
            text.setTextColor(item.isEnabled() ? Color.BLACK : Color.GRAY);
            text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            text.setCompoundDrawablePadding(padding);
            text.setPadding(padding, padding, padding * 2, padding);
            text.setGravity(Gravity.CENTER_VERTICAL);
            row = text;
        }
        row.setEnabled(item.isEnabled());
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!active) {
                    return;
                }
                if (callback != null) {
                    callback.call(row, new DroppyMenuItem(item));
                }
                if (!TOGGLE_ACTION.equals(actionOf(item))) {
                    dismiss(true);
                }
            }
        });
        return row;
    }

    private static String actionOf(MenuItem item) {
        Intent intent = item.getIntent();
        return intent == null ? null : intent.getAction();
    }

    /**
     * Builds a {@link DroppyMenuPopup}; every setter returns the builder.
     */
    public static class Builder {
        private final Context context;
        private final View anchor;
        private Menu menu;
        private DroppyClickCallbackInterface callback;
        private int xOffset;
        private int yOffset;
        private boolean triggerOnAnchorClick = true;
        private Point visibleFrameSize;

        public Builder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
        }

        /**
         * Inflates a menu resource into a real {@link Menu}.
         */
        public static Menu inflateMenu(Context context, int menuRes) {
            Menu menu = new PopupMenu(context, new View(context)).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            return menu;
        }

        /** The rows to show: the visible items of this menu. */
        public Builder fromMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface callback) {
            this.callback = callback;
            return this;
        }

        /** Screen x of the popup's left edge. */
        public Builder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        /** Screen y of the popup's top edge. */
        public Builder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        /** Whether a click on the anchor shows the popup. */
        public Builder triggerOnAnchorClick(boolean triggerOnAnchorClick) {
            this.triggerOnAnchorClick = triggerOnAnchorClick;
            return this;
        }

        /** The size of the visible frame the popup must stay inside. */
        public Builder setVisibleFrameSize(Point visibleFrameSize) {
            this.visibleFrameSize = visibleFrameSize;
            return this;
        }

        public DroppyMenuPopup build() {
            return new DroppyMenuPopup(this);
        }
    }
}
