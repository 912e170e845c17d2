package base;

import android.app.Activity;

// The scanner's activity base
public class BaseActivity extends Activity {
}
