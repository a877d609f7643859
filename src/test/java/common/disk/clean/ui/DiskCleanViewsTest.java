/*
 * Exercises the disk-clean views inside a plain activity. It covers the result header's full
 * animation sequence, its size formatting and countdown step, the percentage graph and the result
 * card. Animations run on the paused main looper clock, so idle advances that clock by the given
 * milliseconds and runs every frame and callback that falls due. The graph test renders natively
 * so it can count pixels of the arc colour.
 */
package common.disk.clean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ameliorate.fm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ScreenUtils;
import unnamed.UnitSizeSpan;

@RunWith(RobolectricTestRunner.class)
public class DiskCleanViewsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The header is the single item of a 480 by 1200 RecyclerView at 1000 pixels tall, so its
     * layout params are RecyclerView.LayoutParams, which the shrink assertions cast to.
     */
    private DiskAnalyseResultHeaderView headerInRecyclerView() {
        final DiskAnalyseResultHeaderView header = new DiskAnalyseResultHeaderView(activity, null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                // With one item this runs once, so the same header instance is given to only one
                // holder.
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
                return new RecyclerView.ViewHolder(header) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 1200));
        // Lets the RecyclerView lay out and attach the header before the test drives it.
        idle(100);
        return header;
    }

    @Test
    public void headerAnimatesColourCountdownRingFlipAndShrink() {
        DiskAnalyseResultHeaderView header = headerInRecyclerView();
        final List<Integer> colours = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        header.setCallBack(new DiskAnalyseResultHeaderView.Callback() {
            public void onCleanStart() { events.add("start"); }
            public void onColorChanged(int color) { colours.add(color); }
            public void onCleanFinished() { events.add("finished"); }
        });
        // A total of 4096 bytes gives the countdown something to count from, and a parent height
        // of 1200 matches the list's height.
        header.totalSize = 4096;
        header.setParentViewHeight(1200);
        RecyclerView.LayoutParams viewParams = (RecyclerView.LayoutParams) header.getLayoutParams();
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) header.progressLayout.getLayoutParams();

        // After 6000 ms the whole sequence must be done. The callback has seen start and finished
        // once each, passed through the orange and blue colours, and ended on the released-card
        // colour. The header shows the finished view with progress at 100 and the title at 0 B,
        // then hides both. It has also shrunk to 144 dp, with a 64 dp icon 24 dp from the top.
        header.startPrimaryAnimation();
        idle(6000);
        assertEquals(Arrays.asList("start", "finished"), events);
        assertEquals(activity.getString(R.string.disk_clean_up_title), header.displayStateView.getText().toString());
        assertEquals("0 B", header.titleView.getText().toString());
        assertEquals(100, header.progressBar.progress);
        assertTrue(colours.containsAll(Arrays.asList(activity.getResources().getColor(R.color.color_ff980a),
                activity.getResources().getColor(R.color.color_219ac0))));
        assertEquals(activity.getResources().getColor(R.color.disk_clean_released_space_card_bg), colours.get(colours.size() - 1).intValue());
        assertEquals(View.VISIBLE, header.cleanOverView.getVisibility());
        assertEquals(View.GONE, header.progressBar.getVisibility());
        assertEquals(View.GONE, header.titleView.getVisibility());
        assertEquals(ScreenUtils.dpToPx(activity, 144), viewParams.height);
        assertEquals(ScreenUtils.dpToPx(activity, 64), iconParams.width);
        assertEquals(ScreenUtils.dpToPx(activity, 24), iconParams.topMargin);
    }

    @Test
    public void displaySizeShowsUnitSmaller() {
        DiskAnalyseResultHeaderView header = new DiskAnalyseResultHeaderView(activity, null);
        // 1536 bytes is 1.5 KB and prints with two decimals as 1.50 KB. The one unit span starts
        // at index 4, covering KB after the number and the space, at a size factor below 1.
        header.setDisplayDiskCleanSize(1536);
        Spanned text = (Spanned) header.titleView.getText();
        assertEquals("1.50 KB", text.toString());
        UnitSizeSpan[] spans = text.getSpans(0, text.length(), UnitSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals(4, text.getSpanStart(spans[0]));
        assertTrue(spans[0].getSizeChange() < 1f);
    }

    @Test
    public void countDownIsLinearInLongs() {
        DiskAnalyseResultHeaderView header = new DiskAnalyseResultHeaderView(activity, null);
        header.totalSize = 1000;
        // An animator fixed at 25 reports 25 at play time 0. With a total of 1000 the title reads
        // 750 B, so 25 is the percent already counted down and the remaining 75% is shown. The
        // same step on 8 GiB gives 6.00 GB, which needs long arithmetic because 8 × 1024³ exceeds
        // Integer.MAX_VALUE.
        ValueAnimator animator = ValueAnimator.ofInt(25, 25);
        animator.setCurrentPlayTime(0);
        new DiskAnalyseResultHeaderView.CleanCountdownListener(header).onAnimationUpdate(animator);
        assertEquals("750 B", header.titleView.getText().toString());
        header.totalSize = 8L * 1024 * 1024 * 1024;
        new DiskAnalyseResultHeaderView.CleanCountdownListener(header).onAnimationUpdate(animator);
        assertEquals("6.00 GB", header.titleView.getText().toString());
    }

    private static int countColour(View view, int colour) {
        // Draws the view into a fresh bitmap and counts pixels exactly equal to the colour;
        // blended edge pixels are not counted.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) count++;
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deviceInfoGraphShowsTruncatedPercentAndAnimatesArc() throws Exception {
        // The 30px and 10px attributes must become the private paint's text size and stroke width.
        DeviceInfoGraph graph = new DeviceInfoGraph(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.graphTextSize, "30px")
                .addAttribute(R.attr.graphThickness, "10px").build());
        Field field = DeviceInfoGraph.class.getDeclaredField("paint");
        field.setAccessible(true);
        Paint paint = (Paint) field.get(graph);
        assertEquals(30f, paint.getTextSize(), 0f);
        assertEquals(10f, paint.getStrokeWidth(), 0f);

        graph.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        graph.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 200, 200);
        int orange = Color.parseColor("#f46535");
        // 0.4275 shows as 42%, truncated rather than rounded, and sets sweepAngle to 154 at once
        // (0.4275 × 360 = 153.9). The drawn arc starts with no orange and has over 100 orange
        // pixels after 1100 ms of animation.
        graph.setSize(0.4275);
        assertEquals("42%", graph.getText().toString());
        assertEquals(154, graph.sweepAngle);
        assertEquals(0, countColour(graph, orange));
        idle(1100);
        assertTrue(countColour(graph, orange) > 100);

        // 0.001 truncates to 0% yet gives a sweep of 6 degrees rather than 0.36 × 1.
        graph.setSize(0.001);
        assertEquals("0%", graph.getText().toString());
        assertEquals(6, graph.sweepAngle);
    }

    @Test
    public void resultCardFillsFromAttributesAndSwitchesToFinished() {
        DiskCleanResultCard card = new DiskCleanResultCard(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cardTitle, "Junk files")
                .addAttribute(R.attr.cardIcon, "@drawable/bg_clean_over")
                .addAttribute(R.attr.cardDescription, "Found a lot")
                .addAttribute(R.attr.cardButtonText, "Clean").build());
        TextView desc = card.findViewById(R.id.tvItemContent);
        assertEquals("Junk files", ((TextView) card.findViewById(R.id.primaryTitle)).getText().toString());
        assertEquals("Found a lot", desc.getText().toString());
        assertEquals("Clean", ((TextView) card.findViewById(R.id.btn)).getText().toString());
        assertEquals(R.drawable.bg_clean_over, shadowOf(((android.widget.ImageView) card.findViewById(R.id.vIcon)).getDrawable()).getCreatedFromResId());

        // A negative size leaves the description unchanged. Zero switches the card to finished:
        // the text ends with released, the button row is gone, and the finish icon and
        // released-card background are shown.
        card.setReleasedSize(-1);
        assertEquals("Found a lot", desc.getText().toString());
        card.setReleasedSize(0);
        assertTrue(desc.getText().toString().endsWith("released"));
        assertEquals(View.GONE, card.findViewById(R.id.vButtonLayout).getVisibility());
        assertEquals(R.drawable.icon_finish, shadowOf(((android.widget.ImageView) card.findViewById(R.id.vIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.disk_clean_released_space_card_bg),
                ((ColorDrawable) card.findViewById(R.id.card_content).getBackground()).getColor());
    }
}
