/*
 * Lists the folders of one media type as checkable rows, and nests PhotoAdapter, which shows a
 * given list of image files as checkable thumbnails. The constructor reads the folder map from
 * MediaIndex once and wraps each entry in a MediaFile row whose related list holds that folder's
 * files. It also keeps a full copy so the Filter can narrow the shown rows by name and later
 * restore them. Ticking a row adds or removes all of its files in MediaRepository and records the
 * state in MediaCache. Tapping a row hands the folder to one shared PopUpFragment placed in
 * R.id.container4. setFragmentManager must run before any row is tapped, because the click handler
 * uses the static manager directly.
 */
package com.prilanix.sharetez.adapter;

import android.content.Context;
import android.net.Uri;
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
import com.prilanix.sharetez.media.MediaCache;
import com.prilanix.sharetez.media.MediaIndex;
import com.prilanix.sharetez.media.MediaRepository;
import com.prilanix.sharetez.fragments.PopUpFragment;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> implements Filterable {

    Context context;

    /**
     * Static, so every FolderAdapter instance shares it, and it stays null until
     * setFragmentManager runs.
     */
    static FragmentManager fragmentManager;
    public static void setFragmentManager(FragmentManager fragmentManager) {
        FolderAdapter.fragmentManager = fragmentManager;
    }


    /**
     * One popup instance, created in loadFolders and reused for every row tap; refresh forwards to
     * it.
     */
    PopUpFragment fragment;

    /**
     * Rows currently shown; the filter clears and refills this same list in place, so getItemCount
     * and positions follow the latest filter result.
     */
    ArrayList<com.prilanix.sharetez.media.MediaFile> folders;

    /**
     * Passed unchanged to MediaIndex.getFolders to choose which folders are listed.
     */
    int mediaType;

    public FolderAdapter(int mediaType,Context context){
        this.mediaType = mediaType;
        this.context = context;
        loadFolders();
    }

    /**
     * Builds one row per map key: the key goes to the MediaFile constructor and becomes the
     * display name, the index field holds the file count, and related points at the map's own file
     * list, so a folder with 12 files is bound with "(12)" after its name.
     */
    private void loadFolders() {

        MediaIndex index = MediaIndex.getInstance(context);
        Map<String,ArrayList<com.prilanix.sharetez.media.MediaFile>> categories = index.getFolders(mediaType);

        folders = new ArrayList<>();
        fragment = new PopUpFragment();

        // Row order follows the map's key iteration order; nothing is sorted here.
        for(String key: categories.keySet()){

            com.prilanix.sharetez.media.MediaFile folder = new com.prilanix.sharetez.media.MediaFile(key);
            folder.setType(100);
            folder.setDisplayName(key);
            folder.setIndex(categories.get(key).size());
            folder.related = categories.get(key);
            folder.setFolder("Photos");

            folders.add(folder);
        }

        // Snapshot of the unfiltered rows; every search reads this copy, so a wider query after a
        // narrower one still finds every folder.
        allFolders = new ArrayList<>(folders);
    }

    private ArrayList<com.prilanix.sharetez.media.MediaFile> allFolders;

    /**
     * performFiltering runs off the main thread per the Filter contract and only reads allFolders;
     * publishResults runs on the main thread and is the only place that changes folders.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<com.prilanix.sharetez.media.MediaFile> filteredList = new ArrayList<>();

            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(allFolders);
            } else {
                // Matching is a case-insensitive substring test on the display name with the query
                // trimmed, so " cam" matches a folder named "Camera"; a null or empty query
                // restores every folder.
                String filterPattern = charSequence.toString().toLowerCase().trim();

                for (com.prilanix.sharetez.media.MediaFile item : allFolders) {
                    if (item.getDisplayName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            folders.clear();
            folders.addAll((ArrayList) filterResults.values);
            notifyDataSetChanged();
        }
    };

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_folder,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderViewHolder holder, final int position) {

        final com.prilanix.sharetez.media.MediaFile folder = folders.get(position);
        // Each bound folder is tagged "Photos", the same tag its files get when the checkbox adds
        // or removes them in MediaRepository.
        folder.setFolder("Photos");

        holder.folderName.setText(folder.getName()+" ("+folder.getIndex()+")");
        holder.checkBox.setChecked(folder.selected);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared popup is first removed in its own committed transaction, then given
                // the tapped folder and put into container4 with a back-stack entry so back pops
                // it; fragmentManager must be set by now.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                fragment.setSelectedFolder(folder);
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container4, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                // The popup's container is shown after the popup transactions are committed.
                MediaCache.getInstance().showViews();
            }
        });

        // The tick is read from MediaCache, so a recycled holder shows this folder's state rather
        // than the previous row's.
        holder.checkBox.setChecked(MediaCache.getInstance().isSelected(folder));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The box state after the click decides the action: ticked adds all the folder's
                // files under "Photos", unticked removes them; the folder's own state is then
                // stored in MediaCache for later binds.
                if(holder.checkBox.isChecked()) {
                    MediaRepository.getInstance().addItems(folders.get(position).related,"Photos");
                }
                else{
                    MediaRepository.getInstance().removeItems(folders.get(position).related,"Photos");
                }

                MediaCache.getInstance().setSelected(folder,holder.checkBox.isChecked());
            }
        });
    }

    class FolderViewHolder extends RecyclerView.ViewHolder{

        TextView folderName;
        CheckBox checkBox;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.tv_folder);
            checkBox = itemView.findViewById(R.id.ch_box);
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }


    /**
     * Binds each file as a center-cropped thumbnail with a checkbox; selection goes to
     * MediaRepository under "Photos" and the tick is read back from MediaCache.
     */
    public static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        ArrayList<com.prilanix.sharetez.media.MediaFile> photos;
        Context context;

        public PhotoAdapter(ArrayList<com.prilanix.sharetez.media.MediaFile> photos) {
            this.photos = photos;
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Taken from the first parent seen and reused for inflation and Glide loads.
            if (context == null)
                context = parent.getContext();
            return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_photo, parent, false));
        }

        /**
         * Tags the file "Photos" before either repository call, so adding and removing carry the
         * same folder value.
         */
        private void updateSelection(boolean isChecked, com.prilanix.sharetez.media.MediaFile file) {

            file.setFolder("Photos");

            if(isChecked) {
                MediaRepository.getInstance().addItem(file);
            }
            else
                MediaRepository.getInstance().removeItem(file);
        }



        @Override
        public void onBindViewHolder(final PhotoViewHolder holder, final int position) {

            // MediaFile is used as a File here; Glide loads it through its file URI.
            Glide.with(context).load(Uri.fromFile(photos.get(position))).centerCrop().into(holder.imageView);
            holder.checkBox.setChecked(MediaCache.getInstance().isSelected(photos.get(position)));

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean isChecked = holder.checkBox.isChecked();
                    // A tap on the box has already flipped it, so its new state is passed on.
                    updateSelection(isChecked, photos.get(position));

                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row flips the state held in MediaCache, not the box, then sets
                    // the box and the repository to match.
                    boolean isSelected = !MediaCache.getInstance().isSelected(photos.get(position));

                    holder.checkBox.setChecked(isSelected);

                    updateSelection(isSelected, photos.get(position));
                }
            });

        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            CheckBox checkBox;

            public PhotoViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_view);
                checkBox = itemView.findViewById(R.id.ch_box);
            }
        }
    }

    /**
     * Rebinds every row so ticks are re-read from MediaCache, then asks the popup to refresh as
     * well.
     */
    public void refresh(){
        notifyDataSetChanged();
        if(fragment != null)
            fragment.refresh();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
