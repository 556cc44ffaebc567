/*
 * Collects a tag id, an ad uuid, a type and a target activity class name through chained setters.
 * buildIntent then packs the non-empty values into a Bundle stored under the "data" extra of an
 * explicit Intent for that class.
 */
package com.xiaomi.ad.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class ProxyIntentBuilder {
    /**
     * Fully qualified class names that a caller can pass to setActivityClassName.
     */
    public static final String PROXY_ACTIVITY = "com.miui.zeus.mimo.sdk.activityProxy.ProxyActivity";
    public static final String FULL_SCREEN_PROXY_ACTIVITY = "com.miui.zeus.mimo.sdk.activityProxy.FullScreenProxyActivity";

    private String activityClassName;
    private String tagId;
    private String adUuid;
    private String type;

    public Intent buildIntent(Context context){
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(tagId)){
            bundle.putString("tagId",tagId);
        }
        if(!TextUtils.isEmpty(adUuid)){
            bundle.putString("adUuid",adUuid);
        }
        if(!TextUtils.isEmpty(type)){
            bundle.putString("type",type);
        }
        Intent intent = new Intent();
        // setClassName(Context, String) takes the package name from context, so the class is
        // resolved in the caller's package. activityClassName must be set before this call.
        intent.setClassName(context,activityClassName);
        intent.putExtra("data",bundle);
        // FLAG_ACTIVITY_NEW_TASK is needed when the intent is started from a context that is not
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public ProxyIntentBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public ProxyIntentBuilder setTagId(String tagId){
        this.tagId = tagId;
        return this;
    }

    public ProxyIntentBuilder setAdUuid(String adUuid){
        this.adUuid = adUuid;
        return this;
    }

    public ProxyIntentBuilder setActivityClassName(String activityClassName){
        this.activityClassName = activityClassName;
        return this;
    }
}
