/*
 * Lays out a home screen of focusable tiles that grows to the right, placing each tile in a
 * FrameLayout by its left and top margins, and tracks focus so it can be restored. addItemWithGap
 * places each view according to its type. A single tile goes into one of two rows, while storage,
 * other and category items go into a shared vertical MirrorItemView stack at the top. The two
 * running x positions in offsets advance as items are placed. Each stack, added once per build,
 * brings both rows to the same x. Focus changes are forwarded to an optional MetroCursorView and
 * record the view's keyed tag. requestInitialFocus uses that tag to find the view again through
 * tagViewMap.
 */
package com.melsavio.television.views;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MetroLayout extends FrameLayout implements View.OnFocusChangeListener {

    private ScrollView dirScroll;
    private MirrorItemView dirMirror, otherMirror, categoryMirror;
    private boolean dirAdded, otherAdded, categoryAdded;
    /**
     * The next free left margin for each row: index 0 for the top row, index 1 for the lower row
     * and for stacks. Both start at 0 and are reset by removeAllViews.
     */
    int[] offsets = new int[2];
    List<WeakReference<View>> weakViews = new ArrayList<>();
    /**
     * Maps each child's keyed last-focus tag to its view. A null tag is a valid HashMap key, and a
     * repeated tag keeps only the latest view.
     */
    HashMap<String, View> tagViewMap = new HashMap<>();
    private MetroCursorView cursorView;
    /**
     * Set when the first top-row category tile supplies the starting lastFocusTag. removeAllViews
     * does not clear it, so a rebuilt layout keeps the tag of the last focused view.
     */
    boolean firstFocusSet = false;
    private String lastFocusTag;
    Context context;

    public MetroLayout(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public MetroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    public void setMetroCursorView(MetroCursorView cursorView) {
        this.cursorView = cursorView;
    }

    private void init() {
        // Lets children draw beyond their own bounds and over the padding.
        this.setClipChildren(false);
        this.setClipToPadding(false);
    }

    public void addItem(View view, int itemType, int column) {
        addItemWithGap(view, itemType, column, 0);
    }

    /**
     * itemType 2 is a single category tile, and column picks its row; types 3, 4 and 5 feed the
     * storage, other and category stacks. Any other type, or a type-2 column other than 0 or 1,
     * still makes the view focusable and adds it to weakViews, but places nothing. gap is the
     * space left after the item.
     */
    public void addItemWithGap(View view, int itemType, int column, int gap) {
        // Read before the setTag calls below. setTag(Object) writes the unkeyed tag, so this keyed
        // value survives them.
        String lastFocusTag = (String) view.getTag(R.id.tv_home_child_view_last_focus_tag);
        view.setFocusable(true);
        weakViews.add(new WeakReference<>(view));
        switch (itemType) {
            case 2: {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ResourceUtils.getDimensionRes(R.dimen.tv_home_category_layout_width),
                        ResourceUtils.getDimensionRes(R.dimen.tv_home_category_layout_height));
                switch (column) {
                    case 0:
                        layoutParams.leftMargin = offsets[0];
                        view.setFocusable(true);
                        view.setOnFocusChangeListener(this);
                        view.setTag("category");
                        // Only the first top-row tile supplies the starting focus tag; later ones
                        // are ignored here.
                        if (!firstFocusSet) {
                            this.lastFocusTag = (String) view.getTag(R.id.tv_home_child_view_last_focus_tag);
                            firstFocusSet = true;
                        }

                        layoutParams.topMargin = this.getPaddingTop();
                        layoutParams.rightMargin = this.getPaddingRight();
                        addView(view, layoutParams);
                        // With a tile width of 200 and a gap of 10, three top-row tiles sit at 0,
                        // 210 and 420, leaving offsets[0] at 630.
                        offsets[0] += ResourceUtils.getDimensionRes(R.dimen.tv_home_category_layout_width) + gap;

                        tagViewMap.put(lastFocusTag, view);
                        break;
                    case 1:
                        // Each lower-row tile is wrapped in its own MirrorItemView, sized to its
                        // content.
                        MirrorItemView mirrorItemView = new MirrorItemView(context);
                        mirrorItemView.setContentView(view);

                        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams2.leftMargin = offsets[1];
                        layoutParams2.topMargin = this.getPaddingTop();
                        layoutParams2.rightMargin = this.getPaddingRight();
                        // Moves the tile below the top row by one tile height plus the gap.
                        layoutParams2.topMargin += ResourceUtils.getDimensionRes(R.dimen.tv_home_category_layout_height) + gap;
                        addView(mirrorItemView, layoutParams2);

                        view.setTag("category");
                        view.setOnFocusChangeListener(this);

                        tagViewMap.put(lastFocusTag, view);
                        offsets[1] += ResourceUtils.getDimensionRes(R.dimen.tv_home_category_layout_width) + gap;
                        break;
                }
            }
            break;
            case 3: {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ResourceUtils.getDimensionRes(R.dimen.tv_home_dir_layout_width),
                        ResourceUtils.getDimensionRes(R.dimen.tv_home_dir_layout_height));
                // The scroll view and its inner stack are built once and reused across rebuilds.
                // They are inflated without attaching, so addDirMirror can add them with its own
                // parameters.
                if (dirScroll == null) {
                    dirScroll = (ScrollView) LayoutInflater.from(context).inflate(R.layout.tv_home_dir_layout, this, false);
                    dirMirror = new MirrorItemView(context);
                    dirMirror.setOrientation(LinearLayout.VERTICAL);
                    dirScroll.addView(dirMirror);
                }
                // Every storage item goes to the same stack. The layout parameters built here
                // matter only for the first item, when the stack itself is added.
                dirMirror.setContentView(view);
                layoutParams.leftMargin = offsets[1];
                layoutParams.topMargin = this.getPaddingTop();
                layoutParams.rightMargin = this.getPaddingRight();
                view.setTag("storage");
                view.setOnFocusChangeListener(this);
                // Later calls reach addDirMirror too, but it ignores them once the stack is
                // placed.
                addDirMirror(layoutParams, gap);

                tagViewMap.put(lastFocusTag, view);
            }
            break;
            case 4: {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (otherMirror == null) {
                    otherMirror = new MirrorItemView(context);
                    otherMirror.setOrientation(LinearLayout.VERTICAL);
                }
                // As with storage, all other items share one stack, and only the first call's
                // parameters and gap are used.
                otherMirror.setContentView(view);
                layoutParams.leftMargin = offsets[1];
                layoutParams.topMargin = this.getPaddingTop();
                layoutParams.rightMargin = this.getPaddingRight();
                view.setTag("other");
                view.setOnFocusChangeListener(this);
                addOtherMirror(layoutParams, gap);

                tagViewMap.put(lastFocusTag, view);
            }
            break;
            case 5: {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (this.categoryMirror == null) {
                    categoryMirror = new MirrorItemView(context);
                    categoryMirror.setOrientation(LinearLayout.VERTICAL);
                    // Unlike the other stacks, the category stack gets a transparent background.
                    categoryMirror.setBackgroundResource(android.R.color.transparent);
                }
                categoryMirror.setContentView(view);
                layoutParams.leftMargin = offsets[1];
                layoutParams.topMargin = this.getPaddingTop();
                layoutParams.rightMargin = this.getPaddingRight();
                view.setTag("category");
                view.setOnFocusChangeListener(this);

                addCategoryMirror(layoutParams, gap);

                tagViewMap.put(lastFocusTag, view);
            }
            break;
        }
    }

    /**
     * Adds the category stack once per build and moves both rows past it, so later tiles in either
     * row start at the same x. With offsets[1] at 210, a width of 200 and a gap of 10, the stack
     * sits at 210 and both offsets become 420.
     */
    private void addCategoryMirror(FrameLayout.LayoutParams layoutParams, int gap) {
        if (!categoryAdded) {
            addView(categoryMirror, layoutParams);
            offsets[1] += ResourceUtils.getDimensionRes(R.dimen.tv_home_category_layout_width) + gap;
            offsets[0] = offsets[1];

            categoryAdded = true;
        }
    }

    /**
     * Same pattern as addCategoryMirror, but advances by the other-item width.
     */
    private void addOtherMirror(FrameLayout.LayoutParams layoutParams, int gap) {
        if (!otherAdded) {
            addView(otherMirror, layoutParams);
            offsets[1] += ResourceUtils.getDimensionRes(R.dimen.tv_home_other_item_width) + gap;
            offsets[0] = offsets[1];
            otherAdded = true;
        }
    }

    private void addDirMirror(FrameLayout.LayoutParams layoutParams, int gap) {
        if (!dirAdded) {
            // The scroll view, not dirMirror, is the direct child, so the stack scrolls inside the
            // fixed dir width and height.
            addView(dirScroll, layoutParams);
            dirAdded = true;
            offsets[1] += ResourceUtils.getDimensionRes(R.dimen.tv_home_dir_layout_width) + gap;
            offsets[0] = offsets[1];
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (cursorView != null) {
            if (hasFocus) {
                lastFocusTag = (String) v.getTag(R.id.tv_home_child_view_last_focus_tag);
                cursorView.setFocusView(v);
            } else {
                cursorView.setUnFocusView(v);
            }
        }
    }

    @Override
    public void removeAllViews() {
        offsets = new int[2];
        dirAdded = otherAdded = categoryAdded = false;
        if (dirMirror != null) {
            dirMirror.removeAllViews();
        }
        if (otherMirror != null) {
            otherMirror.removeAllViews();
        }
        if (categoryMirror != null) {
            categoryMirror.removeAllViews();
        }
        tagViewMap.clear();
        super.removeAllViews();
    }

    /**
     * Replaces the storage stack's content, and does nothing until a type-3 item has created
     * dirMirror. Each view gets the focus listener and a tagViewMap entry. Focus is requested on
     * each in turn, so the last view that accepts focus keeps it.
     */
    public void setDirItems(List<View> items) {
        if (dirMirror != null) {
            dirMirror.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                View view = items.get(i);
                dirMirror.setContentView(view);
                view.setOnFocusChangeListener(this);

                String lastFocusTag = (String) view.getTag(R.id.tv_home_child_view_last_focus_tag);
                tagViewMap.put(lastFocusTag, view);

                view.requestFocus();
            }
        }
    }

    public void requestInitialFocus() {
        if (!tagViewMap.isEmpty()) {
            // Looks up the view recorded by the latest focus change, or the first top-row tile if
            // nothing has gained focus yet.
            if (tagViewMap.get(lastFocusTag) != null) {
                tagViewMap.get(lastFocusTag).requestFocus();
            }
        }
        // The flag defaults to true and is cleared before the animation starts, so the cursor
        // animation plays on the first launch only. That path needs setMetroCursorView to have
        // been called.
        boolean isFirstLaunch = PreferenceUtils.getBooleanOrDefault(context, "IS_APP_TV_FIRST_LAUNCH", true);
        if (isFirstLaunch) {
            PreferenceUtils.setBoolean(context, "IS_APP_TV_FIRST_LAUNCH", false);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(cursorView.introAnimator, cursorView.outroAnimator);
            // setDuration applies to each animator, so after the 100 ms delay the sequence lasts
            // about a second.
            animatorSet.setDuration(500);
            animatorSet.setStartDelay(100);
            animatorSet.start();
        }
    }
}
