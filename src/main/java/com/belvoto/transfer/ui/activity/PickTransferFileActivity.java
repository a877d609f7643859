/*
 * Both static starters build the same explicit intent; the web-share one only adds a true boolean
 * extra. The screen itself just shows the title-only layout.
 */
package com.belvoto.transfer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ameliorate.fm.R;

/**
 * Picks the files to send, for a transfer or (with "web_share") for sharing to a computer. Its
 * title bar, with the screen's title and back.
 */
public class PickTransferFileActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(intent(context));
    }

    public static void startWebShare(Context context) {
        context.startActivity(intent(context).putExtra("web_share", true));
    }

    private static Intent intent(Context context) {
        Intent intent = new Intent(context, PickTransferFileActivity.class);
        // Starting an activity from a context that isn't an Activity, such as the application or a
        // service, requires the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_title_only);
    }
}
