package com.melsavio.filemanager.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.callback.FileOpListener;
import com.melsavio.filemanager.callback.ListCallback;
import com.melsavio.filemanager.cache.SmbServerFinder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.intents.FileTaskLauncher;
import com.melsavio.filemanager.sidebar.SidebarManager;
import com.melsavio.filemanager.params.SideBarItem;
import com.melsavio.filemanager.params.StoragePath;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MediaStoreUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.Sorter;
import com.melsavio.filemanager.util.StorageVolumes;
import com.melsavio.filemanager.dialogs.ConnectDialog;
import com.melsavio.filemanager.lenovo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the ListView's adapter and also as its click, selection, focus, key and scroll
 * listener. It also receives the results of directory loads and SMB operations through the
 * callback interfaces it implements.
 */
public class DirSelectionAdapter extends BaseAdapter implements
        View.OnFocusChangeListener, View.OnKeyListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, FileOpListener, ListCallback,
        SmbServerFinder.ScanCallback {

    private Activity activity;
    private ListView listView;
    /**
     * Rows in display order; a row's children follow it directly with a greater depth, so subtrees
     * are found by walking indices. Stays null when loadCollectionItems finds no sidebar sections,
     * which getCount treats as an empty list.
     */
    private ArrayList<DirItem> items;
    /**
     * Pixels of indent added per depth level, used both for the row's left padding in getView and
     * for width measurement.
     */
    private int extraLeftPadding;
    /**
     * Width of a row without its name text and depth indent, computed once in the constructor.
     */
    private int baseItemWidth;
    /**
     * Widest row seen so far; it only grows, through updateMaxWidth and measureItemWidth, and
     * getView applies it to every row so all rows share one width.
     */
    private int maxWidth;
    private int paddingHori;
    private int paddingVert;
    private int arrowWidth;
    private int folderIconMarginLeft;
    private TextPaint textPaint;
    /**
     * Index of the row shown with an EditText, or -1 when none; isEditing also requires editText
     * to be bound.
     */
    private int editPosition = -1;
    private EditText editText;
    /**
     * Rename error dialog while it is up; finishEditing returns true without acting while it is
     * showing.
     */
    private Dialog errorDialog;
    /**
     * Row view that last received list selection, repainted when the selection moves away from it.
     */
    private View selectedView;
    /**
     * Must be a Button when plainMode is false, because updateButtonState casts it.
     */
    private View okView;
    private Button confirmButton;
    /**
     * True while an SMB folder creation is running or waiting for its parent to load;
     * enterCheckedDir refuses to start another while set.
     */
    private boolean creatingDir = false;
    /**
     * SMB row whose contents are still loading before a folder can be created in it;
     * finishPendingCreate resumes the creation once the listing arrives.
     */
    private DirItem pendingCreate;
    private int imageSize;
    /**
     * SMB row whose rename runs in the background; confirm, return and enter refuse while it is
     * set, and finishEditing on that row returns false.
     */
    private DirItem renamingItem;
    /**
     * New name shown in the disabled edit field while the background rename runs.
     */
    private String renameText;
    private SmbServerFinder smbHelper = null;
    /**
     * When true, expanded folders list only directories and confirmButton is updated on clicks;
     * when false, okView is updated and localPaths is filled.
     */
    private boolean plainMode;
    /**
     * When true, sidebar entries are kept as they are instead of being passed through
     * filterOutVirtual.
     */
    private boolean showFlat = false;
    /**
     * Names of the storage volumes; a clicked row whose file path equals one of them leaves the OK
     * button disabled.
     */
    private List<String> localPaths;
    /**
     * File stored by enterCheckedDir just before it throws OperationException for an unwritable SD
     * card, so the caller can read it through getCurrentFile.
     */
    private FileItem currentFile;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Sent 100 ms after the edit field loses focus; onFocusChange cancels it if
                    // focus comes back within that time.
                    finishEditing(false, 0);
                    break;
                case 2:
                    // The edit may have ended during the 100 ms delay, so this checks again before
                    // showing the keyboard.
                    if (isEditing()) {
                        DeviceUtils.showSoftInput(editText);
                    }
                    break;
                case 3:
                    notifyDataSetChanged();
                    break;
                case 4:
                    scrollToChecked();
                    break;
                case 5:
                    checkItem(msg.arg1);
                    break;
                case 6:
                    ShareException e = ShareException.fromThrowable((Exception) msg.obj,
                            activity.getString(R.string.error_create_fail), 3);
                    ErrorHandler.showError(activity, e);
                    break;
            }
        };
    };

    /**
     * Reads fixed row dimensions from resources, installs itself as the list's click, selection
     * and focus listener, and builds the top-level section rows. It does not call setAdapter, so
     * the caller attaches the adapter.
     */
    public DirSelectionAdapter(Activity activity, ListView listView) {

        this.activity = activity;
        Resources res = activity.getResources();

        imageSize = res.getDimensionPixelSize(R.dimen.content_list_item_img);
        arrowWidth = res.getDrawable(R.drawable.arrow_left_fat)
                .getIntrinsicWidth();
        paddingHori = res
                .getDimensionPixelSize(R.dimen.dir_selection_list_item_padding_hori);
        paddingVert = res
                .getDimensionPixelSize(R.dimen.dir_selection_list_item_padding_vert);
        int textMarginLeft = res
                .getDimensionPixelSize(R.dimen.dir_selection_list_item_text_margin_left);
        folderIconMarginLeft = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_folder_icon_margin_left);

        // Example: text margin 8, padding 12 on each side, arrow 16, icon 40, icon margin 4 gives
        // 8 + 24 + 16 + 40 + 4 = 92 pixels before the indent and the name.
        baseItemWidth = textMarginLeft + 2 * paddingHori + arrowWidth
                + imageSize + folderIconMarginLeft;

        textPaint = new TextPaint();
        textPaint
                .setTextSize(res.getDimensionPixelSize(R.dimen.text_size));

        // Used as the pixel indent per depth level in getView and measureItemWidth.
        extraLeftPadding = res
                .getDimensionPixelSize(R.dimen.dir_selection_list_item_extra_left_padding_factor);

        this.listView = listView;
        listView.setOnItemClickListener(this);
        listView.setOnItemSelectedListener(this);
        listView.setOnFocusChangeListener(this);
        // Moves the left padding to the scrollbar width and keeps the other three paddings.
        listView.setPadding(listView.getVerticalScrollbarWidth(),
                listView.getPaddingTop(), listView.getPaddingRight(),
                listView.getPaddingBottom());


        // init data set
        loadCollectionItems(showFlat);
    }

    public DirSelectionAdapter(Activity activity, ListView listView, boolean plainMode, boolean isEncrypt) {
        // The delegated constructor has already built the section rows with showFlat false, so the
        // flag set below only affects later expansion of section headers.
        this(activity, listView);
        this.plainMode = plainMode;
        showFlat = isEncrypt;
        if (!plainMode) {
            // Uses the cache package's StorageVolumes, not the imported util class of the same
            // name, to collect volume names for updateButtonState.
            List<StoragePath> list = com.melsavio.filemanager.cache.StorageVolumes.getStorageVolumes(this.activity);
            localPaths = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                localPaths.add(list.get(i).name);
            }
        }
    }

    public void setOkView(View okView) {
        this.okView = okView;
    }

    public void setConfirmButton(Button button) {
        confirmButton = button;
    }

    /**
     * Takes layout bounds and computes the room left after the view's padding, the list's padding
     * and the scrollbar. Example: right - left 800, view padding 10 + 10, list padding 6 + 0,
     * scrollbar 6 gives 768. maxWidth only grows, so a narrower layout never shrinks the rows.
     */
    public void updateMaxWidth(View view, int left, int top, int right,
                               int bottom) {
        ListView listView = this.listView;
        int width = right - left - view.getPaddingLeft()
                - view.getPaddingRight() - listView.getPaddingLeft()
                - listView.getPaddingRight()
                - listView.getVerticalScrollbarWidth();
        if (width > maxWidth) {
            maxWidth = width;
        }
    }

    public void enterCheckedDir() throws OperationException {
        // Creates a new folder inside the checked row, with a toast instead while a create or
        // rename is running. It expands the row first so the new row can be placed under it. SMB
        // rows go through startCreatingDir; local rows call createFolder directly on this thread.
        if (creatingDir) {
            Toast.makeText(activity,
                    R.string.dir_selection_error_wait_creating_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (renamingItem != null) {
            Toast.makeText(activity,
                    R.string.dir_selection_error_wait_commiting_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        int checkedItemPos = listView.getCheckedItemPosition();
        // getCheckedItemPosition gives -1 when nothing is checked.
        if (checkedItemPos < 0 || checkedItemPos >= items.size()) {
            Toast.makeText(activity,
                    R.string.dir_selection_error_select_dir_first,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final DirItem checkedItem = items.get(checkedItemPos);
        if (!checkedItem.expanded) {
            // For an SMB folder this inserts a loading row right after it, so the check below sees
            // that row and returns with a toast. A first call on an unopened SMB folder therefore
            // only starts loading it.
            expandItem(checkedItem, listView.getCheckedItemPosition());
        }

        DirItem subItem = checkedItemPos + 1 < items.size() ? items.get(checkedItemPos + 1) : null;
        if (checkedItem.isLoadingItem()
                || (subItem != null && subItem.parent == checkedItem && subItem.isLoadingItem())) {
            Toast.makeText(activity,
                    R.string.dir_selection_error_wait_loading_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Status 2 makes a background SMB rename call enterCheckedDir again when it finishes; when
        // the rename goes to the background, finishEditing returns false and nothing more happens
        // now.
        if (isEditing() && !finishEditing(true, 2)) {
            return;
        }

        // Only expandable rows, directories and section headers, can receive a new folder.
        if (checkedItem == null || !checkedItem.expandable) {
            return;
        }

        final int position = checkedItemPos;
        if (checkedItem.isSmbPath()) {
            startCreatingDir(checkedItem, position);
        } else {
            FileItem file = checkedItem.file;
            if (file instanceof ProxyLocalFile) {
                // External-storage files that report the SD card as not writable stop here. The
                // file is stored for getCurrentFile and an OperationException with an empty
                // message is thrown to the caller.
                if (StorageVolumes.isInExternalStorage(file.getFullPath()) &&
                        !((ProxyLocalFile) file).isSdCardWritable()) {
                    setCurrentFile(file);
                    throw new OperationException("");
                }
            }

            createFolder(checkedItem, position);
        }
    }

    private void finishPendingCreate() {
        // Called after an SMB listing arrives. If the waiting row is now expanded, pendingCreate
        // is cleared first, because startCreatingDir refuses while it is set, and creation starts
        // at the row's current index. Otherwise the create state simply ends.
        if (pendingCreate != null && pendingCreate.expanded) {
            DirItem tmp = pendingCreate;
            pendingCreate = null;
            startCreatingDir(tmp, items.indexOf(tmp));
        } else {
            creatingDir = false;
        }
    }

    private void startCreatingDir(final DirItem checkedItem, final int position) {
        // Creates an SMB folder in two phases: an unopened row is remembered and expanded, and
        // creation resumes from finishPendingCreate once its contents arrive. An opened row gets a
        // "creating" placeholder, and createFolder runs on a worker thread.
        if (pendingCreate != null) {
            String err = activity.getString(R.string.smb_dir_being_created);
            Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
            return;
        }
        creatingDir = true;
        if (!checkedItem.expanded) {
            pendingCreate = checkedItem;
            expandItem(checkedItem, position);
        } else {
            String placeHolderLabel = activity
                    .getString(R.string.dir_selection_creating_smb_dir);
            // The placeholder uses the creating label, which isCreatingItem matches later when
            // createFolder removes it.
            final DirItem placeHolder = new DirItem(checkedItem, placeHolderLabel,
                    checkedItem.path, checkedItem.depth + 1, false, false);
            placeHolder.loading = true; // this is a loading item
            insertItem(placeHolder, position + 1);
            notifyDataSetChanged();

            // createFolder runs on the worker thread here; its list changes are posted through
            // runOnUiThread, and errors go through handler message 6.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return createInBackground(params);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    onCreated(success);
                }

                protected Boolean createInBackground(Void... params) {
                    return createFolder(checkedItem, position);
                }

                protected void onCreated(Boolean success) {
                    // Collapsing the parent removes the placeholder together with any listed
                    // children, and clears pendingCreate if it pointed at this row.
                    if (!success) {
                        // error occurs, remove placeholder
                        collapseItem(checkedItem, items.indexOf(checkedItem));
                    }
                    creatingDir = false;
                }
            }.execute();
        }
    }

    private boolean createFolder(final DirItem checkedItem, final int position) {
        // Builds a "new folder" path under the row, makes it unique and creates it, then on the UI
        // thread inserts a row for it right after the parent and opens that row for renaming.
        // Returns false when the write-permission check fails or creation throws; the error then
        // goes to the handler because this may run on a worker thread.
        Boolean success = false;
        FileItem file = checkedItem.file != null ? checkedItem.file
                : FileItem.fromPath(checkedItem.path);
        if (!FileTaskLauncher.checkWritePermission(activity, file)) {
            return false;
        }
        final boolean smb = checkedItem.isSmbPath();
        // Local rows are expanded here so their existing children are listed before the new row is
        // inserted; SMB rows were expanded by startCreatingDir before this runs.
        if (!smb && !checkedItem.expanded) {
            expandItem(checkedItem, position);
        }

        String name = activity.getString(R.string.new_folder_name);
        try {
            String parent = checkedItem.file != null ? checkedItem.file.getFullPath() : checkedItem.path;
            // Example: parent "/sdcard/" gives "/sdcard/" + name, and parent "/sdcard" gives
            // "/sdcard" + "/" + name.
            String path = parent.endsWith(File.separator) ? (parent + name) : (parent
                    + File.separator + name);
            path = FileUtils.getNonConflictingName(path);
            final FileItem newFile = FileItem.resolveChild(file, path);
            newFile.create();

            final String newPath = path;
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    // find the position of the new dir
                    int newPos = position + 1;
                    List<DirItem> items = DirSelectionAdapter.this.items;
                    if (items.get(position) != checkedItem) {
                        newPos = items.indexOf(checkedItem);
                        if (newPos < 0 || !checkedItem.expanded)
                            return;
                        else
                            newPos += 1; // new dir position
                    }

                    DirItem placeHolder;

                    // remove the creating placeholder
                    if (smb) {
                        placeHolder = items.get(newPos);
                        if (placeHolder.parent == checkedItem
                                && placeHolder.isCreatingItem()) {
                            DirSelectionAdapter.this.items.remove(newPos);
                        }
                    }

                    // Local rows get their file from the path in the DirItem constructor; SMB rows
                    // are given the created FileItem directly.
                    DirItem target = new DirItem(checkedItem, newFile.getName(),
                            newFile.getFullPath(), checkedItem.depth + 1,
                            true, false);
                    if (smb)
                        target.file = newFile;
                    insertItem(target, newPos);

                    // editPosition is set before the row is checked and the list refreshed, so
                    // getView builds an EditText for it and bindEditText opens it for renaming.
                    editPosition = newPos;
                    checkItem(newPos);

                    notifyDataSetChanged();
                    scrollToChecked();
                }
            });

            // Reports success once the folder exists; inserting the row on the UI thread happens
            // afterwards.
            success = true;
        } catch (Exception e) {
            handler.sendMessage(Message.obtain(handler, 6, e));
            success = false;
        }
        return success;
    }

    /**
     * Hands the checked row's path to DirSelectionActivity, so the activity must be that class. A
     * pending edit is committed first. A local rename finishes at once; a changed SMB name returns
     * false here, and the background rename later returns the new path through status 3.
     */
    public void confirmSelection() {
        if (renamingItem != null) {
            Toast.makeText(activity,
                    R.string.dir_selection_error_wait_commiting_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isEditing() || (finishEditing(false, 3))) {

            int checkedItemPos = listView.getCheckedItemPosition();
            if (checkedItemPos < 0 || checkedItemPos >= items.size()) {
                return;
            }

            DirItem checkedItem = items.get(checkedItemPos);
            DirSelectionActivity dirSelectionActivity = (DirSelectionActivity) activity;
            dirSelectionActivity.returnDirPath(checkedItem.path);
        }
    }

    /**
     * Finishes the activity with a result Uri for the checked file. A MediaStore content Uri is
     * used when one is found, otherwise a file Uri. Directories and non-local files show an error
     * instead.
     */
    public void returnSelectedFile() {
        if (renamingItem != null) {
            Toast.makeText(activity,
                    R.string.dir_selection_error_wait_commiting_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isEditing() || (finishEditing(false, 3))) {
            int checkedItemPos = listView.getCheckedItemPosition();
            if (checkedItemPos < 0 || checkedItemPos >= items.size()) {
                return;
            }
            FileItem file = items.get(checkedItemPos).file;
            Intent i = new Intent();
            if (file instanceof ProxyLocalFile && !file.isDirectory()) {
                Uri uri = MediaStoreUtils.findMediaUri(activity.getContentResolver(), ((ProxyLocalFile) file).getFile());
                i.setData(uri == null ? Uri.fromFile(((ProxyLocalFile) file).getFile()) : uri);
                activity.setResult(Activity.RESULT_OK, i);
                activity.finish();
            } else {
                ShareException error = new ShareException(activity
                        .getString(R.string.error_unsupport_to_upload_folder), activity
                        .getString(R.string.error_option_fail), 3);
                ErrorHandler.showError(activity, error);
            }
        }
    }

    public void hideEditorKeyboard() {
        if (isEditing()) {
            DeviceUtils.hideSoftInput(editText);
        }
    }

    /**
     * items is null when no sidebar sections were found, so the list shows nothing.
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (editPosition == position) {
            return 2;
        }
        if (items.get(position).loading) {
            return 3;
        }
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DirItem item = items.get(position);
        boolean editing = editPosition == position;
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if ((editing && !(holder.nameView instanceof EditText))
                    || (!editing && holder.nameView instanceof EditText)
                    || (item.loading && !(holder.iconView instanceof ProgressBar))
                    || (!item.loading && holder.iconView instanceof ProgressBar)) {
                convertView = null;
            }
        }

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.dir_selection_item, null);
            ViewStub stubIcon = (ViewStub) convertView.findViewById(R.id.icon_stub);
            stubIcon.setLayoutResource(item.loading ? R.layout.dir_selection_item_icon_loading :
                    R.layout.dir_selection_item_icon_folder);
            View iconView = stubIcon.inflate();

            ViewStub stubName = (ViewStub) convertView.findViewById(R.id.name_stub);
            stubName.setLayoutResource(editing ? R.layout.dir_selection_item_edittext :
                    R.layout.dir_selection_item_textview);
            View nameView = stubName.inflate();
            holder = new ViewHolder((ViewGroup) convertView.findViewById(R.id.ll_container),
                    (ImageView) convertView.findViewById(R.id.iv_expand_state), iconView,
                    (TextView) nameView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Loading rows keep their progress icon; directories get the folder drawable looked up by
        // name, and other files their own icon.
        if (!item.loading&&item.file!=null) {
            if(item.file.isDirectory()) {
                ((ImageView)holder.iconView).setImageResource(ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("folder")));
            }else{
                ((ImageView)holder.iconView).setImageResource(item.file.getIconRes());
            }
        }
        // update expand icon
        if (!item.expandable) {
            holder.expandIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.expandIcon.setVisibility(View.VISIBLE);
            if (item.expanded) {
                holder.expandIcon
                        .setImageResource(R.drawable.down_disable);
            } else {
                holder.expandIcon
                        .setImageResource(R.drawable.arrow_right_fat);
            }
        }

        // Section headers have an empty path and show no icon, which matches measureItemWidth
        // leaving out the icon width for them.
        if (TextUtils.isEmpty(item.path)) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }
        // Stores the row index under a view tag so updateItemBackground can ask the list about
        // that row.
        convertView.setTag(R.id.ll_top_container, position);

        // update text
        holder.nameView.setText(item.name);

        if (editing) {
            bindEditText((EditText) holder.nameView, item);
        }

        // update container width
        holder.container.getLayoutParams().width = maxWidth;

        // update padding
        int left = paddingHori + item.depth * extraLeftPadding;
        holder.container.setPadding(left, paddingVert,
                paddingHori, paddingVert);

        updateItemBackground(convertView);

        return convertView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus schedules finishEditing 100 ms later. Any focus change first cancels a
        // pending one, so briefly losing and regaining focus keeps the edit open.
        if (v == editText) {
            handler.removeMessages(1);
            if (!hasFocus) {
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Status 1 makes a background SMB rename toggle the checked row when it finishes. Clicks
        // on loading rows are ignored.
        if (isEditing() && !finishEditing(false, 1)) {
            return;
        } else if (((DirItem) getItem(position)).loading) {
            return;
        }
        // Non-expandable rows are refreshed here so their background follows the new check;
        // expandable rows are refreshed by expand or collapse.
        if (!((DirItem) getItem(position)).expandable) {
            notifyDataSetChanged();
        }
        updateButtonState(position);
        // Acts on the list's checked position, so the list must be in a choice mode that checks
        // the clicked row before calling this listener.
        runCheckedAction();
    }

    private void updateButtonState(int position) {
        // The confirm control is disabled for rows with no file or an unreadable file; outside
        // plain mode it is also disabled for storage volume roots listed in localPaths.
        if (!plainMode) {
            if (((DirItem) getItem(position)).file == null
                    || !((DirItem) getItem(position)).file.isReadable()
                    || localPaths.contains(((DirItem) getItem(position)).file.getFullPath())) {
                ((Button) okView).setTextColor(activity.getResources().getColor(R.color.color_text_assist));
                okView.setClickable(false);
            } else {
                ((Button) okView).setTextColor(activity.getResources().getColor(R.color.color_white_text));
                okView.setClickable(true);
                DeviceUtils.postFocusFromTouch(okView);
            }
        } else {
            if (((DirItem) getItem(position)).file != null
                    && ((DirItem) getItem(position)).file.isReadable()) {
                confirmButton.setTextColor(activity.getResources().getColor(R.color.color_text_dialog_nodefault_button));
                confirmButton.setClickable(true);
            } else {
                confirmButton.setTextColor(activity.getResources().getColor(R.color.color_text_assist));
                confirmButton.setClickable(false);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Repaints the previously selected view so its focus background is cleared. Moving the
        // selection off the edit row commits the edit.
        if (selectedView != null) {
            updateItemBackground(selectedView);
        }
        selectedView = view;

        if (isEditing() && position >= 0 && position != editPosition) {
            finishEditing(false, 0);
        } else if (position >= 0) {
            updateItemBackground(view);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (selectedView != null) {
            updateItemBackground(selectedView);
        }
        selectedView = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Registered only while editing: bindEditText sets it and endEditing clears it. Example:
     * editPosition 10 ends editing when the first visible row is 11, or when first 3 plus 7
     * visible equals 10.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (isEditing()
                && (firstVisibleItem > editPosition || (firstVisibleItem + visibleItemCount) <= editPosition)) {
            finishEditing(false, 0);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter, D-pad center or numpad Enter on key up commits the edit; returning false lets the
        // EditText still handle the key.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                finishEditing(false, 0);
            }
        }
        return false;
    }

    private int measureItemWidth(DirItem item) {
        // Returns the updated maxWidth, not this row's width. Example: base 92 plus depth 1 at 20
        // gives 112; a name measuring 100.3 plus 0.5 gives (int) 212.8 = 212, plus 10 gives 222.
        int width = baseItemWidth + extraLeftPadding * item.depth;
        if (!item.expandable)
            width -= arrowWidth;
        if (TextUtils.isEmpty(item.path))
            width -= imageSize + folderIconMarginLeft;
        float nameWidth = textPaint.measureText(item.name) + 0.5f;
        int itemWidth = (int) (width + nameWidth);
        itemWidth += 10;
        if (itemWidth > maxWidth)
            maxWidth = itemWidth;
        return maxWidth;
    }

    private void loadCollectionItems(boolean isEncText) {
        // Adds one expanded header per sidebar section key, in sectionKeys order, each followed by
        // its entries. The network section is added only when isEncText is true. With no sections,
        // items stays null.
        Map<String, List<SideBarItem>> map = SidebarManager.getInstance().getSections();
        if (map == null || map.size() <= 0) {
            return;
        }
        items = new ArrayList<DirItem>();
        int startPosition = 0;
        int labelId;
        for (String key : SidebarManager.getInstance().sectionKeys) {
            if (key.equals(SidebarManager.getInstance().collectionLabel)) {
                labelId = R.string.collection;
            } else if (key.equals(SidebarManager.getInstance().networkLabel)) {
                if (!isEncText) {
                    continue;
                }
                labelId = R.string.network;
            } else {
                labelId = R.string.local;
            }
            String label = activity.getString(labelId);
            DirItem dirItem = new DirItem(null, label, "", 0, true, true);
            items.add(dirItem);
            measureItemWidth(dirItem);
            // startPosition counts rows added so far, so children go right after their header.
            startPosition += 1;

            List<SideBarItem> list = new ArrayList<SideBarItem>();
            if (!showFlat) {
                list.addAll(filterOutVirtual(map.get(key)));
            } else {
                list.addAll(map.get(key));
            }
            // insert all sub items
            int jump = addChildItems(dirItem, list, startPosition);
            // update index position
            startPosition += list.size() - jump;
        }
    }

    private int addChildItems(DirItem parent, List<SideBarItem> list,
                              int position) {
        int jump = 0;
        for (SideBarItem sideBarItem : list) {
            DirItem child = new DirItem(parent,
                    sideBarItem.label, sideBarItem.path, parent.depth + 1, true,
                    false);
            if (child.file != null && child.file instanceof ProxyLocalFile) {
                if (!child.file.isExisting()){
                    jump += 1;
                    continue;
                }
            }
            insertItem(child, position++);
        }
        return jump;
    }

    private void insertItem(DirItem item, int position) {
        // Every insertion goes through here so maxWidth grows to fit the new row.
        items.add(position, item);
        measureItemWidth(item);
    }

    private void collapseItem(DirItem item, int position) {
        // Clearing pendingCreate keeps finishPendingCreate from creating a folder in a row the
        // user just closed.
        item.expanded = false;
        removeChildren(item, position);
        if (item == pendingCreate)
            pendingCreate = null;
        notifyDataSetChanged();
    }

    /**
     * dangerous function, can't guarantee thread-safe items doesn't change
     * while iterating!
     */
    private void removeChildren(DirItem parent, int position) {
        // Scans forward from position + 1 while rows are deeper than the parent, then removes that
        // run from the back so earlier indices stay valid. Example: a depth-1 parent at 4 with
        // depth-2 rows at 5 and 6 and a depth-1 row at 7 stops at 7 and removes 6, then 5.
        // renamingItem is cleared if its row is removed.
        ArrayList<DirItem> items = this.items;

        int depth = parent.depth;
        int i = position + 1;
        if (i == items.size())
            return; // no item left

        // find the end of the children
        DirItem child = items.get(i);
        int end = items.size();
        while (child.depth > depth && ++i < end) {
            child = items.get(i);
        }

        // remove all items from position + 1 to i - 1
        for (i = i - 1; i > position; i--) {
            if (items.remove(i) == renamingItem) {
                renamingItem = null;
            }
        }
    }

    private void expandItem(DirItem parent, int position) {
        // Section headers re-add their sidebar entries. SMB rows load in the background via
        // startLoadingSmb. Other folders are listed now, sorted by name ascending, keeping only
        // directories in plain mode. On a listing error the row is marked collapsed again and the
        // error is shown.
        parent.expanded = true;

        if (parent.depth == 0) {
            // section header, use the sidebar's list
            addChildItems(parent, showFlat ? SidebarManager.getInstance().getSections().get(parent.name) :
                    filterOutVirtual(SidebarManager.getInstance().getSections().get(parent.name)), position + 1);
        } else {
            // smb nodes are loaded asynchronously
            if (parent.isSmbPath()) {
                startLoadingSmb(parent, position);
            } else {
                FileItem tmpFile = FileItem.fromPath(parent.path);
                try {
                    List<FileItem> files;
                    // The path "#" is listed with getChildren; every other local path uses
                    // listChildren(false).
                    if (parent.path.equals("#")) {
                        files = tmpFile.getChildren();
                    } else {
                        files = tmpFile.listChildren(false);
                    }
                    Sorter.sort(files, Sorter.SortType.NAME, Sorter.SortMode.ASCENDING);
                    addFileItems(files, parent, position, plainMode);
                } catch (Exception e) {
                    parent.expanded = false;
                    ErrorHandler.showError(activity, e);
                }
            }
        }

        notifyDataSetChanged();
        scrollToChecked();
    }

    private void addFileItems(List<FileItem> files, DirItem parent,
                              int position, boolean onlyDirs) {
        if (files != null && files.size() > 0) {
            int depth = parent.depth + 1;
            for (FileItem f : files) {
                if (onlyDirs) {
                    if (f.isDirectory()) {
                        DirItem child = new DirItem(parent, f
                                .getName(), f.getFullPath(), depth, true, false);
                        if (f instanceof NetworkFile) {
                            child.file = f;
                        }
                        insertItem(child, ++position);
                    }
                } else {
                    DirItem child = new DirItem(parent, f
                            .getName(), f.getFullPath(), depth, true, false);
                    if (f instanceof NetworkFile) {
                        child.file = f;
                    }
                    insertItem(child, ++position);
                }
            }
        }
    }

    private void startLoadingSmb(DirItem parent, int position) {
        // load smb directories
        String loadingString = activity.getString(R.string.loading);
        DirItem loading = new DirItem(parent, loadingString,
                parent.path, parent.depth + 1, false, false);
        loading.loading = true; // set "loading" to true
        insertItem(loading, position + 1);
        if (parent.path.equals("smb://")) {
            if (smbHelper == null) {
                smbHelper = SmbServerFinder.getInstance();
            }
        } else {
            FileTaskLauncher.runTask(activity, parent.file, parent.path,
                    this, null);
        }
    }

    //
    // updates after loading directories
    //
    private void applyLoadedList(int from, final FileItem target, String parentPath,
                                 List<FileItem> list) {
        // Looks from index from for an expanded row with parentPath whose next row is its loading
        // placeholder, and replaces that row's children with the loaded list. It then calls itself
        // again past that row so other rows with the same path are also filled, and refreshes once
        // the end is reached.
        List<DirItem> items = this.items;
        int i = from, size = items.size();
        while (i < size) {
            DirItem child = items.get(i);
            // found the parent item
            if (child.path.equals(parentPath) && child.expanded) {
                // The row takes the loaded parent FileItem even when its next row is not a
                // placeholder.
                child.file = target;
                DirItem next = items.get(i + 1);
                if (next.parent == child && next.isLoadingItem()) {
                    removeChildren(child, i);
                    addFileItems(list, child, i, plainMode);
                    break;
                }
            }
            i++;
        }

        if (i < size - 1) {
            applyLoadedList(i + 1, target, parentPath, list);
        } else {
            notifyDataSetChanged();
            scrollToChecked();
        }
    }

    private void clearLoadingFlag(int from, String parentPath) {

        // Collapses each expanded row with parentPath and removes its children, placeholder
        // included, then resets the create state and refreshes once the end of the list is
        // reached.
        List<DirItem> items = this.items;
        int i = from, size = items.size();
        while (i < size) {
            DirItem child = items.get(i);
            // found the parent item
            if (child.path.equals(parentPath) && child.expanded) {
                child.expanded = false;
                removeChildren(child, i);
                break;
            }
            i++;
        }

        if (i < size - 1) {
            clearLoadingFlag(i + 1, parentPath);
        } else {
            pendingCreate = null;
            creatingDir = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onListLoaded(FileItem parent, String path,
                                  List<FileItem> list, FileItem file) {
        // Results arriving after the activity is finishing are dropped.
        if (isDetached()) {
            return;
        }
        applyLoadedList(0, parent, path, list);
        finishPendingCreate();
    }

    @Override
    public void onAuthRequired(String path) {
        if (isDetached()) {
            return;
        }
        // The connect dialog is shown only if the row for that path is still expanded, so a load
        // the user already closed asks for nothing.
        DirItem item = findItemByPath(path);
        if (item != null && item.expanded) {
            new ConnectDialog(activity, this, null, path).show();
        }
    }

    @Override
    public void onRefreshDone(boolean success) {
    }

    @Override
    public void onFileAction(final NetworkFile f, boolean created, String dirPath) {
        if (isDetached()) {
            return;
        }
        // The returned NetworkFile is listed here; if that throws or no file came back, the rows
        // for dirPath are collapsed and a load-failure toast is shown.
        if (f != null) {
            try {
                applyLoadedList(0, f, dirPath, f.listChildren(false));
                finishPendingCreate();
                return;
            } catch (Exception e) {
            }
        }

        clearLoadingFlag(0, dirPath);
        String err = activity.getString(R.string.load_smb_fail);
        Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPathDeleted(String path) {
        if (isDetached()) {
            return;
        }
        // A deleted folder's rows are collapsed so no stale children or placeholders remain.
        clearLoadingFlag(0, path);
    }

    @Override
    public void onPathRenamed(String path) {
        if (isDetached()) {
            return;
        }
        // A renamed folder's rows are collapsed in the same way as a deleted one.
        clearLoadingFlag(0, path);
    }

    @Override
    public void notifyDataSetChanged() {
        handler.removeMessages(3);
        if (isMainThread()) {
            super.notifyDataSetChanged();
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    private void scrollToChecked() {
        // Leaves the list alone when the checked row is visible and not crowded at the bottom.
        // Example: first 0, last 9, checked 6 gives 6 / 3 = 2, so no scroll; checked 8 gives 8 / 1
        // = 8, so the row scrolls to a fifth of the list height. A checked row outside the visible
        // range makes one count negative, so the ratio is at most 3 and no scroll happens.
        handler.removeMessages(4);
        if (isMainThread()) {
            ListView list = listView;
            int pos = list.getCheckedItemPosition();
            int first = list.getFirstVisiblePosition();
            int last = list.getLastVisiblePosition();

            if (last != pos) {
                int invisibleAbove = pos - first; // visible items above the checked one
                int invisibleBelow = last - pos; // visible items below the checked one
                if (invisibleBelow != 0 && (invisibleAbove / invisibleBelow) <= 3) {
                    return;
                }
            }
            listView.smoothScrollToPositionFromTop(pos, list.getHeight() / 5);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    private void checkItem(int position) {
        // Off the main thread, the position travels in arg1 of message 5; a newer request replaces
        // an older pending one.
        handler.removeMessages(5);
        if (isMainThread()) {
            listView.setItemChecked(position, true);
        } else {
            handler.sendMessage(Message.obtain(handler, 5, position, 0));
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // -----------------------------------------------------
    //
    // methods for editing dir item name
    //
    // -----------------------------------------------------

    private boolean isEditing() {
        // Both parts matter: editPosition is set before getView has bound an EditText for that
        // row.
        return editPosition >= 0 && editText != null;
    }

    private void bindEditText(EditText view, DirItem item) {
        // While that row's SMB rename runs, the field shows the new name and is disabled.
        // Otherwise it gets the key, focus and scroll listeners, takes focus with the whole name
        // selected, and shows the keyboard 100 ms later.
        if (item.loading && renamingItem != null) {
            view.setText(renameText);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setOnKeyListener(this);
            view.setOnFocusChangeListener(this);
            listView.setOnScrollListener(this);
            view.requestFocus();
            view.setSelection(0, item.name.length());
            handler.sendEmptyMessageDelayed(2, 100);
        }
        editText = view;
    }

    /**
     * @return true if editing is finished, false otherwise
     */
    private boolean finishEditing(boolean renamingFlag, int status) {
        // Returns true when there is no edit or while the rename error dialog is showing. SMB rows
        // rename in the background and local rows rename at once. status picks what runs after a
        // background rename succeeds: 1 toggles the checked row, 2 enters it, 3 returns its path,
        // and 0 does nothing more. renamingFlag true keeps the keyboard and focus when editing
        // ends.
        if (!isEditing() || (errorDialog != null && errorDialog.isShowing())) {
            return true; // don't interfere
        }

        DirItem item = items.get(editPosition);
        if (item.isSmbPath()) {
            if (item == renamingItem) {
                // Repeated calls while the same row's rename is still running return false.
                return false; // still finishing the last one
            }

            // renameItemAsync returns true only for an unchanged name, which ends editing now; a
            // changed name returns false, and the background task ends editing later.
            if (renameItemAsync(item, renamingFlag, status)) {
                endEditing(renamingFlag);
                return true;
            } else {
                return false;
            }
        } else {

            // rename immediately
            if (renameCurrent()) {
                endEditing(renamingFlag);
            } else {
                // A failed local rename keeps edit mode and puts the check back on the edit row.
                restoreChecked();
                return false;
            }
            return true;
        }

    }

    private void restoreChecked() {
        // Puts the check and selection back on the edit row after a failed rename, so later
        // actions target that row.
        if (listView.getCheckedItemPosition() != editPosition) {
            listView.setItemChecked(editPosition, true);
            listView.setSelection(editPosition);
        }
        notifyDataSetChanged();
    }

    private void endEditing(boolean renamingFlag) {
        // editPosition is cleared before the refresh so the row is drawn again as plain text.
        // editText is nulled last because hiding the keyboard still uses it.
        editPosition = -1;
        editText.setOnKeyListener(null);
        editText.setOnFocusChangeListener(null);
        listView.setOnScrollListener(null);
        notifyDataSetChanged();
        if (!renamingFlag) {
            DeviceUtils.hideSoftInput(editText);
            if (okView != null)
                okView.requestFocus();
        }
        editText = null;
    }

    private void updateItemBackground(View view) {
        // Three backgrounds: checked and selected, checked only, or the default selector. It needs
        // the position tag set in getView.
        if (view != null) {
            int position = (Integer) view.getTag(R.id.ll_top_container);
            if (listView.isItemChecked(position)) {
                if (listView.getSelectedItemPosition() == position) {
                    view.setBackgroundResource(R.drawable.menu_focus_select);
                } else {
                    view.setBackgroundResource(R.color.color_selected_light_bg);
                }
            } else {
                view.setBackgroundResource(R.drawable.selector_dir_selection_item_bg);
            }
        }
    }

    /**
     * rename local folder directly
     *
     * @return success return true failed return false
     */
    private boolean renameCurrent() {
        // Renames a local folder in place. An unchanged name counts as success with nothing done.
        // A sibling already using the new name, checked through java.io.File, or a rename that
        // throws shows the error dialog and returns false. On success the row is replaced by a new
        // DirItem at the same index.
        DirItem checkedItem = items.get(editPosition);
        String newName = editText.getText().toString();

        if (editText.isFocusable()) {
            // Dropping focusability makes the field give up focus; the error dialog's dismiss
            // handler turns focus back on with setFocusableInTouchMode.
            editText.setFocusable(false); // lose focus for this edit text
        }

        boolean success = true;
        if (!checkedItem.name.equals(newName)) {
            File folder = new File(checkedItem.path);
            File destFile = new File(folder.getParentFile(), newName);
            if (destFile.exists()) {
                CharSequence text = activity
                        .getText(R.string.dir_selection_rename_dir_name_exists);
                showRenameError(checkedItem, text);
                success = false;
            } else {
                try {
                    // rename directly
                    checkedItem.file.rename(newName);
                    items.remove(editPosition);
                    DirItem updated = new DirItem(checkedItem.parent, newName,
                            destFile.getPath(), checkedItem.depth, true, false);
                    insertItem(updated, editPosition);
                    success = true;
                } catch (Exception e) {
                    showRenameError(checkedItem, "");
                    success = false;
                }
            }
        }
        return success;
    }

    private boolean renameItemAsync(final DirItem item, final boolean renamingFlag, final int status) {
        // A changed name marks the row as renaming, runs the duplicate check and the rename on a
        // worker thread, and returns false. The result is null on success, an empty string for a
        // failed rename, or the "name exists" text.
        String newName = editText.getText().toString();

        if (editText.isFocusable()) {
            editText.setFocusable(false); // lose focus for this edit text
        }

        if (!item.name.equals(newName)) { // name is changed, commit
            renamingItem = item;
            renameText = newName;
            // The loading flag makes getView draw a spinner and bindEditText show renameText in a
            // disabled field.
            item.loading = true; // make a loading effect
            notifyDataSetChanged();

            // running in background thread
            new AsyncTask<Void, Void, CharSequence>() {

                // Set in the background step so the success path can put the renamed file on the
                // new row.
                private FileItem targetFile;

                @Override
                protected CharSequence doInBackground(Void... params) {
                    return renameInBackground(params);
                }

                @Override
                protected void onPostExecute(CharSequence result) {
                    onRenameResult(result);
                }

                protected CharSequence renameInBackground(Void... params) {

                    // An error while listing siblings is ignored, so the rename is still
                    // attempted.
                    try {
                        // check duplicate name first
                        DirItem parent = item.parent;
                        FileItem parentFile = parent.file != null ? parent.file
                                : FileItem.fromPath(parent.path);
                        List<FileItem> files = parentFile.listChildren(true);
                        if (files != null) {
                            for (FileItem f : files) {
                                if (newName.equals(f.getName())) {
                                    return activity
                                            .getText(R.string.dir_selection_rename_dir_name_exists);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // no duplicate item, let's try rename
                    targetFile = item.file != null ? item.file
                            : FileItem.fromPath(item.path);
                    try {
                        targetFile.rename(newName);
                        return null;
                    } catch (Exception e) {
                        return "";
                    }
                }

                protected void onRenameResult(CharSequence result) {
                    // Runs on the UI thread. On failure the error dialog opens and edit mode stays
                    // on. On success the row at editPosition is replaced with one carrying the
                    // renamed file, editing ends, and the follow-up for status runs.
                    item.loading = false;
                    if (result != null) {
                        showRenameError(item, result);
                        restoreChecked();
                    } else {
                        List<DirItem> items = DirSelectionAdapter.this.items;
                        items.remove(editPosition);
                        DirItem updated = new DirItem(
                                item.parent, newName,
                                targetFile.getFullPath(),
                                item.depth, true, false);
                        updated.file = targetFile;

                        items.add(editPosition, updated);
                        endEditing(renamingFlag);
                        // Cleared before the follow-up because enterCheckedDir, confirmSelection
                        // and returnSelectedFile refuse to run while renamingItem is set.
                        renamingItem = null;
                        switch (status) {
                            case 1:
                                runCheckedAction();
                                break;
                            case 2:
                                try {
                                    enterCheckedDir();
                                } catch (Exception e) {
                                    // Only OperationException, the unwritable SD card case, is
                                    // shown; other exceptions from re-entering are dropped.
                                    if (e instanceof OperationException) {
                                        ErrorHandler.showError(activity, e);
                                    }
                                }
                                break;
                            case 3:
                                DirSelectionActivity dirSelectionActivity = (DirSelectionActivity) activity;
                                dirSelectionActivity.returnDirPath(updated.path);
                                break;
                        }
                    }
                    // Cleared here too so the failure path also unblocks later renames and
                    // confirmation.
                    renamingItem = null;
                    renameText = "";
                }
            }.execute();
            return false;
        }

        // name unchanged, nothing to commit
        return true;
    }

    private void runCheckedAction() {
        // Collapses an expanded checked row or expands a closed one; non-expandable rows are left
        // as they are.
        int checkedItemPos = listView.getCheckedItemPosition();
        DirItem checkedItem = (DirItem) getItem(checkedItemPos);
        if (checkedItem.expandable) {
            if (checkedItem.expanded) {
                collapseItem(checkedItem, checkedItemPos);
            } else {
                expandItem(checkedItem, checkedItemPos);
            }
        }
    }

    private void showRenameError(final DirItem item, CharSequence errorMsg) {
        // Shows the rename failure with errorMsg as the second line. On dismiss, the list selects
        // the row above the edit row if the edit row sits at or past a visible edge. The original
        // name is restored, focus and the keyboard come back, and errorDialog is cleared so
        // finishEditing can act again.
        final Dialog dialog = DialogUtils
                .createDialogWithLayoutAndTitle(activity,
                        R.layout.dialog_error,
                        activity.getString(R.string.error));

        View rootView = dialog.getWindow().getDecorView();

        TextView tvMsg1 = ((TextView) rootView
                .findViewById(R.id.dialog_error_msg));
        tvMsg1.setText(activity.getText(R.string.dir_selection_rename_dir_failed));
        TextView tvMsg2 = ((TextView) rootView
                .findViewById(R.id.dialog_error_sub_msg));
        tvMsg2.setText(errorMsg);

        ImageView ivIcon = (ImageView) rootView
                .findViewById(R.id.dialog_error_icon);
        ivIcon.setImageResource(R.drawable.ligm_wrong);

        TextView btnOK = (TextView) rootView
                .findViewById(R.id.dialog_error_button);
        btnOK.setText(R.string.confirm);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOK.requestFocus();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // reset view's position
                if (listView.getFirstVisiblePosition() >= editPosition
                        || listView.getLastVisiblePosition() <= editPosition) {
                    listView.setSelection(editPosition - 1);
                }

                // restore text
                editText.setText(item.name);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.setSelection(0, item.name.length());
                DeviceUtils.showSoftInput(editText);
                errorDialog = null;
            }
        });
        dialog.show();
        // While this dialog is stored and showing, finishEditing returns true without acting.
        errorDialog = dialog;
    }

    private DirItem findItemByPath(String path) {
        // Returns the first row with that exact path, or null; later rows with the same path are
        // not seen.
        for (DirItem item : items) {
            if (item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    private boolean isDetached() {
        // Callbacks use this to ignore results once the activity is finishing.
        return activity == null || activity.isFinishing();
    }

    private List<SideBarItem> filterOutVirtual(List<SideBarItem> list) {
        List<SideBarItem> nonVirtual = new ArrayList<SideBarItem>();
        for (SideBarItem item : list) {
            if (item.path.startsWith("360cloudfile://")
                    || item.path.startsWith("smb://")
                    || item.path.equals("#2")) // skip cloud and network entries
                continue;
            nonVirtual.add(item);
        }
        return nonVirtual;
    }

    /**
     * Holds the views of one row. The icon and name views come from stubs inflated when the row is
     * created, and getView checks their types before reusing them.
     */
    static class ViewHolder {

        final ViewGroup container;
        final ImageView expandIcon;
        final View iconView;
        final TextView nameView;

        public ViewHolder(ViewGroup container, ImageView expandIcon,
                          View iconView, TextView nameView) {
            this.container = container;
            this.expandIcon = expandIcon;
            this.iconView = iconView;
            this.nameView = nameView;
        }
    }

    /**
     * One tree row. It is an inner class because isLoadingItem and isCreatingItem read strings
     * through the activity. A placeholder is recognised by its loading flag together with its
     * label, which tells loading rows apart from creating rows.
     */
    class DirItem {
        final String name;
        final String path;
        final int depth;
        final DirItem parent;
        final boolean expandable;
        /**
         * Set on placeholder rows and, while its background rename runs, on an SMB row being
         * renamed.
         */
        boolean loading = false;
        boolean expanded;

        /**
         * Starts as the FileItem built from the path, and may be replaced with a loaded
         * NetworkFile or the file just created or renamed.
         */
        FileItem file;

        public DirItem(DirItem parent, String name, String path,
                       int depth, boolean hasChild, boolean expanded) {
            this.parent = parent;
            this.name = name;
            this.path = path;
            this.depth = depth;
            this.expanded = expanded;

            // When the path yields a FileItem, expandability follows whether it is a directory and
            // hasChild is ignored; otherwise hasChild decides.
            file = FileItem.fromPath(path);
            if (file != null) {
                expandable = file.isDirectory();
            } else {
                expandable = hasChild;
            }
        }

        public boolean isSmbPath() {
            return path.startsWith("smb://");
        }

        public boolean isLoadingItem() {
            return loading
                    && name.equals(activity.getString(R.string.loading));
        }

        public boolean isCreatingItem() {
            return loading
                    && name.equals(activity
                    .getString(R.string.dir_selection_creating_smb_dir));
        }
    }

    /**
     * Returns the file stored when enterCheckedDir threw OperationException for an unwritable SD
     * card, or null if that has not happened.
     */
    public FileItem getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(FileItem currentFile) {
        this.currentFile = currentFile;
    }
}
