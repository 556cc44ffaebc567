/*
 * Declares the hooks that an SDK implementation can be driven with: one call for each Activity
 * lifecycle stage, intent, back press, state save and restore, configuration change and activity
 * result.
 */
package com.bridavex.Haircut.mi.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface {

    /**
     * Takes a Context. No method here states or enforces any order of calls.
     */
    void init(Context context);

    void onRestart();

    void onStart();

    void onResume();

    void onNewIntent(Intent intent);

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Hands the implementation a GLSurfaceView.
     */
    void setGLSurfaceView(GLSurfaceView glSurfaceView);
}
