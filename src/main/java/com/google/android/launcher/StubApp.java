/*
 * Acts as a gate in front of the home screen. On creation it checks that the Google Search package
 * is installed at or above the minimum-version resource, then resolves which activity answers the
 * HOME intent. If the package is missing or too old, a dialog offers its Play Store page. If GEL
 * or no activity is the default home, HOME is started and the activity finishes. If another
 * launcher holds the default, a dialog sends the user to that app's details page, and every dialog
 * button or cancel ends in finish().
 */
package com.google.android.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

/**
 * Stub activity that checks the installed Google Search app version and then
 * starts the current default home activity, or asks the user to update the
 * Google Search app or to clear another launcher's defaults.
 */
public class StubApp extends Activity {

    /**
     * GEL ComponentName.
     */
    public static final ComponentName LAUNCHER_COMPONENT =
            new ComponentName("com.google.android.googlequicksearchbox",
                              "com.google.android.launcher.GEL");


    /**
     * Possible Home Intent launch states.
     */
    enum HomeState {
        GEL_IS_DEFAULT, OTHER_LAUNCHER_IS_DEFAULT, NO_DEFAULT,
    }

    /**
     * The link to the Google Search app page in the Play Store.
     */
    public static final Uri GOOGLE_SEARCH_PLAY_STORE_LINK =
            Uri.parse("market://details?id=com.google.android.googlequicksearchbox");

