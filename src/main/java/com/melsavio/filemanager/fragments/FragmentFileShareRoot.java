/*
 * Shows two buttons that open FileShareActivity to send or to receive files. Clicks arrive through
 * the ButterKnife binding made in onCreateView, and that binding is released in onDestroyView.
 */
package com.melsavio.filemanager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melsavio.filemanager.activities.FileShareActivity;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.EventStatistics;

public class FragmentFileShareRoot extends BaseFileFragment {
    protected Unbinder unbinder;

    /**
     * Turns off the base fragment's interactive and scrollable flags for this two-button screen.
     */
    public FragmentFileShareRoot() {
        interactive = false;
        scrollable = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.file_share_container, container, false);
        unbinder = ButterKnife.bind(this,v);
        return v;
    }

    @OnClick
    @Override
    public void onClick(View v) {
        // Any view id other than send or receive leaves -1 in the LAUNCH_TYPE extra.
        int launchType = -1;
        switch (v.getId()) {
            case R.id.send:
                launchType =  1;
                // The click is recorded before the activity is started.
                EventStatistics.recordClickEvent("ClassicalSendFile");
                break;
            case R.id.receive:
                launchType =  0;
                EventStatistics.recordClickEvent("ClassicalReceiveFile");
                break;
        }
        Intent intent = new Intent(getContext(), FileShareActivity.class);
        intent.putExtra("LAUNCH_TYPE", launchType);
        getContext().startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null){
            unbinder.unbind();
        }
    }


}
