/*
 * Base for the phone content fragments. onCreateView inflates the subclass layout, binds its views
 * with ButterKnife and then hands the view to initOnViewCreated, and onDestroyView releases those
 * bindings. isPortrait is set in onCreate and updated on each configuration change. openEntry and
 * restoreHome push entries onto a NavigationHistory owned by this fragment. Subclasses supply the
 * layout, home entry, colours, titles and the key, back and navigation handling.
 */
package com.melsavio.phone.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.core.ComputerRootFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.util.DebugLog;
import com.melsavio.filemanager.util.NavigationHistory;
import com.melsavio.phone.core.HomeListLoader;
import com.melsavio.television.home.HomeItemsProvider;

public abstract class BaseFragment extends Fragment {

    /**
     * Callback pair a host uses to report page switches and to ask for a cloud-state refresh.
     */
    public interface ContentListener {
        void onPageChanged(int position);

        void updateCloudState();
    }

    /**
     * History owned by this fragment; each push in this class passes null as the first argument.
     */
    protected NavigationHistory navigationHistory = new NavigationHistory();
    /**
     * True only for portrait; landscape and undefined orientations leave it false.
     */
    public boolean isPortrait;
    /**
     * Null until onCreateView runs; onDestroyView checks for this.
     */
    protected Unbinder unbinder;
    protected FileItem currentEntry;

    protected abstract int getLayoutId();

    protected abstract void initOnViewCreated(Bundle savedInstanceState, View view);

    public abstract void onPageChanged(int position);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logError("Fragment", "onCreate");
        final View view = inflater.inflate(getLayoutId(), container, false);
        // Views are bound before initOnViewCreated, so subclasses can use the bound fields there.
        unbinder = ButterKnife.bind(this, view);
        initOnViewCreated(savedInstanceState, view);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void openEntry(FileItem entry) {
        navigationHistory.pushEntry(null, entry);
    }

    public void restoreHome(FileItem home) {
        // Pushes only when the history is empty and the argument is not a special root type. The
        // pushed entry comes from getHomeEntry, so the argument only decides whether a push
        // happens.
        if (navigationHistory.isEmpty() && !isSpecialEntry(home)) {
            FileItem homeEntry = getHomeEntry();
            navigationHistory.pushEntry(null, homeEntry);
        }
    }

    /**
     * The three types that stop restoreHome from seeding the history.
     */
    private boolean isSpecialEntry(FileItem entry) {
        return entry instanceof ComputerRootFile
                || entry instanceof HomeListLoader
                || entry instanceof HomeItemsProvider;
    }

    public abstract FileItem getHomeEntry();

    public abstract void onEntryChanged(FileItem entry);

    public abstract void onRefresh();

    public abstract void onEntrySelected(FileItem item);

    protected abstract int getBackgroundColorResId();

    public abstract FileItem getCurrentEntry();

    public abstract void onBackPressed();

    public abstract boolean handleBack();

    public abstract int getModeTitleResId();

    /**
     * Tints the status bar with this mode's background colour.
     */
    public void applyStatusBarTint() {
        // Built on each call from the host activity, so the fragment must be attached when this
        // runs.
        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(getActivity());
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(getBackgroundColorResId());
    }

    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers onDestroyView running before any view was created, when no unbinder exists.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
