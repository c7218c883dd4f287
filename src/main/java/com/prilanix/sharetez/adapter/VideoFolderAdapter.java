/*
 * Groups media files by folder for a RecyclerView, one row per folder with its file count and a
 * checkbox, and opens a popup listing a folder's files when a row is tapped. loadFolders turns the
 * map from MediaIndex into folder entries and keeps a full copy in originalFolders. The name
 * filter searches that copy and rewrites folders in place. Checking a folder adds or removes all
 * of its files in MediaRepository under "Videos" and stores the folder's state in MediaCache,
 * which decides each checkbox on bind. The nested VideoAdapter lists the single files inside the
 * popup.
 */
package com.prilanix.sharetez.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.fragments.PopUpFragment;
import com.prilanix.sharetez.media.MediaCache;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaIndex;
import com.prilanix.sharetez.media.MediaRepository;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoFolderAdapter extends RecyclerView.Adapter<VideoFolderAdapter.FolderViewHolder> implements Filterable {
    /**
     * Static, so one manager serves every instance. The row click handler uses it to show the
     * popup, so setFragmentManager must be called before any row is tapped.
     */
    static FragmentManager fragmentManager;
    int mediaType;
    ArrayList<MediaFile> folders;
    Context context;
    /**
     * Created once in loadFolders and reused for every folder tap, so refreshAll can reach
     * whichever folder it is showing.
     */
    PopUpFragment popUpFragment;

    public static void setFragmentManager(FragmentManager fragmentManager) {
        VideoFolderAdapter.fragmentManager = fragmentManager;
    }

    public VideoFolderAdapter(int mediaType, Context context) {
        this.mediaType = mediaType;
        this.context = context;
        loadFolders();
    }

    /**
     * Each map key becomes one folder entry. Its index holds the number of files, and its related
     * list is the map's own list for that key. Row order follows the map's key order.
     */
    private void loadFolders() {
        Map<String, ArrayList<MediaFile>> folders = MediaIndex.getInstance(context).getFolders(mediaType);
        this.folders = new ArrayList<>();
        popUpFragment = new PopUpFragment();
        for (String folderName : folders.keySet()) {
            MediaFile folder = new MediaFile(folderName);
            folder.setType(100);
            folder.setDisplayName(folderName);
            folder.setIndex(folders.get(folderName).size());
            folder.related = folders.get(folderName);
            this.folders.add(folder);
        }
        // A separate list over the same entries, so the filter can clear folders and still restore
        // every folder when the query is emptied.
        originalFolders = new ArrayList<>(this.folders);
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {

        MediaFile folder = folders.get(position);
        // Tags the entry before PopUpFragment sees it, since the popup's checkbox passes
        // getFolder() as the category for the folder's files.
        folder.setFolder("Videos");
        // A folder named Camera with 12 files shows "Camera (12)".
        holder.nameView.setText(folder.getName() + " (" + folder.getIndex() + ")");
        holder.checkBox.setChecked(folder.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is first removed in its own transaction and then put back with
                // replace, so the same instance gets a fresh view whose onViewCreated reads the
                // folder set just before. The back-stack entry lets the back action close it
                // again.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(popUpFragment);
                transaction.commit();
                popUpFragment.setSelectedFolder(folder);
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container2, popUpFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                MediaCache.getInstance().showViews();
            }
        });
        // This MediaCache lookup overrides the value set from folder.selected above, so the cache
        // decides what the row shows.
        holder.checkBox.setChecked(MediaCache.getInstance().isSelected(folder));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box's state after the click decides the action: checked adds every file of
                // the folder to MediaRepository under "Videos", and unchecked removes them.
                // MediaCache then stores the folder state so a rebind shows the same tick.
                if (holder.checkBox.isChecked())
                    MediaRepository.getInstance().addItems(folders.get(position).related, "Videos");
                else
                    MediaRepository.getInstance().removeItems(folders.get(position).related, "Videos");

                MediaCache.getInstance().setSelected(folder, holder.checkBox.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * performFiltering runs on a worker thread and reads only originalFolders. publishResults runs
     * on the UI thread and is the step that changes folders.
     */
    private Filter folderFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.e("TAG", "performFiltering: " + constraint);
                List<MediaFile> filteredList = new ArrayList<>();
            // A null or empty query shows every folder. Otherwise the query is lowercased and
            // trimmed, and a folder matches when its lowercased display name contains it, so "
            // cam" keeps both "Camera" and "MyCam".
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(originalFolders);
                Log.e("TAG", "CONSTRAINT NULL: ");
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (MediaFile folder : originalFolders) {
                    if (folder.getDisplayName().toLowerCase().contains(filterPattern)){
                        filteredList.add(folder);
                        Log.e("TAG", "performFiltering: "+folder.getDisplayName());
                    }
                    Log.e("TAG", "Not MATCH: "+folder.getDisplayName());
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown rows with the matches and rebinds every row, since any row may
            // have come or gone.
            folders.clear();
            folders.addAll((ArrayList)results.values);
            notifyDataSetChanged();
        }
    };

    ArrayList<MediaFile> originalFolders;
    @Override
    public Filter getFilter() {
        return folderFilter;
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CheckBox checkBox;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_folder);
            checkBox = itemView.findViewById(R.id.ch_box);
        }
    }

    /**
     * Lists the files of one folder, each with a name, size, thumbnail and checkbox. It keeps the
     * passed list itself, so it shows the folder's related list directly. The context is taken
     * from the first parent in onCreateViewHolder and is later used by Glide in onBindViewHolder.
     */
    public static class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        Context context;
        public ArrayList<MediaFile> videos;

        public VideoAdapter(ArrayList<MediaFile> videos) {
            this.videos = videos;
        }

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (context == null)
                context = parent.getContext();
            return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_video, parent, false));
        }

        /**
         * Divides by 1024 at each step with integer division, so values are truncated. For
         * example, 1536 gives "1 KB", and 5,000,000 becomes 4882 and then "4 MB". GB is the last
         * unit and has no upper bound.
         */
        private String formatSize(long sizeInBytes) {
            if (sizeInBytes < 1024) {
                return sizeInBytes + " Bytes";
            }
            sizeInBytes /= 1024;
            if (sizeInBytes < 1024) {
                return sizeInBytes + " KB";
            }
            sizeInBytes /= 1024;
            if (sizeInBytes < 1024) {
                return sizeInBytes + " MB";
            }
            sizeInBytes /= 1024;
            return sizeInBytes + " GB";
        }

        /**
         * Every file that passes through here is tagged "Videos" before it is added to or removed
         * from MediaRepository.
         */
        private void setVideoSelected(boolean selected, MediaFile video) {
            video.setFolder("Videos");
            if (selected)
                MediaRepository.getInstance().addItem(video);
            else
                MediaRepository.getInstance().removeItem(video);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            final MediaFile video = videos.get(position);
            holder.sizeView.setText(formatSize(video.length()));

            holder.nameView.setText(video.getName());
            Glide.with(context)
                    .load(Uri.fromFile(videos.get(position))).centerCrop()
                    .into(holder.thumbnailView);
            // The tick comes from MediaCache, not from the view's previous state, so recycled rows
            // show the right value.
            holder.checkBox.setChecked(MediaCache.getInstance().isSelected(video));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setVideoSelected(holder.checkBox.isChecked(), video);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap flips the MediaCache state and mirrors it on the box. A tap on the
                    // box itself uses the box's new state instead.
                    boolean selected = !MediaCache.getInstance().isSelected(video);
                    holder.checkBox.setChecked(selected);
                    setVideoSelected(selected, videos.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, sizeView;
            ImageView thumbnailView;
            public CheckBox checkBox;

            public VideoViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                sizeView = itemView.findViewById(R.id.tv_size);
                thumbnailView = itemView.findViewById(R.id.image_view);
                checkBox = itemView.findViewById(R.id.ch_box);
            }
        }
    }

    /**
     * Rebinds every folder row and then the popup's file list, so ticks from MediaCache show in
     * both.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshAll() {
        notifyDataSetChanged();
        if (popUpFragment != null)
            popUpFragment.refresh();
    }
}
