/*
 * Shows outgoing transfers as rows of a ListAdapter that diffs submitted FileRecord lists.
 * Whenever a record has a file, FileItemBinder fills the row's thumbnail and name, and the type
 * value drives the progress bar and percent text. At 100 the bar and text are hidden and the file
 * is removed from MediaRepository, so a finished send drops out of the selection. Row taps are
 * forwarded to the SendClickListener.
 */
package com.prilanix.sharetez.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.FileItemBinder;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;
import com.prilanix.sharetez.model.FileRecord;

import java.io.File;

public class SendProgressAdapter extends ListAdapter<FileRecord, SendProgressAdapter.SendProgressViewHolder> {

    /**
     * Null until setListener runs; taps before then are dropped.
     */
    SendClickListener listener;
    Context context;

    public SendProgressAdapter(Context context) {
        super(DIFF_CALLBACK);
        this.context = context;
    }

    /**
     * ListAdapter uses this to diff submitted lists. areItemsTheSame compares the length and the type value. areContentsTheSame
     * compares reference identity only.
     */
    private static final DiffUtil.ItemCallback<FileRecord> DIFF_CALLBACK = new DiffUtil.ItemCallback<FileRecord>() {
        @Override
        public boolean areItemsTheSame(FileRecord oldItem, FileRecord newItem) {
            // Because the type value rises with progress, the same transfer at 40 and at 41 fails
            // this test and counts as two different items.
            return oldItem.getLength().equals(newItem.getLength()) &&
                    oldItem.getType() == newItem.getType();
        }

        @Override
        public boolean areContentsTheSame(FileRecord oldItem, FileRecord newItem) {
            return oldItem == newItem;
        }
    };

    @NonNull
    @Override
    public SendProgressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_row_progress, parent, false);
        return new SendProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SendProgressViewHolder holder, int position) {
        final File file = getItem(position).getFile();

        // Unlike receive rows, thumbnail and name are bound at every progress value as soon as the
        // record carries a file.
        if(file != null){
            new FileItemBinder() {
                @Override
                protected Context getContext() {
                    return context;
                }

                @Override
                protected File getFile() {
                    return file;
                }
            }.bindThumbnail(holder.thumbView, holder.nameView);
        }

         // The type value is the percentage: 37 fills the bar to 37 and shows "37%".
         holder.progressBar.setProgress(getItem(position).getType());
        holder.percentView.setText(String.format("%d%%", getItem(position).getType()));

        if(getItem(position).getType() == 100){
            holder.progressBar.setVisibility(View.GONE);
            holder.percentView.setVisibility(View.GONE);
            // Runs on every bind of a finished row, including rebinds after scrolling; the cast
            // needs the record's file to be a MediaFile at runtime, while a null file passes the
            // cast unchanged.
            MediaRepository.getInstance().removeItem((MediaFile) file);
        } else {
            // A recycled holder may have shown a finished row.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.percentView.setVisibility(View.VISIBLE);
        }
    }


    public class SendProgressViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        ProgressBar progressBar;
        TextView percentView;
        ImageView thumbView;

        public SendProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.progress_name);
            progressBar = itemView.findViewById(R.id.transfer_progress);
            thumbView = itemView.findViewById(R.id.progress_image_view);
            percentView = itemView.findViewById(R.id.progress_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click is forwarded only when a listener is set and the holder has a
                    // position.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {

                        // getItem reads the adapter's current list, so the record is the one at
                        // this position when the tap happens.
                        listener.onItemClick(getItem(getAdapterPosition()));
                    }

                }
            });
        }
    }

    /**
     * Receives the FileRecord of the tapped row.
     */
    public interface SendClickListener{
        void onItemClick(FileRecord item);
    }

    public void setListener(SendClickListener listener) {
        this.listener = listener;
    }
}
