/*
 * Lets the user pick files across five tabs and send them, either from the hotspot connection
 * screen or through the system share sheet. The selection lives in the shared MediaRepository, and
 * MediaViewModel exposes it as live data. The observer here enables the send and select buttons,
 * shows the count and feeds the bottom-sheet list. Removing or clearing items in that sheet
 * updates the repository and then calls refresh on every tab, so the tab fragments must already
 * exist. Sharing expands selected folders into FileProvider content URIs, and leaving the activity
 * for good clears the selection.
 */
package com.prilanix.sharetez.ui.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.adapter.BottomSheetAdapter;
import com.prilanix.sharetez.adapter.FolderAdapter;
import com.prilanix.sharetez.adapter.VideoFolderAdapter;
import com.prilanix.sharetez.fragments.AppsFragment;
import com.prilanix.sharetez.fragments.FilesFragment;
import com.prilanix.sharetez.fragments.MusicFragment;
import com.prilanix.sharetez.fragments.PhotoFragment;
import com.prilanix.sharetez.fragments.VideoFragment;
import com.prilanix.sharetez.media.MediaCache;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;
import com.prilanix.sharetez.media.MediaViewModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class SendActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * initFragments sets these, and the pager's instantiateItem replaces them with restored
     * instances. getItem, refreshFragments and the search box all go through these fields.
     */
    FilesFragment filesFragment;
    VideoFragment videosFragment;
    AppsFragment appsFragment;
    PhotoFragment photosFragment;
    MusicFragment musicFragment;
    MaterialButton sendButton,selectButton;
    MediaViewModel viewModel;
    BottomSheetAdapter selectedAdapter;
    /**
     * Holds the first list the observer received; later lists are compared with it by reference
     * only, for logging.
     */
    ArrayList<MediaFile> selectedFiles;
    /**
     * Kept so that the observer can dismiss the open selection sheet when the selection empties,
     * and so that the clear action can cancel it.
     */
    BottomSheetDialog selectSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        SendPagerAdapter sendPagerAdapter = new SendPagerAdapter(getSupportFragmentManager());
        selectedAdapter = new BottomSheetAdapter(this);

        viewPager = findViewById(R.id.send_viewPager);
        viewPager.setAdapter(sendPagerAdapter);
        // With five pages, a limit of four keeps every tab alive together instead of destroying
        // distant ones.
        viewPager.setOffscreenPageLimit(4);

        tabLayout = findViewById(R.id.send_tabs);
        selectButton = findViewById(R.id.send_select_btn);
        sendButton = findViewById(R.id.send_send_btn);
        tabLayout.setupWithViewPager(viewPager);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sheet is built on each tap, and nothing keeps it after it closes.
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(SendActivity.this);
                final View bottomSheetView = LayoutInflater.from(SendActivity.this).inflate(R.layout.bottom_sheet_send_select, findViewById(R.id.bottom_sheet_container));
                bottomSheetDialog.setContentView(bottomSheetView);
                bottomSheetDialog.show();
                Button hotspotButton = bottomSheetView.findViewById(R.id.sheet_hotspot_button);
                Button shareButton = bottomSheetView.findViewById(R.id.sheet_share_button);
                hotspotButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Opens ConnectActivity with nothing in the intent; the selection
                            // stays in the repository.
                            startActivity(new Intent(getBaseContext(), ConnectActivity.class));
                    }
                });


                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the selection straight from the repository, not from the
                        // selectedFiles field. toUriList iterates it, so the value has to be
                        // non-null here.
                        ArrayList<MediaFile> selectedFiles = MediaRepository.getInstance().getItemsLiveData().getValue();

                        ArrayList<Uri> fileUris = toUriList(selectedFiles);

                        // For example, a selection of only empty folders yields no URIs, and the
                        // tap does nothing.
                        if (fileUris.size() == 0) return;

                        Intent intent = new Intent();
                        intent.setType("*/*");

                        // One selected folder holding three files gives three URIs, so it takes
                        // the multiple-send branch.
                        if (fileUris.size() > 1) {
                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            ArrayList<Uri> uriArrayList = new ArrayList<>(fileUris);
                            intent.putExtra(Intent.EXTRA_STREAM, uriArrayList);
                        } else {
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The grant flags let the chosen app open these content URIs from this
                        // app's FileProvider.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        try {
                            startActivity(Intent.createChooser(intent, "Share Via"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SendActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This assumes the live data value is already non-null; the button itself is
                // enabled only after the observer has seen a non-empty list.
                if (MediaRepository.getInstance().getItemsLiveData().getValue().size() > 0) {
                    selectSheet = new BottomSheetDialog(SendActivity.this);
                    final View bottomSheetView = LayoutInflater.from(SendActivity.this).inflate(R.layout.bottom_sheet_show_select, findViewById(R.id.bottom_sheet_container));
                    selectSheet.setContentView(bottomSheetView);
                    selectSheet.show();
                    RecyclerView rv = bottomSheetView.findViewById(R.id.recycler_view);
                    LinearLayout llClear = bottomSheetView.findViewById(R.id.ll_clear);
                    rv.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                    // The same adapter is reused for every sheet, and the observer keeps its list
                    // current even while no sheet is open.
                    rv.setAdapter(selectedAdapter);
                    selectedAdapter.setListener(new BottomSheetAdapter.BottomSheetListener() {
                        @Override
                        public void onRemove(MediaFile mediaFile) {
                            Log.d("SendActivity", "onCrossPressed: ");
                            // Removal goes to the repository; the sheet's list changes when the
                            // observer submits the new value, and all tabs are refreshed
                            // afterwards.
                            MediaRepository.getInstance().removeItem(mediaFile);

                            refreshFragments();

                        }

                        @Override
                        public void onSheetResize(View sheetView, int pixels) {
                            // collapseView animates the sheet shrinking by the number of pixels
                            // the adapter asks for.
                            collapseView(sheetView,pixels);
                        }
                    });
                    llClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing empties the repository, refreshes all tabs and closes the
                            // sheet; the now-empty list also makes the observer dismiss it.
                            MediaRepository.getInstance().clearItems();
                            refreshFragments();
                            selectSheet.cancel();
                        }
                    });

                } else {
                    MediaCache.getInstance().showToast("No file Selected", getBaseContext());
                }
            }
        });

        // create builds a fresh view model on every onCreate rather than reusing one across
        // recreation, and loadItems then fills its items live data.
        viewModel = new ViewModelProvider.AndroidViewModelFactory(getApplication()).create(MediaViewModel.class);
        viewModel.loadItems();
        // Both buttons stay disabled until an observed list has items.
        selectButton.setEnabled(false);
        sendButton.setEnabled(false);
        viewModel.getItems().observe(this, new Observer<ArrayList<MediaFile>>() {
            @Override
            public void onChanged(ArrayList<MediaFile> mediaFiles) {
                if(selectedFiles==null){
                    selectedFiles=mediaFiles;
                }else {
                    boolean eq=selectedFiles==mediaFiles;
                    Log.d("SendActivity", eq?"onChanged: same":"onChanged: differnet");
                }
                Log.d("SendActivity", "onChanged: called ");
                // An empty list disables both buttons and closes any open selection sheet, for
                // example after its last item is removed.
                if (mediaFiles.size() > 0) {
                    sendButton.setEnabled(true);
                    selectButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                    selectButton.setEnabled(false);
                    if (selectSheet != null) selectSheet.dismiss();
                }

                Log.d("SendActivity", "onChanged: size "+mediaFiles.size());
                selectedAdapter.submitList(mediaFiles);
                // For example, three selected items show SELECTED(3).
                selectButton.setText("SELECTED(" + mediaFiles.size() + ")");

            }
        });
        // Gives the folder adapters this activity's fragment manager.
        VideoFolderAdapter.setFragmentManager(getSupportFragmentManager());
        FolderAdapter.setFragmentManager(getSupportFragmentManager());

        // The pager builds its pages at layout time, after onCreate, so these fields are set
        // before getItem reads them.
        initFragments();

    }

    /**
     * Shrinks the view by the given number of pixels over 300 ms, using an accelerate factor of 2.
     * Each frame sets the height to startHeight - pixels * t. For example, a 600-pixel view shrunk
     * by 200 is 550 at t = 0.25 and ends at 400, where it stays because layout params persist
     * after the animation.
     */
    public void collapseView(final View view, final int pixels){
        final int startHeight=view.getMeasuredHeight();

        AccelerateInterpolator interpolator=new AccelerateInterpolator(2);
        // Pinning the height to its measured pixels first replaces any wrap or match setting, so
        // each frame can set an exact height.
        view.getLayoutParams().height = startHeight;
        view.requestLayout();
        Animation collapseAnimation=new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                Log.d("SendActivity", "InterpolatedTime: "+interpolatedTime+"");
                Log.d("SendActivity", "Collapsing height: "+(startHeight-((int)(pixels*interpolatedTime)))+"");
                view.getLayoutParams().height = startHeight-((int)(pixels*interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        collapseAnimation.setDuration(300);
        collapseAnimation.setInterpolator(interpolator);
        view.startAnimation(collapseAnimation);
    }

    @Override
    public void onBackPressed() {
        // Back leaves only when hideViews returns true; when it returns false, the press is used
        // up and the activity stays.
        if (MediaCache.getInstance().hideViews()) {
            super.onBackPressed();
        }
    }

    /**
     * Refreshes all five tabs. Requires initFragments to have run.
     */
    private void refreshFragments() {
        filesFragment.refresh();
        videosFragment.refresh();
        appsFragment.refresh();
        photosFragment.refresh();
        musicFragment.refresh();
    }

    /**
     * Only regular files become URIs, each a content URI from the app's FileProvider. Empty
     * directories add nothing.
     */
    private ArrayList<Uri>toUriList(ArrayList<MediaFile> files){
        ArrayList<Uri>uris=new ArrayList<>();

        // Each MediaFile is treated as a File here, and a directory is expanded recursively into
        // the files beneath it.
        for(File file:files){
            if(file.isDirectory()){
                uris.addAll(collectUris(file.listFiles()));
            }else {
                // The authority must match the FileProvider declared for the app, and the file
                // must lie under one of its configured paths; otherwise getUriForFile throws.
                uris.add(FileProvider.getUriForFile(getBaseContext(), "com.prilanix.sharetez.FileProvider", file));
            }
        }
        return uris;
    }

    /**
     * Walks depth-first in listFiles order, so a subfolder's files come before those of any
     * sibling listed after it.
     */
    private Collection<? extends Uri> collectUris(File[] files) {
        ArrayList<Uri> uris=new ArrayList<>();
        // A folder that cannot be listed gives null and adds nothing.
        if (files==null) return uris;
        for (File file:files){
            if(file.isDirectory()){
                uris.addAll(collectUris(file.listFiles()));
            }else {
                uris.add(FileProvider.getUriForFile(getBaseContext(), "com.prilanix.sharetez.FileProvider", file));
            }
        }
        return uris;
    }
    /**
     * Works out a file-system path by turning the file into a file URI and checking which document
     * provider, if any, owns it. External storage, downloads and media documents are resolved from
     * their document id. Otherwise a content URI goes through getDataColumn and a file URI returns
     * its own path. Anything unmatched gives null.
     */
    public static String getFilePath(Context context, File file) {
        // Document URIs exist only from KitKat on, so on older versions the document branches are
        // skipped.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        if (needToCheckUri && DocumentsContract.isDocumentUri(context, Uri.fromFile(file))) {
            if (isExternalStorageDocument(Uri.fromFile(file))) {
                final String docId = DocumentsContract.getDocumentId(Uri.fromFile(file));
                // A document id such as primary:Download/a.txt splits into volume and path. Only
                // the primary volume is mapped, to the external storage directory plus that path.
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(Uri.fromFile(file))) {
                final String id = DocumentsContract.getDocumentId(Uri.fromFile(file));
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(Uri.fromFile(file))) {
                final String docId = DocumentsContract.getDocumentId(Uri.fromFile(file));
                // Media ids look like image:42. The prefix picks the MediaStore table, with audio
                // and file both using the audio table and any other prefix leaving contentUri
                // null. The number becomes the _id selection argument.
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)||"file".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{split[1]};

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }else{
            if("content".equalsIgnoreCase(Uri.fromFile(file).getScheme())){
                return getDataColumn(context,Uri.fromFile(file),null,null);
            }else if("file".equalsIgnoreCase(Uri.fromFile(file).getScheme())){
                return Uri.fromFile(file).getPath();
            }
        }
        return null;
    }
    /**
     * Queries only the _data column and returns its value from the first row. It returns null when
     * there is no cursor or no row, and the finally block closes the cursor even when the lookup
     * throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                // This throws if the provider's result has no _data column.
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    /**
     * Each of these three checks compares the URI's authority with one system document provider's
     * authority; a URI without an authority matches none of them.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Builds the five tab fragments that getItem returns.
     */
    private void initFragments() {
        filesFragment = new FilesFragment();
        videosFragment = new VideoFragment();
        appsFragment = new AppsFragment();
        photosFragment = new PhotoFragment();
        musicFragment = new MusicFragment();
    }

    public class SendPagerAdapter extends FragmentPagerAdapter {
        public SendPagerAdapter(FragmentManager fm) {
            // Only the visible tab is moved to resumed; the other attached tabs stay at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }


        @Override
        public Fragment getItem(int position) {
            // Positions must line up with getPageTitle and with the casts in instantiateItem;
            // getCount limits them to 0 through 4.
            switch (position) {
                case 0:
                    return filesFragment;
                case 1:
                    return videosFragment;
                case 2:
                    return appsFragment;
                case 3:
                    return photosFragment;
                case 4:
                    return musicFragment;
                default:
                    return null;

            }
        }

        /**
         * A restored pager hands back the fragments it kept without calling getItem, so the fields
         * are taken from here too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each cast assumes the fragment restored at that position has the type getItem
            // returns there.
            Object fragment = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    filesFragment = (FilesFragment) fragment;
                    break;
                case 1:
                    videosFragment = (VideoFragment) fragment;
                    break;
                case 2:
                    appsFragment = (AppsFragment) fragment;
                    break;
                case 3:
                    photosFragment = (PhotoFragment) fragment;
                    break;
                case 4:
                    musicFragment = (MusicFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Files";
                case 1:
                    return "Videos";
                case 2:
                    return "Apps";
                case 3:
                    return "Photos";
                case 4:
                    return "Music";
                default:
                    return null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.exaple_menu, menu);
        MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Search runs only on submit: the query goes to every tab, with the videos tab using
        // filterVideos, and typing alone does nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                appsFragment.search(query);
                filesFragment.search(query);
                musicFragment.search(query);
                photosFragment.search(query);
                videosFragment.filterVideos(query);
                // Returning false lets the SearchView also carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared selection is cleared when this activity is destroyed, but kept through
        // recreation on a configuration change.
        if (isChangingConfigurations()) return;
        // Clears both the repository's items and MediaCache's selection state, so a later
        // SendActivity starts empty.
        MediaRepository.getInstance().clearItems();
        MediaCache.getInstance().resetSelection();

    }
}
