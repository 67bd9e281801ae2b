// Stand-in for the help-desk service's screens (not rebuilt here): a plain screen naming the command
// it was opened for.
package standin.helpdesk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HelpDeskActivity extends Activity {

    public static final String EXTRA_COMMAND = "command";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Help desk: " + getIntent().getStringExtra(EXTRA_COMMAND));
        setContentView(text);
    }
}
