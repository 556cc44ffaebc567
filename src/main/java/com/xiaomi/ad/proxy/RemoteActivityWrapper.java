/*
 * Each method resolves the wrapped instance's class again through the supplied loader by its
 * canonical name, then looks up the public method with the matching name and parameter types. It
 * invokes that method on the same instance, passing arguments and any boolean result through
 * unchanged. Nothing is cached, so every callback repeats the class load and the method search.
 * Exceptions thrown inside the target method reach the caller wrapped in
 * InvocationTargetException.
 */
package com.xiaomi.ad.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards activity callbacks by reflection to the activity's class as loaded by the given class loader.
 */
public class RemoteActivityWrapper implements ActivityProxy {

    private static final String TAG = "RemoteActivityWrapper";

    /**
     * Receives every forwarded call, and also supplies the class name to resolve.
     */
    private Activity activity;

    /**
     * Method.invoke needs the activity to be an instance of the declaring class of the method
     * found through this loader; otherwise it throws IllegalArgumentException.
     */
    private ClassLoader classLoader;

    public RemoteActivityWrapper(Activity activity, ClassLoader classLoader) {
        // Both arguments are required, so later calls can use them without null checks.
        if (activity == null || classLoader == null)
            throw new IllegalArgumentException("Find argument is null");

        this.activity = activity;
        this.classLoader = classLoader;
    }

    public void onStart() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The canonical name matches the binary name that loadClass expects only for top-level
        // classes. A nested class is named with '.' in place of '$' and would not be found.
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        // getMethod sees only public methods, whether declared or inherited. Activity declares
        // onStart protected, so the resolved class must override it as public, or
        // NoSuchMethodException is thrown.
        Method startMethod = activityClass.getMethod("onStart");
        startMethod.invoke(activity);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        // Primitive parameters are matched by int.class, not Integer.class; invoke then unboxes
        // the autoboxed requestCode and resultCode.
        Method onActivityResultMethod = activityClass.getMethod("onActivityResult",int.class,int.class,Intent.class);
        onActivityResultMethod.invoke(activity,requestCode,resultCode,data);
    }

    @Override
    public void setProxy(Activity proxyActivity) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        // setProxy is not an Activity method, so the resolved class or one of its superclasses
        // must declare it publicly with an Activity parameter.
        Method proxyActivityMethod = activityClass.getMethod("setProxy",Activity.class);
        proxyActivityMethod.invoke(activity,proxyActivity);
    }

    public void onNewIntent(Intent intent) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method onNewIntentMethod = activityClass.getMethod("onNewIntent",Intent.class);
        onNewIntentMethod.invoke(activity,intent);
    }

    public void onCreate(Bundle savedInstanceState) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        // The same rule as onStart applies, because Activity declares onCreate protected.
        // onRestart, onResume, onPause, onStop, onDestroy, onNewIntent, onActivityResult and both
        // instance-state callbacks depend on it too.
        Method onCreateMethod = activityClass.getMethod("onCreate", Bundle.class);
        onCreateMethod.invoke(activity, savedInstanceState);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        // onWindowAttributesChanged is public in Activity, so it resolves through inheritance even
        // when the target does not override it.
        Method onWindowAttributesChangedMethod = activityClass.getMethod("onWindowAttributesChanged",WindowManager.LayoutParams.class);
        onWindowAttributesChangedMethod.invoke(activity,params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method  onWindowFocusChangedMethod = activityClass.getMethod("onWindowFocusChanged",boolean.class);
        onWindowFocusChangedMethod.invoke(activity,hasFocus);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method  onKeyUpMethod = activityClass.getMethod("onKeyUp",int.class,KeyEvent.class);
        // invoke returns the result boxed as a Boolean, and the cast unboxes it, so the target's
        // true or false comes back as it is.
        return (boolean)onKeyUpMethod.invoke(activity,keyCode,event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method  onTouchEventMethod = activityClass.getMethod("onTouchEvent",MotionEvent.class);
        // Unboxes the result in the same way as onKeyUp; the target's return value decides what
        // this method returns.
        return (boolean)onTouchEventMethod.invoke(activity,event);
    }

    public void onRestart() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method onRestartMethod = activityClass.getMethod("onRestart");
        onRestartMethod.invoke(activity);
    }

    public void onSaveInstanceState(Bundle out) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method onSaveInstanceStateMethod = activityClass.getMethod("onSaveInstanceState", Bundle.class);
        onSaveInstanceStateMethod.invoke(activity, out);
    }

    public void onResume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method onResumeMethod = activityClass.getMethod("onResume");
        onResumeMethod.invoke(activity);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method onRestoreInstanceStateMethod = activityClass.getMethod("onRestoreInstanceState", Bundle.class);
        onRestoreInstanceStateMethod.invoke(activity, savedInstanceState);
    }

    public void onPause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method onPauseMethod = activityClass.getMethod("onPause");
        onPauseMethod.invoke(activity);
    }

    public void onStop() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method onStopMethod = activityClass.getMethod("onStop");
        onStopMethod.invoke(activity);
    }

    public void onDestroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method onDestroyMethod = activityClass.getMethod("onDestroy");
        onDestroyMethod.invoke(activity);
    }

    public void onBackPressed() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        // onBackPressed and finish are public in Activity, so these calls work without a public
        // override and run the inherited behaviour when none exists.
        Method onBackPressedMethod = activityClass.getMethod("onBackPressed");
        onBackPressedMethod.invoke(activity);
    }

    @Override
    public void finish() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityClass = classLoader.loadClass(activity.getClass().getCanonicalName());
        Method finishMethod = activityClass.getMethod("finish");
        finishMethod.invoke(activity);
    }

}
