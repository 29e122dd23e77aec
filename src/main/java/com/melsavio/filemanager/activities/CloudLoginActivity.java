/*
 * Runs a cloud sign-in. It picks a provider from the CLOUD_TYPE_KEY extra, hands it to a
 * CloudAuthenticator, and gets the outcome back through its own AuthCallback methods. A connected
 * result that carries no session is turned into a Session, which is stored, recorded for
 * statistics and posted on the RxBus. Each callback ends by finishing the activity, with a toast
 * when the sign-in did not connect.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.cloud.AuthCallback;
import com.melsavio.filemanager.cloud.AuthState;
import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.cloud.CloudAuthenticator;
import com.melsavio.filemanager.cloud.CloudError;
import com.melsavio.filemanager.cloud.CloudResult;
import com.melsavio.filemanager.cloud.provider.CloudProvider;
import com.melsavio.filemanager.cloud.provider.CloudProviderTwo;
import com.melsavio.filemanager.cloud.provider.LocalCloudProvider;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.SessionEvent;

import java.util.Arrays;

public class CloudLoginActivity extends Activity implements AuthCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.login);
        // A missing extra defaults to 2, the local provider. Any value other than 1 or 2 leaves
        // cloudProvider null, so no authentication starts and nothing here finishes the activity.
        int cloudType = getIntent().getIntExtra("CLOUD_TYPE_KEY", 2);
        CloudProvider cloudProvider = null;
        switch (cloudType) {
            case 1:
                cloudProvider = CloudProviderTwo.getInstance();
                break;
            case 2:
                cloudProvider = LocalCloudProvider.getInstance();
                break;
            default:
                break;
        }
        if (cloudProvider != null) {
            CloudAuthenticator authenticator = new CloudAuthenticator(this, cloudProvider);
            // The activity is passed both as the authenticator's context and as the callback that
            // receives the result.
            authenticator.authenticate(this, Arrays.asList(cloudProvider.getScopes()), this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate does not run again for a reused instance, so the new intent is only stored for
        // later getIntent calls and does not pick a provider again.
        setIntent(intent);
    }


    @Override
    public void onAuthResult(AuthState authState, CloudResult cloudResult, Object userData) {
        if (authState == AuthState.CONNECTED) {
            // A session is built and published only when the result does not already carry one;
            // either way the activity then finishes.
            if (cloudResult.getSession() == null) {
                Session session = CloudAccountManager.toSession(cloudResult, 2);
                if (session != null) {
                    SmbServerStore.addCloudEntry(session);
                    EventStatistics.recordCloudLogin(session);
                    RxBus.getInstance().post(new SessionEvent(session, false));
                }
            }
            finish();
        } else {
            Toast.makeText(this, getString(R.string.error_auth_failed), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onAuthFailure(CloudError error, Object userData) {
        // Failure uses a long toast, while a non-connected result in onAuthResult uses a short
        // one.
        Toast.makeText(this, getString(R.string.error_auth_failed), Toast.LENGTH_LONG).show();
        finish();
    }

}
