/*
 * Lists every music file as one flat, checkable row with name and size, and filters rows by name.
 * The constructor merges all folder lists that MediaIndex returns for the music type into items
 * and keeps a full copy in allItems; the Filter rebuilds items from that copy. Ticking the box or
 * tapping the row adds or removes the file in MediaRepository under the "Music" tag, and binding
 * reads the tick back from MediaCache.
 */
package com.prilanix.sharetez.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.MediaCache;
import com.prilanix.sharetez.media.MediaIndex;
import com.prilanix.sharetez.media.MediaRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> implements Filterable {

    Context context;
    /**
     * Rows currently shown; publishResults clears and refills this list in place.
     */
    ArrayList<com.prilanix.sharetez.media.MediaFile> items;
    /**
     * Unfiltered copy that every search starts from.
     */
    private ArrayList<com.prilanix.sharetez.media.MediaFile> allItems;



    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<com.prilanix.sharetez.media.MediaFile> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allItems);
            } else {
                // Case-insensitive substring test on the file name with the query trimmed, so
                // "track " matches "Track01.mp3"; a null or empty query restores all rows.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (com.prilanix.sharetez.media.MediaFile item : allItems) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items.clear();
            items.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public MusicAdapter(Context context){
        MediaIndex index = MediaIndex.getInstance(context);
        // 125 is the media type used for music
        Map<String,ArrayList<com.prilanix.sharetez.media.MediaFile>> musics = index.getFolders(125);
        items = new ArrayList<>();
        // Folder boundaries are dropped: rows follow the map's key order, then each folder's own
        // list order.
        for(String key: musics.keySet()){
            items.addAll(musics.get(key));
        }
        allItems = new ArrayList<>(items);
    }


    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The constructor uses its context argument only for MediaIndex, so inflation takes the
        // context of the first parent seen and reuses it.
        if(context == null)
            context = parent.getContext();

        return new MusicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_music,parent,false));
    }

    private void updateSelection(boolean isChecked, com.prilanix.sharetez.media.MediaFile file) {

        // Tags the file "Music" before either repository call.
        file.setFolder("Music");

        if(isChecked) {
            MediaRepository.getInstance().addItem(file);
        }
        else
            MediaRepository.getInstance().removeItem(file);
    }

    /**
     * Integer division truncates at each step: 1023 stays "1023 Bytes", 1536 gives k = 1 and "1
     * KB", 5,000,000 gives m = 4 and "4 MB", and anything of 1024 GB or more is still shown in GB.
     */
    private String formatSize(long size) {

        String hrSize;

        long k = size / 1024;
        long m = k / 1024;
        long g = m / 1024;

        if (size < 1024) {
            hrSize = size + " Bytes";
        } else if (k < 1024) {
            hrSize = k + " KB";
        } else if (m < 1024) {
            hrSize = m + " MB";
        } else {
            hrSize = g + " GB";
        }

        return hrSize;
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position) {

        final com.prilanix.sharetez.media.MediaFile item = items.get(position);
        holder.nameView.setText(item.getName());
        String size = formatSize(item.length());
        holder.sizeView.setText(size);

        // The tick comes from MediaCache, so a recycled holder shows this item's state.
        holder.checkBox.setChecked(MediaCache.getInstance().isSelected(item));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = holder.checkBox.isChecked();

                updateSelection(isChecked, item);
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A row tap flips the state held in MediaCache rather than the box, then updates
                // the box and the repository to match.
                boolean isSelected = !MediaCache.getInstance().isSelected(item);

                holder.checkBox.setChecked(isSelected);

                updateSelection(isSelected, item);

            }
        });

    }

    class MusicViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        TextView sizeView;
        CheckBox checkBox;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            checkBox = itemView.findViewById(R.id.ch_box);
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
