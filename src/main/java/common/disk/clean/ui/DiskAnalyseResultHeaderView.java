package common.disk.clean.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ameliorate.fm.R;
import com.belvoto.transfer.widget.CircleProgressBar;

import unnamed.FileSizeFormatter;
import unnamed.ScreenUtils;
import unnamed.UnitSizeSpan;

/**
 * Header of the analysis result. The animator sets are created by the listener classes and kept
 * here so they can be checked and stopped.
 */
public class DiskAnalyseResultHeaderView extends LinearLayout {
    View cleanOverView;
    TextView titleView;
    public TextView displayStateView;
    public CircleProgressBar progressBar;
    public Callback callback;
    public View progressLayout;
    public AnimatorSet primaryAnimatorSet;
    public AnimatorSet secondaryAnimatorSet;
    AnimatorSet cleanAnimatorSet;
    AnimatorSet iconAnimatorSet;

    public int parentViewHeight;
    /**
     * The amount that counts down to zero during the clean animation.
     */
    public long totalSize;

    public DiskAnalyseResultHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.disk_analyse_result_header_view, this);
        cleanOverView = findViewById(R.id.rl_clean_over);
        titleView = (TextView) findViewById(R.id.iv_title);
        displayStateView = (TextView) findViewById(R.id.rl_display_state);
        progressBar = (CircleProgressBar) findViewById(R.id.rl_progress);
        progressLayout = findViewById(R.id.rl_progress_layout);

        Drawable drawable = cleanOverView.getBackground();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setStroke(
                    ScreenUtils.dpToPx(context, 3),
                    context.getResources().getColor(R.color.color_49ffffff)); // 白色，占总数的 29%
        }
    }

    public void setDisplayDiskCleanSize(long size) {
        String sizeStr = FileSizeFormatter.format(size);
        SpannableString spannableString = new SpannableString(sizeStr);
        // Everything from the first space to the end, the unit part, gets UnitSizeSpan. The
        // formatted text needs a space for this.
        int index = sizeStr.indexOf(" ");
        spannableString.setSpan(new UnitSizeSpan(), index, sizeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners are removed before end() because end() fires onAnimationEnd, which would start
        // the next stage on a detached view.
        if (secondaryAnimatorSet != null) {
            secondaryAnimatorSet.removeAllListeners();
            secondaryAnimatorSet.end();
            secondaryAnimatorSet = null;
        }

        if (primaryAnimatorSet != null) {
            primaryAnimatorSet.removeAllListeners();
            primaryAnimatorSet.end();
            primaryAnimatorSet = null;
        }
    }

    public void setParentViewHeight(int parentViewHeight) {
        this.parentViewHeight = parentViewHeight;
    }

    /**
     * Called on the UI thread from animation callbacks. It may be unset, and callers check it for
     * null.
     */
    public interface Callback {
        void onCleanStart();

        void onColorChanged(int color);

        void onCleanFinished();
    }

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }
}
