// Placeholder (issue 4) so the pick-up tab's build compiles; issue 3 writes the real screen.
package com.calvedor.sender.activity;

import android.app.Activity;

public class ScanTagnoActivity extends Activity {
}
