/*
 * Checks that the launcher intent resolves first to SplashActivity, and that the activity, once
 * set up, binds its version label with the expected text.
 */
package com.norrebex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.norrebex.music.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherEntryStartsSplashWithItsViewsBound() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Restricting the query to the app's own package leaves only its launcher entries, and the
        // first one must be the splash activity.
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(SplashActivity.class.getName(), entries.get(0).activityInfo.name);

        // setup runs create, start, resume and visible, so the views are bound before they are
        // looked up.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        TextView version = activity.findViewById(R.id.tv_version);
        assertNotNull(version);
        assertEquals("體驗版 v1.0.2", version.getText().toString());
    }
}
