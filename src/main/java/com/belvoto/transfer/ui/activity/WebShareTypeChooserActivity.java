/*
 * Calls the base onCreate first, then inflates act_title_only as the whole content; the screen
 * keeps no state of its own.
 */
package com.belvoto.transfer.ui.activity;

import android.os.Bundle;

import com.ameliorate.fm.R;

/**
 * Its title bar, with the screen's title and back.
 */
public class WebShareTypeChooserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_title_only);
    }
}
