/*
 * The start command (README): starts the server stand-in, points the proxy settings at it and
 * launches the app's MAIN/LAUNCHER activity in its host, Robolectric, then prints what the screen
 * it lands on shows. It is the start, not a test: `mvn -B test` does not run it.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mr.MarchasBtt.R;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerStandIn server = ServerStandIn.start(new File("stubs/data"));
        server.useAsProxy();
        Activity screen = Host.start(Host.launcherIntent());
        System.out.println("== " + screen.getTitle() + ": " + screen.getClass().getSimpleName());
        ListView list = screen.findViewById(R.id.marchas_list);
        if (list != null) {
            ListAdapter rows = list.getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                View row = rows.getView(i, null, list);
                System.out.println(text(row, R.id.marchas_row_nombre) + " | " + text(row, R.id.marchas_row_fecha)
                        + " | " + text(row, R.id.marchas_row_poblacion));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            System.out.println("Dialog shown: " + ((MaterialDialog) dialog).getTitleView().getText());
        }
        server.stop();
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
