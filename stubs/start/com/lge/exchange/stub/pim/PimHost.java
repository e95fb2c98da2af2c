/*
 * The host's part for Android's Contacts and Calendar providers and LG's task provider under
 * Robolectric, which has none of them: registers their SQLite stand-ins (stubs/java/.../stub/pim)
 * under the real authorities, one method each, for Host.install(). The task provider comes with
 * LG's task app, whose package the code looks up, so installTasks also installs that package, in
 * the first version whose provider keeps task colors, and announces it with LG's package-added
 * broadcast as the system does after an install. The broadcast goes to the receivers the package
 * manager resolves for it (Robolectric's own delivery drops the manifest filters' data scheme).
 */
package com.lge.exchange.stub.pim;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public final class PimHost {
    /** LG's task app, which carries the task provider. */
    public static final String TASK_PACKAGE = "com.lge.task";
    /** Version code of the task app stand-in: the first with task colors. */
    public static final int TASK_APP_VERSION = 45000500;

    private PimHost() {
    }

    public static void installContacts() {
        Robolectric.setupContentProvider(ContactsStandInProvider.class,
                ContactsStandInProvider.AUTHORITY);
    }

    public static void installCalendar() {
        Robolectric.setupContentProvider(CalendarStandInProvider.class,
                CalendarStandInProvider.AUTHORITY);
    }

    public static void installTasks() {
        PackageInfo taskApp = new PackageInfo();
        taskApp.packageName = TASK_PACKAGE;
        taskApp.versionCode = TASK_APP_VERSION;
        taskApp.applicationInfo = new ApplicationInfo();
        taskApp.applicationInfo.packageName = taskApp.packageName;
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).installPackage(taskApp);
        Robolectric.setupContentProvider(TaskStandInProvider.class, TaskStandInProvider.AUTHORITY);
        Intent added = new Intent("com.lge.broadcast.android.intent.action.PACKAGE_ADDED",
                Uri.parse("package:" + taskApp.packageName));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name)
                        .getDeclaredConstructor().newInstance()).onReceive(app, added);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
