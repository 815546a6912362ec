// Stand-in for Fabric's entry point, written from the app's calls: no reports are sent anywhere,
// so it only keeps the kits of the latest call.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Kit> kits = new ArrayList<Kit>();

    public static void with(Context context, Kit... kits) {
        Fabric.kits = new ArrayList<Kit>(Arrays.asList(kits));
    }
}
