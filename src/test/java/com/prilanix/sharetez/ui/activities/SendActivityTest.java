/*
 * Robolectric tests for the send screen. Its pager holds five tabs, files at 0, videos 1, apps 2,
 * photos 3 and music 4, and all of them feed one shared selection in the media repository. Helpers
 * open the activity, switch tabs, and read rows by position or by label; labels runs the looper
 * first so the adapters are current. The tests cover folder browsing with breadcrumbs and back,
 * selecting files and whole folders, the video and photo folder popups, the apps grid, search
 * across tabs, the selected sheet, and sharing through a chooser. Each test lists only entries it
 * creates through TestSupport, the test media provider or the shadow package manager.
 */
package com.prilanix.sharetez.ui.activities;

import static com.prilanix.sharetez.TestSupport.file;
import static com.prilanix.sharetez.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.prilanix.sharetez.MediaStoreProvider;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.TestSupport;
import com.prilanix.sharetez.fragments.PopUpFragment;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {
    /**
     * The activity under test, set by open() or taken from a controller after recreation; every
     * helper reads views from it.
     */
    SendActivity send;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private void open() {
        // setup drives the activity to resumed, so its views exist once this returns.
        send = Robolectric.buildActivity(SendActivity.class).setup().get();
    }

    /**
     * Sets the page and then runs pending looper work so the newly shown fragment has laid out its
     * list.
     */
    private void tab(int position) {
        ((ViewPager) send.findViewById(R.id.send_viewPager)).setCurrentItem(position);
        idle();
    }

    private static RecyclerView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws for a position out of range or off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The row's name: a folder's tv_folder, a file's tv_name.
     */
    private static String label(View row) {
        // findViewById returns null when a row layout has no tv_folder, which is how folder rows
        // and file rows are told apart.
        TextView folder = row.findViewById(R.id.tv_folder);
        return (folder != null ? folder : (TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    private static View row(RecyclerView list, String name) {
        // An unknown name gives index -1, which then fails inside row.
        return row(list, labels(list).indexOf(name));
    }

    private static List<String> labels(RecyclerView list) {
        idle();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) labels.add(label(row(list, i)));
        return labels;
    }

    private static List<String> selected() {
        List<String> names = new ArrayList<>();
        // Each entry is the file name plus its folder value; in these tests that value names the
        // source tab, as in Files, Videos, Photos, Music or Apps.
        for (MediaFile file : MediaRepository.getInstance().getItemsLiveData().getValue()) names.add(file.getName() + " " + file.getFolder());
        return names;
    }

    private String selectButton() {
        // The select button shows the selection count, for example SELECTED(3).
        return ((TextView) send.findViewById(R.id.send_select_btn)).getText().toString();
    }

    @Test
    public void filesTabBrowsesFoldersWithBreadcrumbsAndBack() throws Exception {
        // Docs holds a.txt and the Sub folder, so its label counts two entries, Docs (2), while
        // Sub holds only c.txt, Sub (1).
        file("Docs/a.txt", "a");
        file("Docs/Sub/c.txt", "c");
        file("z.txt", "z");
        open();
        RecyclerView files = send.findViewById(R.id.recycler_view_vertical);
        RecyclerView crumbs = send.findViewById(R.id.recycler_view_horizon);
        assertEquals(List.of("Docs (2)", "z.txt"), labels(files));

        // Clicking a folder row's body opens it; position 0 is Docs at the root and Sub one level
        // down.
        row(files, 0).performClick();
        assertEquals(List.of("Sub (1)", "a.txt"), labels(files));
        row(files, 0).performClick();
        assertEquals(List.of("c.txt"), labels(files));
        // Three crumbs, because the root counts as one alongside Docs and Sub.
        assertEquals(3, labels(crumbs).size());
        // Tapping the middle crumb jumps back into Docs and drops the Sub crumb.
        row(crumbs, 1).performClick();
        assertEquals(List.of("Sub (1)", "a.txt"), labels(files));
        assertEquals(2, labels(crumbs).size());

        // Back first climbs one folder; only when already at the root does it finish the activity.
        send.onBackPressed();
        assertEquals(List.of("Docs (2)", "z.txt"), labels(files));
        assertEquals(1, labels(crumbs).size());
        assertFalse(send.isFinishing());
        send.onBackPressed();
        assertTrue(send.isFinishing());
    }

    @Test
    public void turningThePhoneKeepsTheSelectionAndTheTabsStillAnswer() throws Exception {
        file("a.txt", "a");
        file("b.txt", "b");
        ActivityController<SendActivity> controller = Robolectric.buildActivity(SendActivity.class).setup();
        send = controller.get();
        // a.txt is selected before recreation so the test can check it survives.
        row(send.findViewById(R.id.recycler_view_vertical), "a.txt").findViewById(R.id.ch_box).performClick();
        // The selection lives in the repository singleton, so the rebuilt screen must show the
        // count and the checked box from it.
        controller.recreate();
        send = controller.get();
        RecyclerView files = send.findViewById(R.id.recycler_view_vertical);

        assertEquals(List.of("a.txt Files"), selected());
        assertEquals("SELECTED(1)", selectButton());
        assertTrue(((CheckBox) row(files, "a.txt").findViewById(R.id.ch_box)).isChecked());
        // The query typed on the rebuilt activity must still narrow the files tab.
        search("b");
        assertEquals(List.of("b.txt"), labels(files));
    }

    @Test
    public void filesTabSelectsFilesAndWholeFolders() throws Exception {
        file("Docs/a.txt", "a");
        file("Docs/b.txt", "b");
        file("z.txt", "z");
        open();
        RecyclerView files = send.findViewById(R.id.recycler_view_vertical);
        // Called for its looper step, so the rows exist before positions are clicked.
        labels(files);

        // Position 1 is z.txt, the one loose file.
        row(files, 1).findViewById(R.id.ch_box).performClick();
        assertEquals(List.of("z.txt Files"), selected());
        // Checking the Docs folder's box selects both files inside it, so the count is 1 + 2 = 3.
        row(files, 0).findViewById(R.id.ch_box).performClick();
        assertEquals("SELECTED(3)", selectButton());
        // Clicking the body of a selected folder row clears it instead of opening it: both Docs
        // files leave the selection and the list stays at the root.
        row(files, 0).performClick();
        assertEquals(List.of("z.txt Files"), selected());
        assertEquals(List.of("Docs (2)", "z.txt"), labels(files));
    }

    /**
     * Name and size of each row, in name order (the media store's order is not kept).
     */
    private static List<String> sizedRows(RecyclerView list) {
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(label(row(list, i)) + " " + ((TextView) row(list, i).findViewById(R.id.tv_size)).getText());
        java.util.Collections.sort(rows);
        return rows;
    }

    /**
     * Creates an empty file and sets its length, giving exact byte counts for the size labels
     * without writing content.
     */
    private static File sized(String path, long size) throws Exception {
        File file = file(path, "");
        try (java.io.RandomAccessFile content = new java.io.RandomAccessFile(file, "rw")) {
            content.setLength(size);
        }
        return file;
    }

    @Test
    public void videosTabListsFoldersAndPicksFromThePopup() throws Exception {
        // Three videos in two folders, registered with the test media provider under the video
        // key; the two Trip files are 1,536 and 5,000,000 bytes.
        MediaStoreProvider.register("video", sized("Movies/Trip/v1.mp4", 1536), sized("Movies/Trip/v2.mp4", 5_000_000), file("Movies/Clips/c.mp4", "c"));
        open();
        tab(1);
        RecyclerView folders = list(send.videosFragment, R.id.common_recycler_view);
        // Sorted before comparing because the folder order is not asserted.
        assertEquals(List.of("Clips (1)", "Trip (2)"), labels(folders).stream().sorted().collect(java.util.stream.Collectors.toList()));

        // Opening a folder shows its files in a popup list inside the fragment.
        row(folders, "Trip (2)").performClick();
        idle();
        RecyclerView popup = list(send.videosFragment, R.id.recycler_view);
        // The same truncation as in history: 1,536 bytes shows as 1 KB and 5,000,000 bytes as 4
        // MB.
        assertEquals(List.of("v1.mp4 1 KB", "v2.mp4 4 MB"), sizedRows(popup));
        row(popup, 0).findViewById(R.id.ch_box).performClick();
        // container2 holds the popup header's check box, which selects the whole folder; with v1
        // already checked the total is two, so no file is added twice.
        send.videosFragment.getView().findViewById(R.id.container2).findViewById(R.id.ch_box).performClick();
        idle();
        assertEquals(2, selected().size());
        assertTrue(selected().stream().allMatch(name -> name.endsWith(" Videos")));
        // Unchecking one file removes just that file, leaving one.
        row(popup, 0).findViewById(R.id.ch_box).performClick();
        assertEquals(1, selected().size());

        // Clicking root closes the popup, which must hide container2.
        send.videosFragment.getView().findViewById(R.id.root).performClick();
        idle();
        View container = send.videosFragment.getView().findViewById(R.id.container2);
        assertEquals(View.GONE, container.getVisibility());
        // Opening Clips reuses the same container: its header box must start unchecked, and
        // checking it adds c.mp4, bringing the total to two.
        row(folders, "Clips (1)").performClick();
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, list(send.videosFragment, R.id.recycler_view).getAdapter().getItemCount());
        CheckBox box = container.findViewById(R.id.ch_box);
        assertFalse(box.isChecked());
        box.performClick();
        assertEquals(2, selected().size());
    }

    @Test
    public void photosTabOpensOneFolderAfterAnotherAndPicksAWholeFolder() throws Exception {
        // Two photos, each alone in its own folder, registered under the images key.
        MediaStoreProvider.register("images", file("DCIM/Camera/p1.jpg", "1"), file("Pictures/Shots/p2.jpg", "2"));
        open();
        tab(3);
        RecyclerView folders = list(send.photosFragment, R.id.common_recycler_view);
        List<String> names = labels(folders);
        assertEquals(List.of("Camera (1)", "Shots (1)"), names.stream().sorted().collect(java.util.stream.Collectors.toList()));
        // The folder row's own box selects the whole folder, here one photo tagged Photos; a
        // second click clears it again.
        row(folders, 0).findViewById(R.id.ch_box).performClick();
        assertEquals(1, selected().size());
        assertTrue(selected().get(0).endsWith(" Photos"));
        row(folders, 0).findViewById(R.id.ch_box).performClick();
        assertTrue(selected().isEmpty());

        // Opens each folder in turn, checks that the popup header shows the same label as the row,
        // checks the header box, then closes the popup; each folder holds one photo, so the count
        // reaches i + 1.
        for (int i = 0; i < 2; i++) {
            row(folders, i).performClick();
            idle();
            View popUp = send.photosFragment.getView().findViewById(R.id.container4);
            assertEquals(View.VISIBLE, popUp.getVisibility());
            assertEquals(names.get(i), ((TextView) popUp.findViewById(R.id.tv_folder)).getText().toString());
            RecyclerView popup = list(send.photosFragment, R.id.recycler_view);
            // The photo popup is a grid of three columns.
            assertEquals(3, ((GridLayoutManager) popup.getLayoutManager()).getSpanCount());
            assertEquals(1, popup.getAdapter().getItemCount());
            CheckBox box = popUp.findViewById(R.id.ch_box);
            assertFalse(box.isChecked());
            box.performClick();
            assertEquals(i + 1, selected().size());
            send.photosFragment.getView().findViewById(R.id.root).performClick();
            idle();
        }
    }

    @Test
    public void aPopupRestoredInANewProcessLeavesTheSelectionAsItIs() throws Exception {
        MediaStoreProvider.register("images", file("DCIM/Camera/p1.jpg", "1"));
        ActivityController<SendActivity> controller = Robolectric.buildActivity(SendActivity.class).setup();
        send = controller.get();
        tab(3);
        row(list(send.photosFragment, R.id.common_recycler_view), 0).performClick();
        idle();
        // A new process has no folder chosen when the popup comes back.
        new PopUpFragment().setSelectedFolder(null);
        // After recreation the fragment manager restores the popup fragment, now with no folder
        // chosen.
        controller.recreate();
        idle();
        // Clicking the restored popup's header box must add nothing, since there is no folder
        // behind it.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PopUpFragment) fragment.getView().findViewById(R.id.ch_box).performClick();
        }
        assertTrue(selected().isEmpty());
    }

    @Test
    public void musicTabListsSongsWithSizesAndSelects() throws Exception {
        // Two songs of 1,536 and 5,000,000 bytes, which must show as 1 KB and 4 MB.
        MediaStoreProvider.register("audio", sized("Music/song1.mp3", 1536), sized("Music/song2.mp3", 5_000_000));
        open();
        tab(4);
        RecyclerView songs = list(send.musicFragment, R.id.common_recycler_view);
        assertEquals(List.of("song1.mp3 1 KB", "song2.mp3 4 MB"), sizedRows(songs));

        // Tapping a song row and tapping its check box both toggle selection; tapping song 0 a
        // second time removes it, leaving one.
        row(songs, 0).performClick();
        row(songs, 1).findViewById(R.id.ch_box).performClick();
        assertEquals(2, selected().size());
        assertTrue(selected().stream().allMatch(name -> name.endsWith(" Music")));
        row(songs, 0).performClick();
        assertEquals(1, selected().size());
    }

    /**
     * Installs a package in the shadow package manager with the given label and flags; sourceDir
     * points at a small file under apps/, and that file name, such as com.example.alpha.apk, is
     * what the selection records.
     */
    private static void install(String packageName, String label, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = file("apps/" + packageName + ".apk", "apk").getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void appsTabShowsUserAppsByNameAndSelectsThem() throws Exception {
        install("com.example.zeta", "Zeta", 0);
        // An app flagged FLAG_SYSTEM must be left out of the grid.
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.alpha", "Alpha", 0);
        open();
        tab(2);
        // The apps list loads while the loading view is shown, so the test waits before reading
        // rows.
        waitForApps();
        RecyclerView apps = list(send.appsFragment, R.id.common_recycler_view);
        // The apps grid has four columns.
        assertEquals(4, ((GridLayoutManager) apps.getLayoutManager()).getSpanCount());
        List<String> names = labels(apps);
        assertFalse(names.contains("System"));
        // Alpha is installed after Zeta but must be listed first, so the grid is in label order.
        assertTrue(names.indexOf("Alpha") < names.indexOf("Zeta"));

        View alpha = row(apps, names.indexOf("Alpha"));
        // Tapping an app toggles it: its check box becomes visible and its APK, tagged Apps, joins
        // the selection; a second tap hides the box and empties the selection.
        alpha.performClick();
        assertEquals(View.VISIBLE, alpha.findViewById(R.id.ch_box).getVisibility());
        assertEquals(List.of("com.example.alpha.apk Apps"), selected());
        alpha.performClick();
        assertEquals(View.GONE, alpha.findViewById(R.id.ch_box).getVisibility());
        assertTrue(selected().isEmpty());
    }

    @Test
    public void selectedSheetNamesAnApkPickedInFilesByItsAppLabel() throws Exception {
        PackageInfo info = new PackageInfo();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = "Zeta";
        // setPackageArchiveInfo makes the package manager report this info for the APK path, so
        // the selected sheet can show the label Zeta instead of the file name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(file("Download/zeta.apk", "apk").getPath(), info);
        // The phone's type table knows an APK; the JVM's does not.
        java.net.FileNameMap types = java.net.URLConnection.getFileNameMap();
        // Other names fall through to the saved map, and the finally block puts that map back so
        // later tests see the JVM's own table.
        java.net.URLConnection.setFileNameMap(name -> name.endsWith(".apk") ? "application/vnd.android.package-archive" : types.getContentTypeFor(name));
        try {
            open();
            RecyclerView files = send.findViewById(R.id.recycler_view_vertical);
            // Opens the Download folder, which holds only zeta.apk.
            row(files, "Download (1)").performClick();
            row(files, "zeta.apk").findViewById(R.id.ch_box).performClick();
            // With something selected, the select button opens the selected sheet dialog.
            send.findViewById(R.id.send_select_btn).performClick();
            assertEquals(List.of("Zeta"), labels(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)));
        } finally {
            java.net.URLConnection.setFileNameMap(types);
        }
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), running the looper each time, until
     * the loading view is no longer visible; on timeout it returns without failing.
     */
    private void waitForApps() throws InterruptedException {
        View loading = send.appsFragment.getView().findViewById(R.id.app_loading);
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private void search(String query) throws InterruptedException {
        MaterialToolbar toolbar = send.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        // Submits the query, then gives it 25 rounds of 20 ms (about half a second), running the
        // looper after each round.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void searchNarrowsEveryTabWhicheverIsShownAndASecondQueryStartsFromTheFullLists() throws Exception {
        // Each tab gets one entry containing ro in any case and one without, so every tab should
        // have exactly one match.
        file("Rock.txt", "r");
        file("notes.txt", "n");
        MediaStoreProvider.register("video", file("Movies/Road/r.mp4", "r"), file("Movies/Sea/s.mp4", "s"));
        // add registers more keys alongside the videos already registered.
        MediaStoreProvider.add("images", file("Pictures/Rome/r.jpg", "r"), file("Pictures/Paris/p.jpg", "p"));
        MediaStoreProvider.add("audio", file("Music/Rock.mp3", "r"), file("Music/jazz.mp3", "j"));
        install("com.example.robot", "Robot", 0);
        open();
        waitForApps();
        // Searching while the files tab is shown must still filter the other tabs: RO matches
        // Road, Robot, Rock.mp3 and Rock.txt regardless of case.
        search("RO");
        assertEquals(List.of("Road (1)"), labels(list(send.videosFragment, R.id.common_recycler_view)));
        tab(2);
        assertEquals(List.of("Robot"), labels(list(send.appsFragment, R.id.common_recycler_view)));
        tab(4);
        assertEquals(List.of("Rock.mp3"), labels(list(send.musicFragment, R.id.common_recycler_view)));
        tab(0);
        assertEquals(List.of("Rock.txt"), labels(send.findViewById(R.id.recycler_view_vertical)));

        tab(3);
        // A lowercase query typed from the photos tab must match Rome.
        search("ro");
        assertEquals(List.of("Rome (1)"), labels(list(send.photosFragment, R.id.common_recycler_view)));
        // The query a must apply to the full lists, not to the ro results: Paris and jazz.mp3
        // match though neither matched ro.
        search("a");
        assertEquals(List.of("Paris (1)"), labels(list(send.photosFragment, R.id.common_recycler_view)));
        assertEquals(List.of("jazz.mp3"), labels(list(send.musicFragment, R.id.common_recycler_view)));
    }

    @Test
    public void selectedSheetListsSizesRemovesOneAndClears() throws Exception {
        // 1,536 and 5,000,000 bytes, which must show as 1 KB and 4 MB on the sheet.
        sized("a.txt", 1536);
        sized("report.pdf", 5_000_000);
        open();
        RecyclerView files = send.findViewById(R.id.recycler_view_vertical);
        // Called for its looper step so rows exist before they are clicked.
        labels(files);
        row(files, "a.txt").findViewById(R.id.ch_box).performClick();
        row(files, "report.pdf").findViewById(R.id.ch_box).performClick();

        send.findViewById(R.id.send_select_btn).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.recycler_view);
        assertEquals(List.of("a.txt 1 KB", "report.pdf 4 MB"), sizedRows(rows));

        View cross = row(rows, "a.txt").findViewById(R.id.cross);
        // The cross removes a.txt from the selection at once.
        cross.performClick();
        idle();
        assertEquals(List.of("report.pdf Files"), selected());
        // Waits up to 50 rounds of 20 ms for the sheet list to shrink to one row; clicking the
        // stale cross again must then change nothing.
        for (int i = 0; i < 50 && rows.getAdapter().getItemCount() > 1; i++) {
            Thread.sleep(20);
            idle();
        }
        cross.performClick();
        assertEquals(List.of("report.pdf Files"), selected());
        // Removing a file from the sheet must also uncheck it on the files tab.
        assertFalse(((CheckBox) row(files, "a.txt").findViewById(R.id.ch_box)).isChecked());

        // Clear must empty the selection, close the sheet and disable both the select and send
        // buttons.
        sheet.findViewById(R.id.ll_clear).performClick();
        idle();
        assertTrue(selected().isEmpty());
        assertFalse(sheet.isShowing());
        assertFalse(send.findViewById(R.id.send_select_btn).isEnabled());
        assertFalse(send.findViewById(R.id.send_send_btn).isEnabled());
        // callOnClick runs the listener directly; with nothing selected it must show the No file
        // Selected toast.
        send.findViewById(R.id.send_select_btn).callOnClick();
        assertEquals("No file Selected", ShadowToast.getTextOfLatestToast());
    }

    private Intent share() {
        // Opens the send sheet, taps its share button and returns the intent wrapped in the
        // started chooser.
        send.findViewById(R.id.send_send_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_share_button).performClick();
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String read(Uri uri) throws Exception {
        // Reading through the content resolver shows the shared URI can be opened, and decodes its
        // bytes as UTF-8.
        try (java.io.InputStream in = send.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void shareSendsOneFileOrEveryFileInsideAFolderAsReadableUris() throws Exception {
        file("one.txt", "1");
        file("Docs/a.txt", "a");
        file("Docs/Sub/c.txt", "c");
        open();
        RecyclerView files = send.findViewById(R.id.recycler_view_vertical);
        // One selected file must be shared as ACTION_SEND with a single EXTRA_STREAM URI.
        row(files, "one.txt").findViewById(R.id.ch_box).performClick();
        Intent single = share();
        assertEquals(Intent.ACTION_SEND, single.getAction());
        assertEquals("1", read(single.getParcelableExtra(Intent.EXTRA_STREAM)));

        // Swaps one.txt for the Docs folder, whose files a.txt and Sub/c.txt must both be sent, so
        // a nested folder's contents are included.
        row(files, "one.txt").findViewById(R.id.ch_box).performClick();
        row(files, "Docs (2)").findViewById(R.id.ch_box).performClick();
        Intent multiple = share();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
        List<String> contents = new ArrayList<>();
        for (Uri uri : multiple.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) contents.add(read(uri));
        // Sorted because the order of the URIs is not asserted.
        java.util.Collections.sort(contents);
        assertEquals(List.of("a", "c"), contents);
    }
}
