/*
 * Relays a request from the host to the mail app and back. It reads an action type and account
 * from its launch intent, starts the mail app's login or compose screen for a result, then maps
 * that answer onto the codes in Constants and finishes. handleTransferRequest picks the target and
 * request code, and onActivityResult switches on that same request code, so both switches must
 * stay in step with ActivityLauncher.
 */
package com.master.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.master.lib.launcher.ActivityLauncher;
import com.master.lib.launcher.Constants;

public class TransferActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start the target only on a fresh launch, because after recreation the earlier launch has
        // already happened and a second start would open another screen.
        if (savedInstanceState == null) {
            handleTransferRequest();
        }
    }


    private void handleTransferRequest() {
        //这里处理转发
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            // Any type other than 1, 2 or 3, including the default 0 for a missing extra, starts
            // nothing.
            int actionType = currentIntent.getIntExtra(Constants.REQUEST_ACTION_TYPE, 0);
            switch (actionType) {
                case 1:
                case 3:
                    // Type 1 uses request code 1001 and type 3 uses 1002, which later selects the
                    // result mapping in onActivityResult.
                    ActivityLauncher.startLoginActivity(TransferActivity.this,
                            currentIntent.getStringExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT),
                            actionType,
                            actionType == 1 ? Constants.ACTIVITY_REQUEST_CODE_START_LOGIN : Constants.ACTIVITY_REQUEST_CODE_START_LOGIN_ACTION);
                    break;
                case 2:
                    ActivityLauncher.startComposeActivity(TransferActivity.this, currentIntent.getStringExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT));
                    break;

            }
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String account = "";
        if (data != null && data.hasExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT)) {
            account = data.getStringExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT);
        }
        Intent intentToReturn = new Intent();
        // The account is returned only if the mail app sent a non-empty one.
        if (!TextUtils.isEmpty(account)) {
            intentToReturn.putExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT, account);
        }
        switch (requestCode) {
            case Constants.ACTIVITY_REQUEST_CODE_START_LOGIN:
                if (resultCode == RESULT_OK) {
                    setResult(Constants.RESULT_REGITER_LOGIN_SUCCESS, intentToReturn);
                } else {
                    setResult(Constants.RESULT_REGITER_LOGIN_FAIL, intentToReturn);
                }
                break;
            case Constants.ACTIVITY_REQUEST_CODE_START_LOGIN_ACTION:
                if (resultCode == RESULT_OK) {
                    setResult(Constants.RESULT_REGITER_LOGIN_SUCCESS, intentToReturn);
                } else if (resultCode == Constants.RESULT_BACK_DUE_TO_NO_PASSWORD) {
                    // The no-password and unregistered outcomes are passed on without a data
                    // intent.
                    setResult(Constants.RESULT_BACK_DUE_TO_NO_PASSWORD);
                } else if (resultCode == Constants.RESULT_BACK_DUE_TO_UNREGISTER) {
                    setResult(Constants.RESULT_BACK_DUE_TO_UNREGISTER);
                } else {
                    setResult(Constants.RESULT_REGITER_LOGIN_FAIL, intentToReturn);
                }
                break;
            case Constants.ACTIVITY_REQUEST_CODE_START_COMPOSE_ACTION:
                if (resultCode == RESULT_OK) {
                    setResult(Constants.RESULT_REGITER_LOGIN_SUCCESS, intentToReturn);
                } else if (resultCode == Constants.RESULT_BACK_WITHOUT_COMPOSING) {
                    setResult(Constants.RESULT_BACK_WITHOUT_COMPOSING, intentToReturn);
                } else if (resultCode == Constants.RESULT_COMPOSE_FAILED) {
                    setResult(Constants.RESULT_COMPOSE_FAILED, intentToReturn);
                } else {
                    setResult(Constants.RESULT_REGITER_LOGIN_FAIL, intentToReturn);
                }
                break;
            // An unknown request code sets no result, so the caller gets the default
            // RESULT_CANCELED.
            default:
                break;
        }
        finish();
    }
}
