/*
 * Exercises the file-manager dialogs against a small tree under Robolectric's external storage
 * directory: docs holds a.txt (100 bytes) and deep/b.bin (2048 bytes), music is empty, and top.txt
 * is 10 bytes. The detail, chooser, paste, duplicate-name and result dialogs are shown, driven
 * through their views and read back through rows, which flattens a list into the text of each row.
 * Background work is awaited with waitFor. Posted and delayed main-thread work, such as
 * FileDeletingDialog's timed status changes, runs by idling the looper. The deleting tests also
 * write preference values through remote and serve an offer to AtheneOfferStore so that
 * FileDelAdManager has an ad to show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Waits.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ameliorate.fm.R;
import com.belvoto.transfer.TheApplication;
import com.belvoto.transfer.widget.EmptyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDialogsTest {
    private Activity activity;
    private File root;

    @Before
    public void setUp() throws IOException {
        // Runs before every test, so each test starts from the same tree and sizes.
        activity = Robolectric.setupActivity(Activity.class);
        root = Environment.getExternalStorageDirectory();
        new File(root, "docs/deep").mkdirs();
        new File(root, "music").mkdirs();
        write(new File(root, "docs/a.txt"), 100);
        write(new File(root, "docs/deep/b.bin"), 2048);
        write(new File(root, "top.txt"), 10);
    }

    /**
     * Writes size zero bytes; only the length matters, and these lengths are what the size rows
     * add up.
     */
    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }


    /**
     * Builds each row with getView and no recycled view. A row with a tvItemContent child
     * contributes that text; otherwise the row must itself be a TextView or the cast fails.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView content = row.findViewById(R.id.tvItemContent);
            rows.add((content != null ? content : (TextView) row).getText().toString());
        }
        return rows;
    }

    /**
     * Passes null as the first constructor argument and an absolute path under root.
     */
    private FileItem item(String path) {
        return new LocalFileItem(null, new File(root, path).getPath());
    }

    @Test
    public void detailsOfOneFolderAndOfSeveralItems() throws Exception {
        assertTrue(TheApplication.screenWidth > 0);
        FileDetailsDialog dialog = new FileDetailsDialog(activity, Collections.singletonList(item("docs")), false);
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv);
        assertEquals(activity.getString(R.string.dialog_filemanager_details_title_folder),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        waitFor(() -> rows(list).get(4).startsWith("1 "));
        List<String> rows = rows(list);
        assertEquals("docs", rows.get(0));
        assertEquals(root.getPath(), rows.get(1));
        assertEquals("2.10 KB", rows.get(3));
        assertEquals("1 folders, 2 files", rows.get(4));

        // docs plus top.txt gives 2148 + 10 = 2158 bytes, shown as 2.11 KB (≈ 2.107). The folders
        // are docs and deep, and the files are a.txt, b.bin and top.txt. For several items the
        // list holds only location, size and counts.
        FileDetailsDialog several = new FileDetailsDialog(activity, Arrays.asList(item("docs"), item("top.txt")), true);
        several.show();
        assertEquals(activity.getString(R.string.dialog_filemanager_details_title_multiple_selection),
                ((TextView) several.findViewById(R.id.tvTitle)).getText().toString());
        ListView severalList = several.findViewById(R.id.lv);
        waitFor(() -> rows(severalList).get(2).startsWith("2 "));
        assertEquals(Arrays.asList(root.getPath(), "2.11 KB", "2 folders, 3 files"), rows(severalList));
    }

    @Test
    public void detailsOfOneFileAndOfNothing() throws Exception {
        FileDetailsDialog dialog = new FileDetailsDialog(activity, Collections.singletonList(item("top.txt")), false);
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv);
        // Ten bytes stay as 10 B with no KB conversion; a single file counts as 0 folders, 1
        // files.
        waitFor(() -> rows(list).get(3).equals("10 B"));
        assertEquals("0 folders, 1 files", rows(list).get(4));

        // An empty selection leaves the dialog closed once posted work has run after show.
        FileDetailsDialog empty = new FileDetailsDialog(activity, new ArrayList<>(), false);
        empty.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(empty.isShowing());
    }

    @Test
    public void chooserListsFoldersGoesUpAndIntoAndHandsBackTheFolder() throws Exception {
        List<FileItem> chosen = new ArrayList<>();
        DirectoryChooserDialog dialog = new DirectoryChooserDialog(activity, chosen::add);
        dialog.show();
        EmptyListView list = dialog.findViewById(R.id.filelist);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("docs", "music"), rows(list));
        assertEquals(1, list.emptyType);
        list.performItemClick(null, 0, 0);
        waitFor(() -> rows(list).equals(Collections.singletonList("deep")));
        assertEquals(new File(root, "docs").getPath(), ((TextView) dialog.findViewById(R.id.tvPath)).getText().toString());
        dialog.findViewById(R.id.ivUp).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        dialog.findViewById(R.id.ivUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(root.getPath(), ((TextView) dialog.findViewById(R.id.tvPath)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(root.getPath(), chosen.get(0).getPath());
    }

    @Test
    public void chooserWithSeveralRootsShowsThemAndWaitsForAChoice() throws Exception {
        StorageManager storage = activity.getSystemService(StorageManager.class);
        for (String name : new String[] {"sdcard1", "sdcard2"}) {
            File dir = new File(root, name);
            dir.mkdirs();
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(name, dir, name,
                    UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        }
        List<FileItem> chosen = new ArrayList<>();
        DirectoryChooserDialog dialog = new DirectoryChooserDialog(activity, chosen::add);
        dialog.show();
        EmptyListView list = dialog.findViewById(R.id.filelist);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rows(list).containsAll(Arrays.asList("sdcard1", "sdcard2")));
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(chosen.isEmpty());
    }

    @Test
    public void pasteShowsProgressAndReportsCancellation() throws Exception {
        // postProgress hands its update to the main looper, so the text is read after idling. The
        // expected values are 3/5 after postProgress(2, docs) and 5/5 after postProgress(0,
        // top.txt), and the icon switches between folder and file to match the item.
        int[] cancelled = new int[1];
        FilePasteDialog dialog = new FilePasteDialog(activity, 5, () -> cancelled[0]++);
        dialog.show();
        dialog.postProgress(2, item("docs"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/5", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
        assertEquals("docs", ((TextView) dialog.findViewById(R.id.tvItemContent)).getText().toString());
        ImageView icon = dialog.findViewById(R.id.ivItemIcon);
        assertEquals(cn.tranpus.R.drawable.icon_item_folder, shadowOf(icon.getDrawable()).getCreatedFromResId());
        dialog.postProgress(0, item("top.txt"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/5", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
        assertEquals(R.drawable.icon_item_file, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The cancel button, a back press and a touch outside the window each count one
        // cancellation. OK closes without calling the callback. The dialog is shown again before
        // each step because each of these closes it.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals(1, cancelled[0]);
        dialog.show();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cancelled[0]);
        dialog.show();
        View decor = dialog.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, -50, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, -50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, cancelled[0]);
        dialog.show();
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(3, cancelled[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void duplicateNameAllowsOkOnlyForANewFreeName() {
        List<String> heard = new ArrayList<>();
        DuplicateFileDialog.DuplicateFileCallback callback = new DuplicateFileDialog.DuplicateFileCallback() {
            public void onCancel() { heard.add("cancel"); }
            public void onConfirm(FileItem f, String name) { heard.add("confirm " + name); }
            public void onOverwrite(FileItem f, String name) { heard.add("overwrite " + name); }
        };
        ArrayList<FileItem> children = new ArrayList<>(Arrays.asList(item("top.txt"), item("docs")));
        DuplicateFileDialog dialog = new DuplicateFileDialog(activity, item("docs/a.txt"), children, callback);
        dialog.show();
        EditText edit = dialog.findViewById(android.R.id.edit);
        View ok = dialog.findViewById(R.id.btnOK);
        assertEquals("a.txt", edit.getText().toString());
        assertFalse(ok.isEnabled());
        String[][] cases = {{"top.txt", "false"}, {"  ", "false"}, {"a.txt ", "false"}, {"docs", "true"}, {"b.txt", "true"}};
        for (String[] c : cases) {
            edit.setText(c[0]);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), ok.isEnabled());
        }
        ok.performClick();
        dialog.show();
        dialog.findViewById(R.id.btnOverwrite).performClick();
        dialog.show();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals(Arrays.asList("confirm b.txt", "overwrite b.txt", "cancel"), heard);
    }

    @Test
    public void operationResultListsItemsUnderTitleAndMessage() {
        OperationResultDialog dialog = new OperationResultDialog(activity,
                new ArrayList<>(Arrays.asList(item("top.txt"), item("music"))));
        dialog.setTitle(R.string.filemanager_deletion_failed);
        dialog.contentRes = R.string.filemanager_delete;
        dialog.show();
        assertEquals("Deletion failed", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(Arrays.asList("top.txt", "music"), rows(dialog.findViewById(R.id.lv)));
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void operationResultKeepsOkVisibleUnderALongList() {
        ArrayList<FileItem> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            items.add(item("top.txt"));
        }
        OperationResultDialog dialog = new OperationResultDialog(activity, items);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.btnOK).getHeight() > 0);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The deleting dialog's config keeps the first application context it was given. */
    private void remote(String key, String value) {
        // The values are stored as strings in AbTester.PREFS, and the tests set them before
        // building FileDeletingDialog.
        PrefsHelper.putString(FileDelAdConfig.getInstance(activity).context, AbTester.PREFS, key, value);
    }

    @Test
    public void deletingShowsResultAfterDeleteAndDelayWithTheAd() throws Exception {
        remote("bc1sEq", "3");
        remote("baNEllm", "0");
        AtheneOffer offer = new AtheneOffer();
        offer.id = "o1";
        AtheneCreative creative = new AtheneCreative();
        creative.title = "Cleaner";
        creative.callToAction = "Get";
        offer.creatives = Collections.singletonList(creative);
        AtheneOfferStore store = AtheneOfferStore.getInstance(activity);
        store.ensureService();
        store.service.serve("file_del", Collections.singletonList(offer));
        FileDelAdManager manager = FileDelAdManager.getInstance(activity);
        // The manager gets its ad in the background, so the test waits for hasAd before building
        // the dialog; otherwise showAd would have no ad to bind.
        waitFor(manager::hasAd);

        FileDeletingDialog dialog = new FileDeletingDialog(activity);
        dialog.show();
        TextView status = dialog.findViewById(R.id.tv_file_del_status);
        assertEquals("Delete in progress…", status.getText().toString());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        idleFor(3100);
        assertEquals("Delete in progress…", status.getText().toString());
        dialog.deleteFinished = true;
        dialog.deleteSucceeded = true;
        dialog.showAd();
        assertEquals("Deletion complete", status.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_file_del_ad).getVisibility());
        assertEquals("Cleaner", ((TextView) dialog.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Get", ((TextView) dialog.findViewById(R.id.btn_act)).getText().toString());
        List<String> clicks = new ArrayList<>();
        manager.nativeAd.ad.interactionListener = new BaseNativeAd.InteractionListener() {
            public void onImpressed(BaseNativeAd ad) { }
            public void onClicked(BaseNativeAd ad) { clicks.add(ad.title); }
        };
        shadowOf(Looper.getMainLooper()).idle();
        View button = dialog.findViewById(R.id.btn_act);
        View box = dialog.findViewById(R.id.ll_file_del_ad);
        // getLeft and getTop are relative to the button's parent, so the touch lands on the button
        // when the box is that parent. The touch must reach the ad's listener exactly once,
        // carrying the ad title.
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Cleaner"), clicks);
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deletingWaitsForTheDelayAndReadsRemoteSwitches() {
        remote("bc1sEq", "1");
        remote("baNEllm", "1");
        remote("ufK3jH", "2");
        FileDeletingDialog dialog = new FileDeletingDialog(activity);
        dialog.deleteFinished = true;
        dialog.show();
        dialog.showAd();
        TextView status = dialog.findViewById(R.id.tv_file_del_status);
        assertEquals("Delete in progress…", status.getText().toString());
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        assertFalse(shadowOf(dialog).isCancelable());
        idleFor(1100);
        assertEquals("Deletion failed", status.getText().toString());
        assertNotNull(dialog.findViewById(R.id.iv_close));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
    }
}
