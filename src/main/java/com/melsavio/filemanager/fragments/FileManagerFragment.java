package com.melsavio.filemanager.fragments;

import android.content.Intent;

import java.util.Collection;

/**
 * A mode fragment that handles MainActivity's activity results and VIEW intents itself
 * (ClassicalFragment and its subclasses), instead of the phone controllers.
 */
public interface FileManagerFragment {

    void onTransferResult(int resultCode, Intent data, boolean isDownload);

    void onPathSelected(int resultCode, Intent data);

    void onPathPicked(int resultCode, Intent data);

    void onAuthResult(int resultCode, Intent data);

    void openFileAction(Intent data);

    Collection<String> getItemNames();
}
