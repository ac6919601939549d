/*
 * Checks that starting the application under Robolectric leaves ImageLoader initialised and
 * NEW_VERSION_CODE stored as true in the default preferences.
 */
package mr.MarchasBtt;

import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class MarchasBttApplicationTest extends AppTestBase {

    @Test
    public void startSetsUpTheImageLoaderAndFlagsTheNewVersion() {
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(MarchasBttApplication.NEW_VERSION_CODE, false));
    }
}
