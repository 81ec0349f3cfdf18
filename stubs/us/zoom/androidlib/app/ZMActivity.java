/*
 * Stand-in for the base activity of the maker's Android library, which can't be had: it only
 * tracks whether the activity is active, that is between onResume and onPause.
 */
package us.zoom.androidlib.app;

import android.app.Activity;

public class ZMActivity extends Activity {
    private boolean mActive = false;

    public boolean isActive() {
        return mActive;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }

    @Override
    protected void onPause() {
        mActive = false;
        super.onPause();
    }
}
