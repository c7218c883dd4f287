/*
 * Shows incoming transfers as rows of a ListAdapter that diffs submitted FileRecord lists. Each
 * record's type value serves as its progress percentage. Below 100 the row shows a bar, percent
 * text and a placeholder name. At 100 the bar and text are hidden and FileItemBinder fills the
 * thumbnail and name from the received file. Row taps are passed to the ReceiveClickListener with
 * the record at that position.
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

import com.bumptech.glide.Glide;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.FileItemBinder;
import com.prilanix.sharetez.model.FileRecord;

import java.io.File;

public class ReceiveProgressAdapter extends ListAdapter<FileRecord, ReceiveProgressAdapter.ReceiveProgressViewHolder> {

    /**
     * Null until setListener runs; taps before then are dropped.
     */
    ReceiveClickListener listener;
    /**
     * Used by FileItemBinder and for clearing Glide requests; inflation uses the parent's context
     * instead.
     */
    Context context;

    public ReceiveProgressAdapter(Context context) {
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
    public ReceiveProgressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_row_progress, parent, false);
        return new ReceiveProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReceiveProgressViewHolder holder, int position) {
        final File file = getItem(position).getFile();
        // A type of 37 sets the bar to 37 and the text to "37%".
        holder.progressBar.setProgress(getItem(position).getType());
        holder.percentView.setText(String.format("%d%%", getItem(position).getType()));

        if(getItem(position).getType() == 100){
            holder.progressBar.setVisibility(View.GONE);

            if(file != null) {

                // The anonymous FileItemBinder supplies this adapter's context and the record's
                // file, then fills both the thumbnail and the name view.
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
            holder.percentView.setVisibility(View.GONE);
        }
        else{
            // A recycled holder may have shown a finished row, so its bar, text and thumbnail go.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.percentView.setVisibility(View.VISIBLE);
            // Clearing the Glide target cancels any load still running for a finished row this
            // holder showed earlier, so that image cannot land after the reset.
            Glide.with(context).clear(holder.thumbView);
            holder.thumbView.setImageDrawable(null);
            holder.nameView.setText("Receiving file...");
        }
    }


    public class ReceiveProgressViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        ProgressBar progressBar;
        TextView percentView;
        ImageView thumbView;

        public ReceiveProgressViewHolder(@NonNull View itemView) {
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
    public interface ReceiveClickListener{
        void onItemClick(FileRecord item);
    }

    public void setListener(ReceiveClickListener listener) {
        this.listener = listener;
    }
}
