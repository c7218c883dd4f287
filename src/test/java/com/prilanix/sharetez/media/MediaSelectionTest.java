/*
 * Checks that MediaRepository keeps its selected list and MediaCache's selection flags in step,
 * and that MediaCache hides and shows registered views. Singletons are reset before each test, so
 * no earlier selection leaks in.
 */
package com.prilanix.sharetez.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.prilanix.sharetez.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaSelectionTest {
    MediaRepository repository;
    MediaCache cache;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        repository = MediaRepository.getInstance();
        cache = MediaCache.getInstance();
    }

    @Test
    public void repositoryKeepsTheSelectionAndTheCacheFlagsInStep() {
        MediaFile a = new MediaFile("/x/a.jpg");
        MediaFile b = new MediaFile("/x/b.jpg");
        repository.addItem(a);
        // A different path with the same file name also reads as selected after a is added.
        assertTrue(cache.isSelected(new MediaFile("/other/a.jpg")));

        a.setFolder("Videos");
        repository.addItems(new ArrayList<>(List.of(b)), "Photos");
        // Adding a second object with b's path adds no duplicate, so the list stays a, b.
        repository.addItems(new ArrayList<>(List.of(new MediaFile("/x/b.jpg"))), "Photos");
        assertEquals(List.of(a, b), repository.getItemsLiveData().getValue());
        // addItems with "Photos" on other files leaves a's folder as set before.
        assertEquals("Videos", a.getFolder());
        assertTrue(cache.isSelected(b));

        // A new object with b's path is enough to remove b and clear its flag.
        repository.removeItems(new ArrayList<>(List.of(new MediaFile("/x/b.jpg"))), "Photos");
        assertEquals(List.of(a), repository.getItemsLiveData().getValue());
        assertFalse(cache.isSelected(b));

        MediaFile folder = new MediaFile("/x");
        cache.setSelected(folder, true);
        repository.removeItem(a);
        // Removing a file clears the flag of its parent folder /x.
        assertFalse(cache.isSelected(folder));

        repository.addItem(a);
        repository.clearItems();
        assertTrue(repository.getItemsLiveData().getValue().isEmpty());
        assertFalse(cache.isSelected(a));
    }

    @Test
    public void cacheHidesAndShowsRegisteredViewsAndAsksItsListener() {
        View container = new View(RuntimeEnvironment.getApplication());
        cache.registerView(container);
        // A null view is accepted without error.
        cache.registerView(null);
        // With no listener set, hideViews returns false and still hides the views.
        assertFalse(cache.hideViews());
        assertEquals(View.GONE, container.getVisibility());
        cache.showViews();
        assertEquals(View.VISIBLE, container.getVisibility());
        cache.setListener(() -> true);
        // Once a listener is set, its answer becomes the result of hideViews.
        assertTrue(cache.hideViews());
    }
}
