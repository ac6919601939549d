/*
 * Plays Android's part for the app under Robolectric, which records startService() and
 * startActivity() without running them: it runs each recorded IntentService, builds each recorded
 * activity of the app, runs AsyncTasks and the main looper with its clock until nothing is left.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private Host() {
    }

    /** The manifest's MAIN/LAUNCHER activity. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        return main.setClassName(app, info.activityInfo.name);
    }

    /** Starts the activity the intent names and runs the app; gives the activity on top at the end. */
    public static Activity start(Intent intent) {
        return run(build(intent));
    }

    /** Runs what the app asked for until nothing is left; gives the activity on top at the end. */
    public static Activity run(Activity top) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int step = 0; step < 200; step++) {
            main.idle();
            Intent service = shadowOf(app).getNextStartedService();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (service != null) {
                runService(service);
            } else if (next != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    top = build(next);
                }
            } else if (!main.getNextScheduledTaskTime().isZero()) {
                main.runToNextTask();
            } else {
                break;
            }
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) {
        try {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
