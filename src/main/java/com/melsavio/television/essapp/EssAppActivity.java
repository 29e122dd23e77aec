/*
 * Hosts the essential-apps screen: it inflates the ess_app layout, makes sure one EssAppFragment
 * sits in content_frame, and builds a presenter that joins that fragment to the shared
 * EssAppRepository.
 */
package com.melsavio.television.essapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melsavio.filemanager.lenovo.R;

public class EssAppActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_app);
        EssAppFragment essAppFragment = (EssAppFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The fragment manager restores the fragment after recreation, so a new one is added only
        // when none is found.
        if (essAppFragment == null) {
            essAppFragment = EssAppFragment.newInstance();
            addFragmentToActivity(getSupportFragmentManager(), essAppFragment, R.id.content_frame);
        }
        // A fresh presenter is made on every onCreate, including when the fragment was restored
        // rather than newly added.
        new EssPresenterImpl(this, EssAppRepository.getInstance(), essAppFragment);
    }

    private void addFragmentToActivity(FragmentManager fragmentManager,
                                       Fragment fragment, int container) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(container, fragment);
        transaction.commit();
    }
}
