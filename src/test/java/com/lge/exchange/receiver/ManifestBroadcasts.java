package com.lge.exchange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Delivers a broadcast to the app's manifest receivers as the system does, matching the whole
 * intent filter: Robolectric registers manifest receivers by their actions only, so an intent
 * with data (package:...) would reach none of them.
 */
public final class ManifestBroadcasts {
    private ManifestBroadcasts() {
    }

    /** Returns how many receivers got it. */
    public static int send(Context context, Intent intent) throws ReflectiveOperationException {
        int n = 0;
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(context, intent);
            n++;
        }
        return n;
    }
}
