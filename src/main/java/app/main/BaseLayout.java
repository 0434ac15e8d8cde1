/*
 * Starts a mail app with the feedback subject filled in, then closes whether or not one was found.
 */
package app.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the user's mail app with a feedback message, then closes.
 */
public class BaseLayout extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        try {
            // A bare mailto: matches only mail apps; if none exists, the thrown error is ignored.
            startActivity(intent);
        } catch (Exception ignored) {
        }
        finish();
    }
}
