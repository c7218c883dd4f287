/*
 * Robolectric tests for two screens. The history screen must list only files under the ShareTez
 * folders, newest first, with sizes truncated to whole units. It shows its empty text when there
 * are none, and opens a tapped row through a chooser that wraps a VIEW intent on the app's
 * FileProvider. On the about screen, each row must start its own intent, the licenses row must
 * show a dialog whose web view loads the bundled asset page, and the toolbar home item must finish
 * the activity.
 */
package com.prilanix.sharetez.ui.activities;

import static com.prilanix.sharetez.TestSupport.file;
import static com.prilanix.sharetez.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndAboutTest {

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before every test so stored preferences and selections from one
        // test cannot show up in the next.
        TestSupport.resetSingletons();
    }

    /**
     * Reads the text of the view with the given id inside a list row; the cast fails if that id
     * names something other than a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsReceivedFilesNewestFirstAndOpensThem() throws Exception {
        // Two files in different ShareTez subfolders, Files and Photos, which must both appear in
        // the list.
        File old = file("ShareTez/Files/old.txt", "");
        File recent = file("ShareTez/Photos/new.txt", "");
        // setLength grows each empty file to an exact byte count without writing content, so the
        // size labels can be checked: 5,000,000 bytes and 1,536 bytes.
        try (RandomAccessFile oldContent = new RandomAccessFile(old, "rw"); RandomAccessFile recentContent = new RandomAccessFile(recent, "rw")) {
            oldContent.setLength(5_000_000);
            recentContent.setLength(1536);
        }
        // The later modification stamp, 2,000,000 ms against 1,000,000 ms, is what must put
        // new.txt at position 0.
        old.setLastModified(1_000_000L);
        recent.setLastModified(2_000_000L);
        // A file outside the ShareTez tree must not be listed, which keeps the item count at two.
        file("Download/elsewhere.txt", "e");

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Runs pending looper work so the list has its rows before positions are read.
        idle();
        assertEquals(View.GONE, history.findViewById(R.id.dummyText).getVisibility());
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("new.txt", text(first, R.id.tv_name));
        // Sizes are truncated: 1,536 / 1,024 = 1.5 shows as 1 KB, and 5,000,000 / 1,048,576 ≈ 4.77
        // shows as 4 MB.
        assertEquals("1 KB", text(first, R.id.tv_size));
        assertEquals("old.txt", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_name));
        assertEquals("4 MB", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_size));

        // The started intent is a chooser, so the VIEW intent is read from its EXTRA_INTENT rather
        // than from the chooser's own action.
        first.performClick();
        Intent chooser = shadowOf(history).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.prilanix.sharetez.FileProvider", view.getData().getAuthority());
    }

    @Test
    public void historyWithNothingReceivedShowsTheEmptyText() {
        // With nothing received, the placeholder text must stay visible.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.dummyText).getVisibility());
    }

    @Test
    public void aboutRowsStartTheirLinksAndLicensesShowTheBundledPage() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Each click queues one started activity and getNextStartedActivity pops them in order, so
        // every click is followed at once by its own check.
        about.findViewById(R.id.rate_on_google_play).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.prilanix.sharetez", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.privacy_policy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.aiheadphonelayout).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().endsWith("id=com.prilanix.aiheadphone"));
        // Bug reports also go through a chooser; the wrapped intent must be SENDTO with a mailto
        // URI.
        about.findViewById(R.id.report_bugs).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        about.findViewById(R.id.licenses).performClick();
        idle();
        // The web view is found by walking the latest dialog's decor view tree rather than by id.
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(page).getLastLoadedUrl());
        // read() returns the first byte, or -1 on an empty stream, so a positive value shows the
        // asset exists and has content.
        assertTrue(RuntimeEnvironment.getApplication().getAssets().open("open_source_licenses.html").read() > 0);

        // Selecting the home item from the options menu must finish the about screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    /**
     * Depth-first search that returns the first WebView in the subtree, or null when none is
     * found.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
