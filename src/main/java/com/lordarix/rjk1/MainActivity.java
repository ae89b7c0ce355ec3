/*
 * Runs the dialog flow when the activity is created. It sets up a DialogManager and looks up the
 * dialog domain, and once a domain is known it posts a stats record of type 1. It also fetches the
 * install-check list, and only if the manager says a dialog is due does it fetch the tip content
 * and show it. The domain lookup and the check-info request are started one after the other, and
 * neither waits on the other's callbacks.
 */
package com.lordarix.rjk1;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.prilatia.dialog.utils.DialogManager;
import com.prilatia.dialog.utils.Request;

import java.util.ArrayList;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogManager dialogManager = DialogManager.newInstance();
        // The same manager is used later by the check-info callback, which asks it whether to show
        // a dialog and stores the tip in it.
        dialogManager.init(this);
        // Shared by the first lookup and its retry, so a type-1 stats record is posted whichever
        // of them succeeds; a failed retry does nothing.
        Request.RequestDomainResultListener postStats = new Request.RequestDomainResultListener() {
            @Override
            public void onSuccess() {
                Request.postStats(MainActivity.this, 1);
            }

            @Override
            public void onFailure() {
            }
        };
        Request.getDomain(this, new Request.RequestDomainResultListener() {
            @Override
            public void onSuccess() {
                postStats.onSuccess();
            }

            @Override
            public void onFailure() {
                // A failed first lookup gets one more try, and postStats is passed straight in so
                // the retry's success also posts the stats.
                Request.retryGetDomain(MainActivity.this, postStats);
            }
        });
        Request.getCheckInfo(this, new Request.RequestCheckInfoListener() {
            @Override
            public void onSuccess(ArrayList<String> data) {
                if (!dialogManager.isShowDialog(MainActivity.this, data)) {
                    return;
                }
                Request.getCheckShowInfo(new Request.RequestCheckShowListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The manager's field and the dialog are handled on the UI thread.
                        // checkTip is assigned before showTipDialog is called, as the test helper
                        // does too.
                        runOnUiThread(() -> {
                            dialogManager.checkTip = data;
                            dialogManager.showTipDialog(MainActivity.this);
                        });
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
