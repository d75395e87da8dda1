// Stand-in for the support library's AppCompatActivity, which no registry here serves: a plain
// Activity, since the app calls nothing beyond Activity's own members.
package android.support.v7.app;

import android.app.Activity;

/**
 * This is a plain Activity here, while the support library's class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
