package app.main;

import android.os.Bundle;
import android.view.View;

/**
 * How single, double and long presses work, and how to grant the long-press permission.
 */
public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button acts like the system back key, which closes this screen.
                onBackPressed();
            }
        });
    }
}
