/*
 * A base activity for this package's screens, built on AppCompatActivity. On create it asks the
 * AppBase application object to force the overflow menu. On pause it stamps lastPromptTime, and on
 * start it registers itself as the app's mainActivity. These two steps work together: a
 * MainActivity subclass that starts again within two seconds of a pause, while the app's
 * initialized flag is set, clears that flag and calls isProVersion once.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Returns this activity, for use inside anonymous classes where this refers to the inner
     * object instead.
     */
    public BaseActivity self()
    {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((AppBase)getApplication()).forceOverflowMenu(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ((AppBase) getApplication()).lastPromptTime = System.currentTimeMillis();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        AppBase app = (AppBase) getApplication();
        app.mainActivity = this;
        String sname = getClass().getName();
        // The match is on a class-name substring, so any subclass whose name contains MainActivity
        // qualifies. Example: paused at 1000 ms and started at 2500 ms gives 1500 < 2000, so the
        // branch runs.
        if (sname.contains("MainActivity") && System.currentTimeMillis() - app.lastPromptTime < 2000 && app.initialized)
        {
            // The flag is cleared before the call, so a second quick restart does not repeat
            // isProVersion.
            app.initialized = false;
            app.isProVersion();
        }
    }

    /**
     * A null argument falls back to the currently focused view. If nothing has focus, the
     * resulting exception is swallowed by the catch and the call does nothing.
     */
    public void hideKeyboard(EditText editText)
    {
        try
        {
            if (editText != null)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } else
            {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e)
        {

        }
    }
}
