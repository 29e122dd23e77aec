package com.melsavio.television.essapp;

import android.content.Context;

import com.melsavio.television.essapp.EssAppModel.EssApp;

/**
 * Contract between the essential-apps screen (view), its presenter and the item views that show a
 * download's progress.
 */
public interface EssContract {

    interface EssPresenter {
        void loadApps();

        void clickItem(EssApp app);

        void registerContentObserver(Context context);

        void unRegisterContentObserver(Context context);

        void pauseAll();
    }

    /**
     * @param <T> the list type that the content and banner views show
     */
    interface EssAppView<T> {
        void setPresenter(EssPresenter presenter);

        /** 1 loading, 2 no network, 3 nothing loaded (LoadException), 4 any other error. */
        void showStateView(int state);

        void showContentView(T apps);

        void showBannersView(T banners);

        void hideDownloadView(EssApp app);

        void refreshProgress(String appId, int progress);

        void setStaus(String appId, int status);

        void refreshItem(String packageName, boolean added);
    }

    interface EssAppProgressInterface {
        void setProgress(int progress);

        void setStatus(int status);

        void hideDownloadView();

        /** The app this item shows. */
        EssApp getKey();
    }
}
