/*
 * Robolectric tests for how the StubApp activity decides what to do at start-up, driven by what
 * the shadow package manager reports. The inputs are the installed version of the
 * StubApp.LAUNCHER_COMPONENT package, which activities resolve a home intent, and whether anything
 * handles the Play Store link. Helpers install packages and register resolve entries, and this
 * must happen before start() builds the activity. Each test then reads the latest dialog or the
 * next started activity and checks that the activity is finishing.
 */
package com.google.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class StubAppTest {

    /**
     * Installs and resolve entries made through this shadow are what StubApp sees when it starts.
     */
    private final ShadowPackageManager mPackageManager =
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    /**
     * Tests use version code 300 where StubApp gets past its version check and 299 where it shows
     * the update dialog.
     */
    private void installSearchApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = StubApp.LAUNCHER_COMPONENT.getPackageName();
        info.versionCode = versionCode;
        mPackageManager.installPackage(info);
    }

    /**
     * nonLocalizedLabel is the name that the dialog text shows, for example "Other Home".
     */
    private void addHandler(Intent intent, String packageName, String name, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        mPackageManager.addResolveInfoForIntent(intent, info);
    }

    private static Intent home() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /**
     * setup() takes the activity through create, start and resume, so its start-up decision has
     * already run when this returns.
     */
    private static StubApp start() {
        return Robolectric.buildActivity(StubApp.class).setup().get();
    }

    /**
     * Version 300 passes the version check, and the single home handler belongs to another
     * package, so StubApp shows the default-home dialog.
     */
    private StubApp startWithOtherDefaultHome() {
        installSearchApp(300);
        addHandler(home(), "com.other.home", "com.other.home.Home", "Other Home");
        return start();
    }

    /**
     * Idling the main looper lets the work posted by the click run before the test checks what was
     * started.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingSearchAppUpdateButtonOpensStore() {
        // No package is installed here, so StubApp shows the update dialog, and the registered
        // store handler makes the store button available.
        Intent market = new Intent(Intent.ACTION_VIEW, StubApp.GOOGLE_SEARCH_PLAY_STORE_LINK);
        addHandler(market, "com.android.vending", "Store", "Store");
        StubApp activity = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Update Google Search", shadowOf(dialog).getTitle().toString());
        assertEquals("Launcher needs a newer version of the Google Search app.",
                shadowOf(dialog).getMessage().toString());
        // The neutral button opens the store link and finishes the activity.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(StubApp.GOOGLE_SEARCH_PLAY_STORE_LINK,
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDialogWithoutStoreHasNoButtonAndCancelFinishes() {
        // Version 299 fails the check, and with no store handler the neutral button is hidden, so
        // cancelling is the only way out and it finishes the activity.
        installSearchApp(299);
        StubApp activity = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gelAsDefaultHomeStartsHomeAndFinishes() {
        installSearchApp(300);
        // Two home handlers, one of them StubApp's own component, lead StubApp to start home with
        // only FLAG_ACTIVITY_NEW_TASK set.
        addHandler(home(), StubApp.LAUNCHER_COMPONENT.getPackageName(),
                StubApp.LAUNCHER_COMPONENT.getClassName(), "GEL");
        addHandler(home(), "com.other.home", "com.other.home.Home", "Other");
        StubApp activity = start();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noDefaultHomeStartsHomeAndFinishes() {
        // With no home handler registered, home starts directly and no dialog appears.
        installSearchApp(300);
        StubApp activity = start();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherDefaultHomeProceedOpensItsDetailsPage() {
        StubApp activity = startWithOtherDefaultHome();
        assertEquals("Other Home is set as your default home screen. Open its app info and clear"
                + " its defaults to use this home screen.",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()
                        .toString());
        // The positive button opens the other home's app details page in a new, cleared task that
        // stays out of recents.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.fromParts("package", "com.other.home", null), started.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, started.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherDefaultHomeCancelFinishes() {
        StubApp activity = startWithOtherDefaultHome();
        // The negative button only finishes; nothing is started.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
