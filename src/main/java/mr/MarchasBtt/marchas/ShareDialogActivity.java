/*
 * Wraps the SHARE_DIALOG_MESSAGE extra in an ACTION_SEND text/plain intent and opens the system
 * chooser titled with share_with. It then finishes at once, leaving no screen of its own; a
 * missing extra sends null text.
 */
package mr.MarchasBtt.marchas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import mr.MarchasBtt.R;

/**
 * Offers the text in SHARE_DIALOG_MESSAGE to the system's share targets, then finishes.
 */
public class ShareDialogActivity extends AppCompatActivity {

    public static final String SHARE_DIALOG_MESSAGE = "share_dialog_message";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(SHARE_DIALOG_MESSAGE));
        startActivity(Intent.createChooser(send, getString(R.string.share_with)));
        finish();
    }
}
