/*
 * Recreates a folder named name under parent as an undoable step whose title is
 * R.string.new_folder. undo() does the creation on an I/O thread. When the new child is a
 * ProxyLocalFile, it asks BackgroundMediaDBService to record the new path. The outcome is handed
 * to the main thread, where success posts a SelectedEvent on the RxBus and any failure is shown
 * through ErrorHandler.
 */
package com.melsavio.phone.action;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.SelectedEvent;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Creates the folder again under its parent, once access to the storage has been granted; the
 * content page reloads afterwards as after a create from the dialog. Only folders are made (the
 * dialog passes directory true).
 */
public class DirectoryCreateAction implements UndoManager.Undoable {
    private FileItem parent;
    private String name;

    public DirectoryCreateAction(FileItem parent, String name, boolean directory) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public void undo(final Context context) {
        // subscribeOn moves the file system work off the calling thread; the Context is only
        // captured, so it must outlive the call.
        Observable.just(name).subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, FileItem>() {
                    @Override
                    public FileItem call(String s) {
                        // child.create() may throw checked exceptions; Exceptions.propagate
                        // rethrows them unchecked so they end the stream in onError instead of
                        // escaping the map.
                        try {
                            Intent intent = new Intent(context, BackgroundMediaDBService.class);
                            FileItem child = FileItem.resolveChild(parent, s);
                            child.create();
                            intent.setAction("action.create.new.directory");
                            intent.putExtra("paths", new String[]{child.getFullPath()});
                            // Only local files are reported to the media service; other FileItem
                            // kinds are created without any media database update.
                            if (child instanceof ProxyLocalFile) {
                                context.startService(intent);
                            }
                            return child;
                        } catch (Exception e) {
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileItem>() {
                    @Override
                    public void onCompleted() {
                        // The stream holds one value, so this runs once, and only after create()
                        // succeeded.
                        RxBus.getInstance().post(new SelectedEvent(true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The mkdir failure text is passed along with the throwable when building
                        // the ShareException.
                        ErrorHandler.showError(context, ShareException.fromThrowable(e, context.getString(R.string.error_mkdir_fail), 3));
                    }

                    @Override
                    public void onNext(FileItem fileItem) {
                    }
                });
    }

    @Override
    public int getTitleResId() {
        return R.string.new_folder;
    }
}
