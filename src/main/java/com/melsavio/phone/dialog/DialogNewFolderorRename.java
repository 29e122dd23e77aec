/*
 * Shows one dialog that either renames the first selected item or creates a folder in the current
 * directory, chosen by isRename. The constructor builds the layout, binds views and pre-fills the
 * name. The positive button then routes to renameFile or createFolder. Both run validateName and
 * the file operation on an IO thread through RxJava, then report on the main thread. Success posts
 * a SelectedEvent and dismisses the dialog, while a PreviewException shows a toast and leaves it
 * open. A failed create on external storage can queue a DirectoryCreateAction redo.
 */
package com.melsavio.phone.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.activities.PermissionActivity;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.error.CancelException;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.StorageVolumes;
import com.melsavio.filepreview.utils.PreviewException;
import com.melsavio.phone.action.DirectoryCreateAction;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.SelectedEvent;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;

import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;

public class DialogNewFolderorRename {


    @BindView(R.id.folder_name)
    EditText mFolderName;

    @BindView(R.id.cancel)
    Button mCancel;

    @BindView(R.id.positive)
    Button mPositive;

    private Dialog dialog;

    /**
     * Gives the item to rename through getFirstItem and receives the new name through
     * setPendingName after a rename.
     */
    private SelectionModel controller;

    private Context context;

    /**
     * Supplies the current directory, both as the parent of a new folder and for the storage check
     * when creation fails.
     */
    private ActivityListener directoryProvider;

    /**
     * Picks the title, pre-filled text, button label and positive action. It also decides whether
     * validateName treats an unchanged name as a silent cancel or as an error.
     */
    private boolean isRename;

