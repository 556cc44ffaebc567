/*
 * Declares the activity callbacks that a host activity forwards to another activity object, each
 * with the name and parameters of the matching android.app.Activity method. Every method declares
 * the reflection exceptions because the implementation shown, RemoteActivityWrapper, reaches its
 * target through Method.invoke. Callers must therefore handle a class or method that cannot be
 * found, and failures thrown inside the target.
 */
package com.xiaomi.ad.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

public interface ActivityProxy {
    /**
     * Passes in the activity that does the forwarding. In RemoteActivityWrapper, the target class
     * must declare a public setProxy(Activity) for this call to resolve.
     */
    void setProxy(Activity proxyActivity) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    /**
     * Takes the host's savedInstanceState, which Android passes as null when there is no saved
     * state.
     */
    void onCreate(Bundle savedInstanceState) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onRestart() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onSaveInstanceState(Bundle out) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onResume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onRestoreInstanceState(Bundle savedInstanceState) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onPause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onStop() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onDestroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    public void onNewIntent(Intent intent) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    public void onBackPressed() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    /**
     * Forwards the request code, the result code and the result Intent unchanged; as in
     * Activity.onActivityResult, data may be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onStart() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void finish() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onWindowAttributesChanged(WindowManager.LayoutParams params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void onWindowFocusChanged(boolean hasFocus) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    /**
     * Both boolean callbacks return the target's result, which follows the Activity convention of
     * true when the event was handled.
     */
    boolean onTouchEvent(MotionEvent event) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    boolean onKeyUp(int keyCode, KeyEvent event)throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

}
