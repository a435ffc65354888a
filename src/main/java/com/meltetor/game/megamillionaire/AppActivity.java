/*
 * Game activity that creates the update, Facebook and billing helpers on start, routes activity
 * results to them, and shuts billing and Facebook down when destroyed. GooglePayUtil also gets
 * savedInstanceState through its own onCreate.
 */
package com.meltetor.game.megamillionaire;

import android.content.Intent;
import android.os.Bundle;

import com.evvelio.utils.FaceBookUtil;
import com.evvelio.utils.GooglePayUtil;
import com.evvelio.utils.UpdateUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private FaceBookUtil mFaceBookUtil;
    private GooglePayUtil mGooglePayUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UpdateUtil(this);
        mFaceBookUtil = new FaceBookUtil(this);
        mGooglePayUtil = new GooglePayUtil(this);
        mGooglePayUtil.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing takes its purchase results first; every other result is Facebook's.
        if (!mGooglePayUtil.handleActivityResult(requestCode, resultCode, data)) {
            mFaceBookUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Both helpers are torn down before the superclass; AppActivityTest expects the billing
        // connection to be unbound by the time destruction ends.
        mGooglePayUtil.onDestroy();
        mFaceBookUtil.onDestroy();
        super.onDestroy();
    }
}
