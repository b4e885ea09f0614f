/*
 * Forwards every content-provider call to the launcher2 settings provider. It rewrites the
 * oldhome.settings authority in each incoming URI and then delegates through the context's
 * ContentResolver. onCreate stores that resolver and returns whether the target provider can be
 * acquired. All delegating methods use the shared resolver field, so onCreate must run before any
 * of them.
 */
package com.google.android.launcher;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class LauncherRedirectionProvider extends ContentProvider {

    /**
     * Used only in onCreate, to probe whether the target provider is installed; the forwarded URIs
     * come from processUri, not from this constant.
     */
    private static final Uri OLD_CONTENT_URI =
        Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");

    private ContentResolver mContentResolver;

    @Override
    public boolean onCreate() {
        mContentResolver = getContext().getContentResolver();
        ContentProviderClient client =
            mContentResolver.acquireContentProviderClient(OLD_CONTENT_URI);

        // Check if the old content provider exists or not.
        boolean exists = false;
        Log.d("Launcher.LauncherRedirector", "Old content URI: " + OLD_CONTENT_URI);
        if (client != null) {
            Log.d("Launcher.LauncherRedirector", "Old content provider resolved");
            exists = true;
            // The client is only needed to test presence, so it is released at once rather than
            // held for the provider's lifetime.
            client.release();
        } else {
            Log.d("Launcher.LauncherRedirector", "Old content provider not resolved");
        }
        // Returning false tells the system the provider failed to load when the target provider is
        // absent.
        return exists;
    }

    private Uri processUri(Uri uri) {
        return Uri.parse(
                uri.toString().replace("com.google.android.launcher.oldhome.settings",
                                       "com.android.launcher2.settings"));
    }

    @Override
    public String getType(Uri uri) {
        return mContentResolver.getType(processUri(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return mContentResolver.insert(processUri(uri), values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The target's cursor is returned directly, so its results, nulls and exceptions reach the
        // caller unaltered.
        return mContentResolver.query(processUri(uri), projection, selection, selectionArgs,
                sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mContentResolver.delete(processUri(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mContentResolver.update(processUri(uri), values, selection, selectionArgs);
    }
}