    @SuppressLint("InflateParams")
    public DialogNewFolderorRename(Activity activity, ActivityListener directoryProvider, SelectionModel controller, boolean isRename) {
        this.isRename = isRename;
        this.context = activity;
        this.directoryProvider = directoryProvider;
        this.controller = controller;
        if (isRename) {
            dialog = DialogUtils.createDialogWithLayoutAndTitle(activity,
                    R.layout.dialog_new_folder,
                    activity.getString(R.string.rename));
        } else {
            dialog = DialogUtils.createDialogWithLayoutAndTitle(activity,
                    R.layout.dialog_new_folder,
                    activity.getString(R.string.new_folder));
        }

        // Binding has to happen before mFolderName and mPositive are used below, since the binder
        // fills those fields.
        ButterKnife.bind(this, dialog.getWindow().getDecorView());
        if (isRename) {
            mFolderName.setText(this.controller.getFirstItem().getName());
            String fileName = this.controller.getFirstItem().getName();
            String extension = FileUtils.getFileExtension(this.controller.getFirstItem().getName());
            // Places the cursor before the extension by subtracting its length plus one for the
            // dot. For example, with extension "jpg", "photo.jpg" gives 9 - (3 + 1) = 5, so the
            // cursor lands right after "photo". A null extension puts it at the end.
            mFolderName.setSelection(fileName.length() - (extension == null ? 0 : extension.length() + 1));
            mPositive.setText(R.string.rename);
        } else {
            mPositive.setText(R.string.create);
            String folderName = this.context.getString(R.string.new_folder_name);
            // Only a PermissionActivity host passes the default name through
            // FileUtils.getUniqueName with its selected paths. Other hosts keep the plain string.
            if (this.context instanceof PermissionActivity) {
                folderName = FileUtils.getUniqueName(folderName, ((PermissionActivity) this.context).getSelectedPaths());
            }
            mFolderName.setText(folderName);
            mFolderName.setSelection(folderName.length());
        }
        mFolderName.requestFocus();
        // Keeps the soft keyboard shown when the dialog window appears, so the pre-selected name
        // can be edited at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Reads the field untrimmed, unlike createFolder. Validation and the rename run on an IO
     * thread, and the results are delivered on the main thread.
     */
    public void renameFile() {
        Observable.just(mFolderName.getText().toString())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, FileItem>() {
                    @Override
                    public FileItem call(final String filename) {
                        FileItem f = controller.getFirstItem();
                        try {
                            // The CancelException from an unchanged name is swallowed and f is
                            // still emitted. onNext and onCompleted then run, and the dialog
                            // closes without renaming anything.
                            validateName(f,filename);
                            f.rename(filename);
                        } catch (Exception e) {
                            // 如果错误不是取消,抛出异常给下一步通知错误
                            if (!(e instanceof CancelException)) {
                                // Any failure other than a cancel is rethrown unchecked, so the
                                // stream ends in onError instead of emitting f.
                                throw Exceptions.propagate(e);
                            }
                        }
                        return f;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileItem>() {
                    @Override
                    public void onCompleted() {
                        // Posts false here, whereas createFolder posts true after a successful
                        // create.
                        RxBus.getInstance().post(new SelectedEvent(false));
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors arrive wrapped, so the cause is inspected. PreviewException
                        // causes show a toast. Any other failure shows a rename-failure message and
                        // leaves the dialog open.
                        if (!(e.getCause() instanceof PreviewException)) {
                            ErrorHandler.showError(context, ShareException.fromThrowable(e, context.getString(R.string.error_rename_fail), 3));
                            return;
                        }
                        PreviewException exception = (PreviewException) e.getCause();
                        Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(FileItem result) {
                        handleResult(result);
                    }

                    public void handleResult(FileItem result) {
                        // onNext runs before onCompleted, so the controller gets the pending name
                        // before the event is posted and the dialog dismissed. After a cancel,
                        // that name is the unchanged one.
                        controller.setPendingName(result.getName());
                    }
                });
    }

    /**
     * Checks run in order and the first failure throws. The unchanged-name check applies only when
     * f is non-null; createFolder passes null and skips it. With isRename it throws
     * CancelException, otherwise PreviewException.
     */
    private void validateName(FileItem f, String filename) throws Exception {

        // fileName 与原来fileName相同
        if (f != null && f.getName().equals(filename)) {
            if (isRename) {
                throw new CancelException("");
            }
            throw new PreviewException(context.getString(R.string.error_file_already_exist));
        }

        // 检查fileName格式是否正确
        if (filename.contains("/")) {
            throw new PreviewException(context.getString(R.string.error_newname_contain_illegal_char));
        }

        // 名称不能为空
        if (android.text.TextUtils.isEmpty(filename.replaceAll("\\s", ""))) {
            throw new PreviewException(context.getString(R.string.error_cannot_rename_empty_name));
        }
        // name length not more than 255
        if (filename.length() > 255) {
            throw new PreviewException(context.getString(R.string.error_too_long_name));
        }
    }

    /**
     * The annotation carries no ids; the click wiring for this method is done in the generated
     * ViewBinder.
     */
    @OnClick
    void createOrRename() {
        if (isRename) {
            renameFile();
        } else {
            // Trims the input, so "  Docs " creates a folder named "Docs".
            createFolder(mFolderName.getText().toString().trim());
        }
    }

    @OnClick
    void cancel() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Validates, resolves the child under the current directory and creates it on an IO thread;
     * local folders are then handed to the media database service.
     */
    private void createFolder(final String folderName) {
        Observable.just(folderName).subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, FileItem>() {
                    @Override
                    public FileItem call(String s) {
                        try {
                            // A null item skips the unchanged-name check, so a name that already
                            // exists is left for child.create() to reject.
                            validateName(null,folderName);
                            Intent intent = new Intent(context, BackgroundMediaDBService.class);
                            FileItem parent = directoryProvider.getCurrentItem();
                            FileItem child = FileItem.resolveChild(parent,folderName);
                            child.create();
                            intent.setAction("action.create.new.directory");
                            String[] paths = new String[]{child.getFullPath()};
                            intent.putExtra("paths", paths);
                            // The service gets the action and the single new path in the "paths"
                            // extra, and is started only for ProxyLocalFile children.
                            if (child instanceof ProxyLocalFile) {
                                context.startService(intent);
                            }
                            return child;
                        } catch (Exception e) {
                            // Validation errors and creation failures alike end in onError.
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileItem>() {
                    @Override
                    public void onCompleted() {
                        RxBus.getInstance().post(new SelectedEvent(true));
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A name refused by validateName shows its own message, as in renameFile.
                        if (e.getCause() instanceof PreviewException) {
                            Toast.makeText(context, e.getCause().getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Exception warning = null;
                        // Re-reads the current directory on the main thread to decide how to
                        // report the failure.
                        FileItem parent = directoryProvider.getCurrentItem();
                        if (!StorageVolumes.isInExternalStorage(parent.getFullPath())) {
                            Toast.makeText(context, R.string.error_mkdir_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent openDocIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            // On external storage, the test is whether the system can resolve a
                            // document-tree intent. If it can, the error becomes an
                            // OperationException, a redo action that recreates the folder is
                            // pushed and UndoManager is paused. If not, a ShareException asks for
                            // root or an update.
                            boolean needRoot = !DeviceUtils.isIntentResolvable(context, openDocIntent);
                            if (!needRoot) {
                                warning = new OperationException(e.getMessage());
                                UndoManager.pushRedo(new DirectoryCreateAction(parent, folderName, true));
                                UndoManager.pause();
                            } else {
                                warning = new ShareException(context.getString(R.string.error_need_root_or_update), context.getString(R.string.error_mkdir_fail), 3);
                            }
                        }
                        ErrorHandler.showError(context, warning);
                    }

                    @Override
                    public void onNext(final FileItem newFolder) {
                        handleResult(newFolder);
                    }

                    // Nothing happens per item on create; the follow-up is the event posted in
                    // onCompleted.
                    public void handleResult(final FileItem newFolder) {
                    }
                });
    }
}
