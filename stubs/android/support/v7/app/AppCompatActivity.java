// Stand-in for the support library's AppCompatActivity, which no registry here serves. The app
// calls only android.app.Activity's own members on it.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the support class, adds nothing to Activity.
 */
public class AppCompatActivity extends Activity {
}
