/*
 * Acts as a footer entry in the phone home list, whose single TextView works as a "show more"
 * button. While the text is the show_more string, each click fetches a growing batch of recent
 * files from MediaStoreUtils. It pulls every ProxyRecentFile out of the selection model's item
 * list, merges and date-sorts everything together, and reinserts the result just before the list's
 * last element. Once the load limit is reached or nothing new arrives, the text becomes
 * no_more_detail; with any other text, a click posts CountEvent(111) instead. displayCount,
 * increaseStep and loadTimes persist across clicks on the same instance.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MediaStoreUtils;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.CountEvent;
import com.melsavio.phone.support.RecentFilesHelper;

import java.util.Iterator;
import java.util.List;

public class ProxyBackToTop extends BaseFile implements View.OnClickListener {
    private Context context;
    /**
     * Starts at 11 and grows by increaseStep after each successful load. It is passed together
     * with increaseStep to listRecentFiles.
     */
    private int displayCount;
    private int increaseStep;
    /**
     * Counts successful loads and is compared against the recent_increa_times limit before each
     * new load.
     */
    private int loadTimes;
    private SelectionModel listController;
    private HomeController fileController;

    public ProxyBackToTop(Context context) {
        this.context=context;
        displayCount=11;
        increaseStep= ResourceUtils.getIntegerRes(R.integer.recent_increase);
        enabled=false;
    }

    @Override
    public void open(Activity activity, ActivityListener listener) throws Exception {

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder baseHolder) {
        ProxyViewHolder proxyViewHolder = (ProxyViewHolder) baseHolder;
        proxyViewHolder.mHomeBackToTop.setText(R.string.show_more);
        proxyViewHolder.mHomeBackToTop.setOnClickListener(this);
    }

    @Override
    public int getSpanCount() {
        return 6;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.back_top_item_numbers);
    }

    @Override
    public void onClick(View v) {
        // The controllers are fetched from the host on every click rather than cached at
        // construction. listController is dereferenced below, so the show-more path needs the
        // context to be an ActivityHost.
        if (context instanceof ActivityHost) {
            fileController = ((ActivityHost) context).getHomeController();
            listController= ((ActivityHost) context).getSelectionModel();
        }

        TextView textView=(TextView)v;
        //如果显示更多, 则加载更多
        if(textView.getText().equals(ResourceUtils.getStringRes(R.string.show_more))) {
            if (loadTimes < ResourceUtils.getIntegerRes(R.integer.recent_increa_times)) {
                // The stored preference, or the default_recent_file_list_time integer when none is
                // set, is passed as date to both the query and mergeRecentFiles.
                long date=PreferenceUtils.getLongOrDefault(context,"phone_home_recent_file_time", ResourceUtils.getIntegerRes(R.integer.default_recent_file_list_time));
                List<FileItem> items=listController.getItems();
                    List<FileItem> list = MediaStoreUtils.listRecentFiles(displayCount,increaseStep,date, context);
                int oldSize=list.size();
                // Existing ProxyRecentFile entries are moved out of items into list. After the
                // reinsertion below, each appears once, in date order alongside the new results.
                Iterator<FileItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    FileItem fileItem = iterator.next();
                    if (fileItem instanceof ProxyRecentFile) {
                        list.add(fileItem);
                        iterator.remove();
                    }
                }
                // For example, with 5 queried files and 3 moved entries, oldSize is 5 and
                // insertSize is 3; if the merge then grows list to 10, mergeSize is 2.
                int insertSize=list.size()-oldSize;
                RecentFilesHelper.mergeRecentFiles(list,  date,!list.isEmpty());
                int mergeSize=list.size()-oldSize-insertSize;
                Sorter.sort(list, Sorter.SortType.DATE, Sorter.SortMode.DESCENDING);
                // Inserting at items.size() - 1 places the batch ahead of the last element, so
                // items must be non-empty here or the index is out of range.
                items.addAll(items.size() - 1, list);
                    // Stops offering more when nothing came back, or when the query returned
                    // nothing and the merge added nothing, even if moved entries were reinserted.
                    if(list.isEmpty()|| (oldSize==0&&mergeSize==0)){
                        textView.setText(R.string.no_more_detail);
                    }else {
                        // For example, with displayCount 11 and an increaseStep of 10, the next
                        // query asks with 21. CountEvent(222) then goes to the bus's subscribers.
                        displayCount+=increaseStep;
                    ++loadTimes;
                        RxBus.getInstance().post(new CountEvent(222));
                    }
            } else {
                //无法加载更多了
                textView.setText(R.string.no_more_detail);
            }
        }else{
            RxBus.getInstance().post(new CountEvent(111));


        }
    }


    /**
     * Holder for the footer view; ButterKnife.bind fills mHomeBackToTop through the generated
     * binder.
     */
    public static class ProxyViewHolder extends RecyclerView.ViewHolder  {
        @BindView(R.id.home_back_to_top)
        TextView mHomeBackToTop;

        public ProxyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
