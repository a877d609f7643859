/*
 * Base screen that stores itself as the context in onCreate. It keeps a foreground flag that is
 * true from onResume until onPause. Subclasses override onClick and onViewsCreated, which are both
 * empty here.
 */
package com.belvoto.transfer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The app's screens: the activity as context, whether it is in the foreground, and one click
 * handler for subclasses.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    protected Context context;
    protected boolean isForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set here, so it is ready for any subclass whose onCreate calls super first.
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * Called once the subclass has set its content view and found its views.
     */
    protected void onViewsCreated() {
    }

    @Override
    public void onClick(View view) {
    }
}
