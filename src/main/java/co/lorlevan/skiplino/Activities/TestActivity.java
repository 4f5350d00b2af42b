/*
 * Declares an activity adding nothing beyond BaseActivity's own creation handling.
 */
package co.lorlevan.skiplino.Activities;

import android.os.Bundle;

public final class TestActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
