package com.bluetooth.smart.light.stub;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix, not part of the app: at SDK 35 Robolectric's LocalActivityManager (behind
 * DeviceMainSettingActivity, an ActivityGroup) asks this class whether an intent starts an SDK
 * sandbox activity and fails on a null service. No activity of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
