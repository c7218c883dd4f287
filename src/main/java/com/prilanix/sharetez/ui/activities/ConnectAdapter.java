/*
 * Shows a list of key/value pairs as connection rows: the key gives each row its name and avatar,
 * and the value gives its id line. Pairs arrive through submitList, and DiffUtil matches them by
 * key. A tap on a row hands the pair at that row's current position to the listener set with
 * setListener, if there is one.
 */
package com.prilanix.sharetez.ui.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.AvatarProvider;
import com.prilanix.sharetez.model.KeyValuePair;
import com.bumptech.glide.RequestBuilder;

public class ConnectAdapter extends ListAdapter<KeyValuePair,ConnectAdapter.ConnectViewHolder> {
    /**
     * Rows are matched by key, so a pair with a new value under an unchanged key updates its row
     * instead of being removed and inserted.
     */
    private static final DiffUtil.ItemCallback<KeyValuePair> diffCallback=new DiffUtil.ItemCallback<KeyValuePair>() {
        @Override
        public boolean areItemsTheSame(KeyValuePair oldItem, KeyValuePair newItem) {
            return oldItem.getKey().equals(newItem.getKey());
        }

        @Override
        public boolean areContentsTheSame(KeyValuePair oldItem, KeyValuePair newItem) {
            // Contents count as unchanged only when the very same object is resubmitted, so an
            // equal but new KeyValuePair always rebinds its row.
            return oldItem==newItem;
        }
    };
    /**
     * Used only to start the Glide avatar loads in onBindViewHolder.
     */
    Context context;
    OnItemClickListener listener;
    public ConnectAdapter(Context context) {
        super(diffCallback);
        this.context=context;
    }

    @Override
    public void onBindViewHolder(ConnectViewHolder holder, int position) {
        // The key is "name" or "name:avatarIndex", split at its last ':' only
        String imageLabel[]=getItem(position).getKey().split(":(?=[^:]*$)");
        holder.nameView.setText(imageLabel[0]);

        // For example, "phone:3" shows "phone" with avatar 3, and "phone" alone, or with a
        // non-numeric suffix, uses avatar 0.
        RequestBuilder<Drawable> itemTypeBuilder = imageLabel.length > 1 && imageLabel[1].matches("\\d+") ?

                com.bumptech.glide.Glide.with(context).load(AvatarProvider.getAvatarResId(Integer.parseInt(imageLabel[1])))
                :
                com.bumptech.glide.Glide.with(context).load(AvatarProvider.getAvatarResId(0));

        // Decodes the avatar at 200 by 200 pixels and center-crops it to fill the image view.
        itemTypeBuilder.override(200, 200)
                .centerCrop()
                .into(holder.imageView);

        holder.idView.setText(getItem(position).getValue());
    }

    @Override
    public ConnectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_connect_views,parent,false);
        return new ConnectViewHolder(itemView);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ConnectViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView idView;
        ImageView imageView;

        public ConnectViewHolder(View itemView) {
            super(itemView);

            nameView=itemView.findViewById(R.id.connect_name);
            idView=itemView.findViewById(R.id.connect_id);
            imageView=itemView.findViewById(R.id.connect_image_view);

            // The listener field is read when the click happens, so setListener works whether it
            // is called before or after rows exist.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // While a row is being removed or an update is not yet laid out,
                        // getAdapterPosition returns NO_POSITION, and the click is dropped.
                        int idx=getAdapterPosition();
                        if(idx!=RecyclerView.NO_POSITION){
                            listener.onItemClick(getItem(idx));
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(KeyValuePair item);
    }
}
