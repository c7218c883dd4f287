/*
 * Lists MediaFile items in rows showing each file's size, thumbnail and name. Lists arrive through
 * submitList, which copies them so ListAdapter can diff each submission against the previous one
 * with DIFF_CALLBACK. Each row's remove button first reports the tapped item to a
 * BottomSheetListener, then reports the row's parent view and the row's height plus top margin so
 * the surrounding sheet can be resized.
 */
package com.prilanix.sharetez.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.FileItemBinder;
import com.prilanix.sharetez.media.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BottomSheetAdapter extends ListAdapter<MediaFile, BottomSheetAdapter.BottomSheetViewHolder> {

    /**
     * Rows count as the same item only when they are the same object. Contents match when both
     * display name and absolute path are equal, so an entry whose display name changes is rebound
     * in place.
     */
    private static final DiffUtil.ItemCallback<MediaFile> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaFile>() {
        @Override
        public boolean areItemsTheSame(MediaFile oldItem, MediaFile newItem) {
            Log.d("BottomSheetAdapter", "areItemsTheSame: called");
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(MediaFile oldItem, MediaFile newItem) {
            Log.d("BottomSheetAdapter", "areContentsTheSame: called");
            return oldItem.getDisplayName().equals(newItem.getDisplayName()) &&
                    oldItem.getAbsolutePath().equals(newItem.getAbsolutePath());
        }
    };

    Context context;
    BottomSheetListener listener;

    public BottomSheetAdapter(Context context) {
        super(DIFF_CALLBACK);



        Log.d("BottomSheetAdapter", "BottomSheetAdapter: created ");
        this.context = context;
    }

    /**
     * Divides by 1024 at most three times with integer division, so any fraction is dropped:
     * 1,572,864 bytes becomes 1536 KB and then "1 MB", and 1,500 bytes gives "1 KB". Anything
     * below 1024, including negative values, comes back in bytes.
     */
    private String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;

                if (size >= 1024) {
                    suffix = " GB";
                    size /= 1024;
                }

            }
        } else {
            return size + " Bytes";
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        return resultBuffer.append(suffix).toString();
    }

    /**
     * ListAdapter ignores a submission that is the same list object it already holds, so copying
     * lets callers change one list, resubmit it and still get a diff. Passing null clears the
     * rows.
     */
    @Override
    public void submitList(List<MediaFile> list) {
        // Pass a copy of the given list
        super.submitList(list != null ? new ArrayList<>(list) : null);
    }



    @Override
    public void onBindViewHolder(BottomSheetViewHolder holder, int position) {
        MediaFile file = getItem(position);

        // length() is read from disk on each bind, so the size shown is the file's size at bind
        // time.
        holder.size.setText(formatSize(file.length()));

        // Fills in the thumbnail and the name of the file
        new FileItemBinder() {
            @Override
            protected Context getContext() {
                return BottomSheetAdapter.this.context;
            }

            @Override
            protected File getFile() {
                return file;
            }
        }.bindThumbnail(holder.icon, holder.name);

        // Rows ignore taps on themselves; only the remove button reacts.
        holder.itemView.setClickable(false);

    }



    @Override
    public BottomSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built with a null one.
        if (context==null)
            context=parent.getContext();
        return new BottomSheetViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_bottom_sheet, parent, false));
    }

    public void setListener(BottomSheetListener listener) {
        this.listener = listener;
    }

    /**
     * onRemove receives the row's bound item; onSheetResize receives the row's parent view and the
     * row's measured height plus its top margin.
     */
    public interface BottomSheetListener{
        void onRemove(MediaFile file);


        void onSheetResize(View view, int initialTopMargin);
    }

    public class BottomSheetViewHolder extends RecyclerView.ViewHolder{
        public ImageButton removeButton;
        ImageView icon;
        TextView name,size;

        public BottomSheetViewHolder(@NonNull View itemView) {
            super(itemView);


            name=itemView.findViewById(R.id.tv_name);
            size=itemView.findViewById(R.id.tv_size);
            icon=itemView.findViewById(R.id.image_view);
            removeButton=itemView.findViewById(R.id.cross);

            // The top margin is read once when the holder is created, from the layout params set
            // when the row was inflated against the RecyclerView, and is added to the row height
            // on each remove tap.
            int margin = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin;

            removeButton.setOnClickListener(v->{
                // setListener must have run before the first tap. onRemove gets the bound item
                // first, then onSheetResize gets the row height plus margin. A row already on its
                // way out has no position and is left alone.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onRemove(getItem(getAdapterPosition()));
                listener.onSheetResize((View) itemView.getParent(),itemView.getMeasuredHeight()+margin);
            });

        }
    }
}
