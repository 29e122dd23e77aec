/*
 * Grid layout manager that also builds the view holders for file items. Its viewType chooses which
 * holder class and layout createViewHolder inflates, and it is exposed through getCount for
 * CountProvider. PRecyclerView reads that value and recomputes the span count only when it equals
 * 2. Only the six-argument constructor stores the context, fragment and view type that
 * createViewHolder needs.
 */
package com.melsavio.phone.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.fragment.FragmentPhoneContent;
import com.melsavio.phone.holder.BaseFileHolder;
import com.melsavio.phone.holder.ContentAlbumVideoHolder;
import com.melsavio.phone.holder.ContentDoubleListHolder;
import com.melsavio.phone.holder.ContentGridItemHolder;
import com.melsavio.phone.holder.ContentListHolder;
import com.melsavio.phone.holder.ContentSimpleListHolder;
import com.melsavio.phone.f.CountProvider;

public class PLayoutManager extends GridLayoutManager implements CountProvider {
    /**
     * Values 1 to 5 select a holder; any other value makes createViewHolder return null.
     */
    private int viewType;
    /**
     * Must be a MainActivity for view types 2 and 4, because those branches cast it to read the
     * display mode.
     */
    private Context context;

    private FragmentPhoneContent fragment;
    public PLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public PLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public PLayoutManager(Context context, int spanCount, int orientation,
                          boolean reverseLayout, int viewType, FragmentPhoneContent fragment) {
        this(context, spanCount, orientation, reverseLayout);
        this.context = context;
        this.fragment = fragment;
        this.viewType = viewType;
    }

    /**
     * Returns the view type, not an item count; PRecyclerView compares it with 2 to detect grid
     * mode.
     */
    @Override
    public int getCount() {
        return this.viewType;
    }

    /**
     * Only stores the value, which takes effect on later createViewHolder calls.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }


    /**
     * Inflates with attachToRoot false, since RecyclerView attaches holder views itself.
     */
    public RecyclerView.ViewHolder createViewHolder (ViewGroup parent) {
        BaseFileHolder fileItem = null;
        // Default grid layout, read only by case 2; case 4 replaces it before its own TV check.
        int layoutId = R.layout.phone_content_grid_item;
        switch (viewType) {
            // The list holder is the only one given the fragment.
            case 1:
                    fileItem = new ContentListHolder(LayoutInflater.from(context).inflate(R.layout.content_list_item, parent, false));
                ((ContentListHolder) fileItem).setFragment(fragment);
                break;
            case 2:
                // mode 4 uses the TV layouts
                if (((MainActivity) context).displayMode.getCurrentType() == 4) {
                    layoutId = R.layout.tv_content_grid_item;
                }
                fileItem = new ContentGridItemHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
                break;
            case 3:
                fileItem = new ContentSimpleListHolder(LayoutInflater.from(context).inflate(R.layout.content_simple_list_item, parent, false));
                break;
            case 4:
                // Case 4 picks the double-line layout and switches to the TV variant under the
                // same mode-4 test as case 2.
                layoutId = R.layout.phone_content_doubleline;
                if (((MainActivity) context).displayMode.getCurrentType() == 4) {
                    layoutId = R.layout.tv_content_doubleline;
                }
                fileItem = new ContentDoubleListHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
                break;
            case 5:
                fileItem = new ContentAlbumVideoHolder(LayoutInflater.from(context).inflate(R.layout.content_album_item, parent, false));
                break;
            // An unknown view type falls through and returns null.
            default:
                break;

        }
        return fileItem;
    }
}
