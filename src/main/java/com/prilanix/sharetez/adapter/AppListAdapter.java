/*
 * Shows app entries (icon, name and path) as filterable rows and lets the user toggle each one as
 * a selection. setApps stores the list to display and a separate copy that the filter searches;
 * the filter's results then replace the displayed list in place. Binding caches each app's icon
 * and name in MediaCache under the path of a MediaFile built from the app's path. A row tap flips
 * the selection read from MediaCache and hands the change to MediaRepository, with the file's
 * folder set to "Apps".
 */
package com.prilanix.sharetez.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.MediaCache;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;
import com.prilanix.sharetez.model.AppInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements Filterable {

    /**
     * Displayed rows. After setApps this is the caller's own list object, so publishResults clears
     * and refills that same list.
     */
    ArrayList<AppInfo> apps;
    Context context;
    PackageManager packageManager;
    /**
     * Copy taken in setApps that the filter always searches, so a query can both narrow and widen
     * the rows. It stays null until setApps runs, so setApps must come before any filtering.
     */
    private LinkedList<AppInfo> unfilteredApps;

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo appInfo= apps.get(position);
        // A fresh MediaFile is built from the app's path on every bind, and the cache calls below
        // key on its absolute path.
        MediaFile file=new MediaFile(appInfo.getPath());
        file.setFolder("Apps");

        Glide.with(context)
                .load(appInfo.getIcon())
                .centerCrop()
                .into(holder.icon);

        MediaCache.getInstance().putThumbnail(file.getAbsolutePath(),appInfo.getIcon());
        MediaCache.getInstance().putTitle(file.getAbsolutePath(),appInfo.getName());
        file.setDisplayName(appInfo.getName());
        holder.name.setText(appInfo.getName());
        // The mark is set on every bind because recycled holders may still show the previous row's
        // state.
        holder.checkBox.setVisibility(MediaCache.getInstance().isSelected(file)? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v->{
            // Selection is re-read from MediaCache at tap time rather than from the view; the mark
            // and MediaRepository then both move to the opposite state.
            boolean selected = !MediaCache.getInstance().isSelected(file);
            holder.checkBox.setVisibility(selected? View.VISIBLE : View.GONE);
            updateSelection(selected,file);
        });


    }

    private void updateSelection(boolean state,MediaFile file){
        if (state){
            MediaRepository.getInstance().addItem(file);
        }else{
            MediaRepository.getInstance().removeItem(file);
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_apps,parent,false));
    }

    /**
     * Replaces the rows and snapshots them into unfilteredApps. It does not notify the
     * RecyclerView, so the caller must call notifyDataSetChanged for the new rows to appear.
     */
    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
        if (packageManager==null)
            this.packageManager = context.getPackageManager();


        unfilteredApps = new LinkedList<>(apps);
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }


    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageButton checkBox;
        TextView name;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(R.id.image_view);
            checkBox=itemView.findViewById(R.id.ch_box);
            name=itemView.findViewById(R.id.tv_name);

        }
    }

    public AppListAdapter(Context context) {
        this.context=context;
        this.packageManager=context.getPackageManager();
        this.apps=new ArrayList<>();
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraints) {
            List<AppInfo> filteredList = new ArrayList<>();
            Log.e("App Tag", " constraints " + constraints);

            if (constraints == null || constraints.length() == 0) {
                filteredList.addAll(unfilteredApps);
            } else {
                String filterPattern = constraints.toString().toLowerCase().trim();

                for (AppInfo item : unfilteredApps) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                        Log.e("App Tag", "performFiltering: "+item.getName() );
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after filtering finishes on a worker thread; the displayed
            // list is emptied and refilled, then every row is redrawn.
            apps.clear();
            apps.addAll((List<AppInfo>) results.values);
            notifyDataSetChanged();
        }
    };
}
