// Stand-in for Crashlytics, written from the app's calls: a kit for Fabric.with that reports
// nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
