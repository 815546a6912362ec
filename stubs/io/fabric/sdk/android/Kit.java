// Stand-in for Fabric's Kit, written from the app's calls: only the type that Fabric.with takes,
// so that Crashlytics can be passed to it.
package io.fabric.sdk.android;

public abstract class Kit {
}
