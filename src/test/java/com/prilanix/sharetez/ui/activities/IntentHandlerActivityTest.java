/*
 * Robolectric tests for the share target. An incoming SEND or SEND_MULTIPLE intent must always
 * forward to the connect screen, and must add the files it names to the media repository's
 * selection. setUp registers a test content provider under the authority sharer, whose keys map to
 * files; one of those files lies inside the app's own data directory. share builds the activity
 * with the given intent, checks the forward, and returns the selected names, so each test compares
 * against an expected list.
 */
package com.prilanix.sharetez.ui.activities;

import static com.prilanix.sharetez.TestSupport.file;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.prilanix.sharetez.MediaStoreProvider;
import com.prilanix.sharetez.TestSupport;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentHandlerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The sharing app's provider: content://sharer/x/<key> resolves to the files put under key.
        MediaStoreProvider.rows.clear();
        // Two files in public folders, which a share is expected to accept.
        MediaStoreProvider.add("a", file("Download/a.txt", "a"));
        MediaStoreProvider.add("b", file("Music/b.mp3", "b"));
        // A path inside the app's private data directory; only a File object is made and nothing
        // is written there.
        File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "secret.txt");
        MediaStoreProvider.add("own", own);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "sharer");
    }

    private List<String> share(Intent intent) {
        IntentHandlerActivity activity = Robolectric.buildActivity(IntentHandlerActivity.class, intent).setup().get();
        // Every share, even one carrying no file, must start the connect screen;
        // getNextStartedActivity returns null when nothing started, which fails here.
        assertEquals(ConnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<String> names = new ArrayList<>();
        // Reads the repository's current value directly; the tests expect the names in the order
        // the URIs were shared.
        for (MediaFile file : MediaRepository.getInstance().getItemsLiveData().getValue()) names.add(file.getName());
        return names;
    }

    @Test
    public void sendAddsTheSharedFile() {
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://sharer/x/a"));

        assertEquals(List.of("a.txt"), share(intent));
    }

    @Test
    public void sendMultipleAddsEachFileButNotTheAppsOwnData() {
        // The own-data URI sits between two good ones, and the expected list keeps a.txt and b.mp3
        // in order while dropping it.
        ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.parse("content://sharer/x/a"),
                Uri.parse("content://sharer/x/own"), Uri.parse("content://sharer/x/b")));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        assertEquals(List.of("a.txt", "b.mp3"), share(intent));
    }

    @Test
    public void aShareWithNoFileOrNoPathAddsNothing() throws Exception {
        // Intents with no EXTRA_STREAM add nothing but still forward.
        assertEquals(List.of(), share(new Intent(Intent.ACTION_SEND)));
        assertEquals(List.of(), share(new Intent(Intent.ACTION_SEND_MULTIPLE)));
        // A URI from the app's own FileProvider for a freshly created c.txt; with the unknown key
        // none and the plain file URI for d.txt it must be dropped, leaving only a.txt.
        Uri noPath = androidx.core.content.FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "com.prilanix.sharetez.FileProvider", file("Download/c.txt", "c"));
        ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.parse("content://sharer/x/none"), noPath,
                Uri.fromFile(file("Download/d.txt", "d")), Uri.parse("content://sharer/x/a")));

        assertEquals(List.of("a.txt"), share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)));
    }
}
