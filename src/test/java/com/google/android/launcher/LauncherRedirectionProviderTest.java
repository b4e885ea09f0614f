/*
 * Robolectric tests checking that the content provider at the oldhome settings authority forwards
 * calls to the launcher2 settings provider. The checks cover two things: onCreate reports whether
 * that provider is registered, and getType, insert, query, update and delete on the favorites URI
 * reach its table. Each test registers the settings provider itself, so the target exists only
 * where a test sets it up.
 */
package com.google.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher2.LauncherSettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherRedirectionProviderTest {

    /**
     * The settings provider uses this URI's first path segment, "favorites", as both its table
     * name and the MIME subtype.
     */
    private static final Uri FAVORITES =
            Uri.parse("content://com.google.android.launcher.oldhome.settings/favorites");

    @Test
    public void onCreateReportsWhetherSettingsProviderIsThere() {
        LauncherRedirectionProvider provider = new LauncherRedirectionProvider();
        // attachInfo gives the provider the application context without registering it, so
        // onCreate can be called by hand. Calling it before and after registration shows that the
        // result follows the settings provider's presence at each call.
        provider.attachInfo(RuntimeEnvironment.getApplication(), null);
        assertFalse(provider.onCreate());
        Robolectric.setupContentProvider(LauncherSettingsProvider.class,
                "com.android.launcher2.settings");
        assertTrue(provider.onCreate());
    }

    @Test
    public void callsReachSettingsProviderThroughRedirection() {
        Robolectric.setupContentProvider(LauncherSettingsProvider.class,
                "com.android.launcher2.settings");
        ContentResolver resolver =
                RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("vnd.android.cursor.dir/favorites", resolver.getType(FAVORITES));
        for (String title : new String[] {"Mail", "Maps"}) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            // The returned URI carries the settings provider's authority, so the row was written
            // through to it.
            assertEquals("com.android.launcher2.settings",
                    resolver.insert(FAVORITES, values).getAuthority());
        }
        // Sorting by title puts "Mail" before "Maps", so the last of the two rows must be "Maps".
        try (Cursor c = resolver.query(FAVORITES, new String[] {"title"}, null, null, "title")) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("Maps", c.getString(0));
        }
        ContentValues values = new ContentValues();
        values.put("intent", "#Intent;end");
        // The update and the delete each match exactly one of the two inserted rows, and the query
        // that follows confirms the deleted row is gone.
        assertEquals(1, resolver.update(FAVORITES, values, "title = ?", new String[] {"Mail"}));
        assertEquals(1, resolver.delete(FAVORITES, "title = ?", new String[] {"Maps"}));
        try (Cursor c = resolver.query(FAVORITES, null, "title = ?", new String[] {"Maps"}, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
