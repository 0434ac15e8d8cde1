package app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Buys the unlock from the store. Bought: RESULT_OK with "pgg" false, which the settings screens
 * read as unlocked. Not bought: RESULT_CANCELED.
 */
public class BaseActivity2 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result must be set before finish for the caller to receive it. This screen shows no
        // layout.
        if (StoreClient.purchase(this)) {
            setResult(RESULT_OK, new Intent().putExtra("pgg", false));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
