/*
 * Supplies ViewPager pages, each showing a preview of one FileItem. Each page is a centred
 * LinearLayout tagged with the item's full path. Items that are loading and previewable first show
 * a caching placeholder and get their preview once FileTaskLauncher returns a cached local path.
 * Each FilePreview built is kept in previewMap under that path, so setPrimaryItem can resume it
 * and activatePreview can activate it. destroyItem drops the entry once no page with that tag
 * remains. getItemPosition always returns POSITION_NONE, so each notifyDataSetChanged rebuilds
 * every page.
 */
package com.melsavio.filemanager.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsavio.filemanager.callback.PathCallback;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.intents.FileTaskLauncher;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.PreviewFactory;
import com.melsavio.filemanager.views.NormalPreview;
import com.melsavio.filepreview.FilePreview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewPagerAdapter extends PagerAdapter {

    List<FileItem> items;
    /**
     * Only y is used, as the preview height; the width always comes from the screen width.
     */
    Point size;
    TaskCallback taskRunner;
    Activity activity;
    View currentView;
    /**
     * Keyed by full path, which is the tag on each page view.
     */
    Map<String, FilePreview> previewMap = new HashMap<>();

    public PreviewPagerAdapter(Activity activity, List<FileItem> fileItems, Point size, TaskCallback taskRunner) {
        this.items = fileItems;
        this.size = size;
        this.activity = activity;
        this.taskRunner = taskRunner;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The page's views, including any placeholder, are removed only after createPreview succeeds.
     * If it throws, the exception is logged and the page keeps what it had.
     */
    private void loadPreview(ViewGroup container, FileItem item, String tag) {
        int w = DeviceUtils.getScreenWidth(activity);
        int h = size.y;
        try {
            PreviewFactory.PreviewResult previewResult = PreviewFactory.createPreview(activity, item, new Point(w, h), null);
            container.removeAllViews();
            // A preview that reports a positive width gets its own width and height; otherwise it
            // fills the page.
            if (previewResult.size.x > 0) {
                container.addView(previewResult.view, previewResult.size.x, previewResult.size.y);
            } else {
                container.addView(previewResult.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            previewMap.put(tag, previewResult.filePreview);
        } catch (Exception e) {
            Log.e("PreviewPagerAdapter", "Could not create preview for " + tag, e);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        if (items == null && items.size() == 0)
            return null;
        final FileItem item = items.get(position);

        final LinearLayout filePreviewLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        filePreviewLayout.setLayoutParams(lp);
        filePreviewLayout.setGravity(Gravity.CENTER);

        if (item.loading && FileUtils.isPreviewable(item)) {
            View v= LayoutInflater.from(activity).inflate(R.layout.preview_caching, null);
            filePreviewLayout.addView(v, lp);
            FileTaskLauncher.openCachedFile(activity, item, new PathCallback() {
                @Override
                public void onPathReady(String path) {
                    // The preview is built from the cached file but stored under the original
                    // item's full path, so lookups by the page tag still find it.
                    loadPreview(filePreviewLayout, FileItem.fromPath(path), item.getFullPath());
                }
            }, taskRunner);
        } else {
            loadPreview(filePreviewLayout, item, item.getFullPath());
        }
        // setPrimaryItem and destroyItem use this tag to find the page's map entry.
        filePreviewLayout.setTag(item.getFullPath());
        container.addView(filePreviewLayout);
        return filePreviewLayout;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all pages after
        // setItems.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (items.size() == 0)
            return;
        // Kept so that getCurrentView can return the page most recently made primary.
        currentView = (View) object;
        FilePreview filePreview = previewMap.get(currentView.getTag());
        if (filePreview != null) {
            filePreview.resume();
        }
    }

    public void activatePreview(int position) {
        // Out-of-range positions are ignored; the page may also have no preview yet, in which case
        // nothing happens.
        if (position < 0 || position >= items.size())
            return;
        FilePreview filePreview = previewMap.get(items.get(position).getFullPath());
        if (filePreview != null) {
            filePreview.activate();
        }
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, Object object) {
        // Items sharing a full path share one map entry, so it is kept while another page with
        // that path remains.
        String tag = (String) ((View) object).getTag();
        container.removeView((View) object);
        if (container.findViewWithTag(tag) == null)
            previewMap.remove(tag);
        // A NormalPreview still computing inside the removed page has its calculation cancelled.
        View view = (View) ((View) object).findViewById(R.id.normal_preview);
        if (view != null && view instanceof NormalPreview) {
            ((NormalPreview) view).cancelCalculation();
        }
    }

    public View getCurrentView() {
        return currentView;
    }

    public void setSize(Point size) {
        // The values are copied into the existing Point, which is the object passed to the
        // constructor, so the caller's Point changes too. Pages already built keep their size;
        // only later loadPreview calls use the new height.
        this.size.x = size.x;
        this.size.y = size.y;
    }

    public void setItems(List<FileItem> fileItems) {
        this.items = fileItems;
        notifyDataSetChanged();
    }
}