    /**
     * Main onCreate function.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // All work happens here; no content view is set, and the activity lives only until it
        // starts another activity or one of its dialogs finishes it.
        launch();
    }

    /**
     * Verifies that GEL is correctly installed and then attempts to launch to
     * the Home Activity.
     */
    private void launch() {
        // The flags start from the failure case: any exception or version mismatch leaves
        // updateSearch true so the update dialog is shown, and only the successful branch clears
        // it.
        boolean updateSearch = true;
        boolean shouldFinish = false;
        try {
            // Get the package from the package manager.
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(LAUNCHER_COMPONENT.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            int minVersion = getResources()
                    .getInteger(R.integer.launcher_min_version);

            // With launcher_min_version 300 and an installed versionCode of 299, for example, this
            // branch is taken and the update dialog follows.
            if ((packageInfo == null) || (packageInfo.versionCode < minVersion)) {
                Log.v("LauncherStubApp", "version mismatch: "
                        + LAUNCHER_COMPONENT.getPackageName() + " is version "
                        + packageInfo.versionCode + ", " + minVersion
                        + " required");
            } else {
                updateSearch = false;
                // shouldFinish stays false when the clear-defaults dialog is shown, because that
                // dialog's own buttons and cancel listener finish the activity.
                shouldFinish = launchHomeOrClearDefaultsDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("LauncherStubApp", "package not found: "
                    + LAUNCHER_COMPONENT.getPackageName());
        } catch (ActivityNotFoundException e) {
            Log.v("LauncherStubApp", "activity not found: " + LAUNCHER_COMPONENT);
        }
        // The update dialog takes priority over finishing; when neither flag applies, the activity
        // stays open beneath the dialog it already showed.
        if (updateSearch) {
            showUpdateSearchDialog();
        } else if (shouldFinish) {
            finish();
        }
    }

    /**
     * Shows a dialog to inform the user that an update is required before they
     * can continue.
     */
    private void showUpdateSearchDialog() {
        final Intent marketIntent =
                new Intent(Intent.ACTION_VIEW).setData(GOOGLE_SEARCH_PLAY_STORE_LINK);

        // Resolving first means the Play Store button is added only when some activity can handle
        // the market link; otherwise the dialog can only be cancelled.
        boolean marketExists = (getPackageManager().resolveActivity(marketIntent,
                PackageManager.MATCH_DEFAULT_ONLY) != null);

        AlertDialog.Builder dlg = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.upgrade_velvet_dialog_title,
                                    getString(R.string.google_search_app_name)))
                .setIcon(R.mipmap.ic_launcher_google_home)
                .setMessage(getString(R.string.upgrade_velvet_dialog_text,
                            getString(R.string.launcher_name), getString(R.string.google_search_app_name)))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the dialog, for example with back, finishes the stub so it never
                    // stays open without a dialog.
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

        if (marketExists) {
            dlg.setNeutralButton(R.string.upgrade_velvet_dialog_button,
                                 new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     // The catch covers the market handler being unavailable at click time despite
                     // the earlier resolution; finish runs either way.
                     try {
                         startActivity(marketIntent);
                     } catch (ActivityNotFoundException e) {
                         // Ignore...
                     }
                     finish();
                 }
            });
        }

        dlg.create().show();
    }

    /**
     * Shows a dialog that tells the user to clear the default launcher.
     *
     * @param resolveInfo the ResolveInfo to clear defaults for.
     */
    private void showClearDefaultsDialog(final ResolveInfo resolveInfo) {
        CharSequence label = resolveInfo.loadLabel(getPackageManager());
        // Built from the default home's ResolveInfo; only its package name is used later, to open
        // that app's details page.
        final ComponentName component = new ComponentName(
                resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name);
        AlertDialog.Builder dlg =
                new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_google_home)
                        .setMessage(getString(R.string.change_default_home_dialog_body, label))
                        .setNegativeButton(
                                getString(R.string.change_default_home_dialog_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).setPositiveButton(
                                getString(R.string.change_default_home_dialog_proceed),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            // The details page is where the user can clear that
                                            // launcher's defaults; the stub finishes whether or
                                            // not the page opened.
                                            startApplicationDetailsActivity(component);
                                        } catch (ActivityNotFoundException e) {
                                            // Ignore...
                                        }
                                        finish();
                                    }
                                });
        dlg.create().show();
    }

    /**
     * Opens the Application Info page for the given component.
     */
    void startApplicationDetailsActivity(ComponentName componentName) {
        String packageName = componentName.getPackageName();
        Intent intent =
                new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null));
        // NEW_TASK and CLEAR_TASK start the settings page in a fresh task, and
        // EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Matches on both the activity class name and the package name; an empty list always yields
     * false. A resolved activity not found among the queried HOME handlers is therefore treated as
     * no real default.
     */
    private boolean inResolveInfoList(ResolveInfo home, List<ResolveInfo> infos) {
        for (ResolveInfo info: infos) {
            if (info.activityInfo.name.equals(home.activityInfo.name)
                    && info.activityInfo.packageName.equals(home.activityInfo.packageName))
                return true;
        }
        return false;
    }

    /**
     * Starts the home activity if GEL is the default or there is no default;
     * otherwise shows a dialog asking the user to clear the other launcher's
     * defaults. Returns whether this activity should finish.
     */
    private boolean launchHomeOrClearDefaultsDialog() {
        boolean shouldFinish = false;
        HomeState state;
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        // resolveActivity gives the single preferred handler for HOME, while queryIntentActivities
        // lists every candidate home activity. Comparing the two separates a chosen default from a
        // result that is not itself a home activity.
        ResolveInfo home = getPackageManager().resolveActivity(main, 0);

        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(main, 0);

        // GEL is recognised by the exact package and class names of LAUNCHER_COMPONENT.
        if (home != null && home.activityInfo != null
                && LAUNCHER_COMPONENT.getPackageName().equals(
                home.activityInfo.applicationInfo.packageName) &&
                LAUNCHER_COMPONENT.getClassName().equals(home.activityInfo.name)) {
            state = HomeState.GEL_IS_DEFAULT;
        } else if (home == null || home.activityInfo == null || !inResolveInfoList(home, infos)) {
            state = HomeState.NO_DEFAULT;
        } else {
            state = HomeState.OTHER_LAUNCHER_IS_DEFAULT;
        }

        switch (state) {
            case NO_DEFAULT:
                // fall-through
            case GEL_IS_DEFAULT:
                // If there is no default, or GEL is explicitly the default,
                // then directly start it.
                Intent launch = new Intent(Intent.ACTION_MAIN);
                launch.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK starts the home activity in its own task, apart from this stub, which
                // is finished right after.
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
                shouldFinish = true;
                break;
            default:
            // Another launcher is the default; ask the user to clear it.
                showClearDefaultsDialog(home);
                break;
        }
        return shouldFinish;
    }
}
