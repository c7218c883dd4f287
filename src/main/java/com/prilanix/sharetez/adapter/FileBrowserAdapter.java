/*
 * Browses external storage one folder at a time, listing subfolders before files, and lets the
 * user select files or whole folders through MediaRepository and MediaCache. The current path is a
 * stack of MediaFile objects; the nested BreadcrumbAdapter shows those same objects as buttons in
 * the RecyclerView passed to the constructor. Entering a folder or tapping a crumb pushes or pops
 * the stack and the crumbs together, and loadFolder then rebuilds the rows. loadFolder also
 * snapshots the rows into allFiles, which the filter searches before its results replace the
 * displayed rows. Each bind also gives MediaCache a listener whose canHide steps one folder up
 * while not at the root.
 */
package com.prilanix.sharetez.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.MediaCache;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Uses the raw adapter type because rows come from two holder classes chosen by view type.
 */
public class FileBrowserAdapter extends RecyclerView.Adapter implements Filterable {

    Context context;
    /**
     * recyclerView is the breadcrumb strip that receives BreadcrumbAdapter. attachedRecyclerView
     * is set through setAttachedRecyclerView, may stay null, and is only scrolled when canHide
     * steps up a level.
     */
    RecyclerView recyclerView,attachedRecyclerView;
    BreadcrumbAdapter breadcrumbAdapter;
    /**
     * Root at the bottom, open folder on top. canHide pops only while more than one entry remains,
     * and breadcrumb taps stop at the tapped folder, so the root stays at the bottom.
     */
    Stack<MediaFile> pathStack;
    ArrayList<MediaFile> displayedFiles;

    /**
     * It holds latest cached list for search/filter purposes
     */
    ArrayList<MediaFile> allFiles;

    int lastPosition;


    /**
     * Installs the breadcrumb adapter on the given RecyclerView and opens the external storage
     * root, so the root folder is listed before the constructor returns.
     */
    public FileBrowserAdapter(Context context, RecyclerView recyclerView) {

        this.context = context;
        this.recyclerView = recyclerView;
        breadcrumbAdapter=new BreadcrumbAdapter(this);
        recyclerView.setAdapter(breadcrumbAdapter);
        File rootFolder=new File(Environment.getExternalStorageDirectory(),"");
        MediaFile rootFolderFile=new MediaFile(rootFolder);
        pathStack=new Stack<>();
        displayedFiles=new ArrayList<>();

        pathStack.push(rootFolderFile);
        breadcrumbAdapter.addItem(rootFolderFile);
        loadFolder(rootFolderFile);



    }

    /**
     * Sets the file's folder to "Files" before adding or removing it in MediaRepository, the same
     * tag bindFolder passes with whole-folder changes.
     */
    private void updateFileSelection(boolean status, MediaFile file){
        file.setFolder("Files");
        if (status){
            MediaRepository.getInstance().addItem(file);
        }else{
            MediaRepository.getInstance().removeItem(file);
        }
    }



    private void bindFile(FileViewHolder holder,MediaFile file){
        holder.name.setText(file.getName());
        // Glide loads a preview straight from the file's Uri, with the generic file icon as the
        // placeholder while it loads.
        Glide.with(context)
                .load(Uri.fromFile(file))
                .centerCrop()
                .placeholder(R.drawable.ic_baseline_insert_drive_file_24)
                .into(holder.icon);
        // Checked state comes from MediaCache on every bind, since recycled holders keep the
        // previous row's state.
        holder.checkBox.setChecked(MediaCache.getInstance().isSelected(file));

        // A CheckBox toggles itself before its click listener runs, so isChecked already holds the
        // new state here.
        holder.checkBox.setOnClickListener(v->{
            updateFileSelection(holder.checkBox.isChecked(),file);
        });

        // A tap on the row body reverses the state stored in MediaCache and mirrors it on the
        // checkbox; setChecked does not trigger the checkbox's click listener, so the repository
        // is updated only once.
        holder.itemView.setOnClickListener(v->{
            boolean selected=!MediaCache.getInstance().isSelected(file);

            holder.checkBox.setChecked(selected);
            updateFileSelection(selected,file);
            lastPosition=holder.getAdapterPosition();
        });

    }

    private void bindFolder(FolderViewHolder holder, MediaFile folder){

        // The number in brackets is the entry count that loadFolder stored, e.g. "DCIM (12)".
        holder.name.setText(folder.getName()+" ("+folder.getIndex()+")");
        holder.itemView.setOnClickListener(v->{
            // A selected folder is not opened: tapping it clears the selection of its direct
            // entries and its own flag. Only an unselected folder is entered.
            if (MediaCache.getInstance().isSelected(folder)){

                MediaRepository.getInstance().removeFiles(folder.listFiles(),"Files");
                MediaCache.getInstance().setSelected(folder,false);
                holder.checkBox.setChecked(false);
            }else {
                // The push comes before loadFolder so that the stack's top matches the listed
                // folder when canHide or a crumb tap reads it later.
                pathStack.push(folder);
                loadFolder(folder);
                breadcrumbAdapter.addItem(folder);
            }
        });
        holder.checkBox.setChecked(MediaCache.getInstance().isSelected(folder));
        // Selection is read from MediaCache rather than the checkbox. folder.listFiles(), the
        // folder's direct entries, goes to MediaRepository with the "Files" tag before the
        // folder's own flag is stored.
        holder.checkBox.setOnClickListener(v->{
            boolean selected= !MediaCache.getInstance().isSelected(folder);

            if (selected)
                MediaRepository.getInstance().addFiles(folder.listFiles(),"Files");
            else
                MediaRepository.getInstance().removeFiles(folder.listFiles(),"Files");

            MediaCache.getInstance().setSelected(folder,selected);
        });
    }

    /**
     * Rebuilds displayedFiles in two passes, all subfolders and then all files, each kept in the
     * order listFiles returns; entries [a.jpg, Music, b.txt] become [Music, a.jpg, b.txt].
     */
    private void loadFolder(File folderFile){
        File[] innerFiles=folderFile.listFiles();
        // A folder that cannot be listed shows as empty.
        if (innerFiles==null) innerFiles=new File[0];

        displayedFiles.clear();

        // View type 100 marks a folder, 123 a file
        for (File file:innerFiles){
            if (file.isDirectory()){

                MediaFile mediaFile=new MediaFile(file);
                mediaFile.setType(100);
                // Each subfolder is listed again here only to count its entries; one that cannot
                // be listed counts as 0.
                File[] children=file.listFiles();
                mediaFile.setIndex(children==null ? 0 : children.length);
                displayedFiles.add(mediaFile);
            }
        }
        for (File file:innerFiles){
            if (!file.isDirectory()){
                MediaFile mediaFile=new MediaFile(file);
                mediaFile.setType(123);
                displayedFiles.add(mediaFile);
            }
        }

        notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(recyclerView.getBottom());


        // The snapshot is taken after the rows are rebuilt, so the filter searches only the open
        // folder, and opening another folder shows its full listing whatever the earlier query
        // was.
        allFiles=new ArrayList<>(displayedFiles);
    }

    public void setAttachedRecyclerView(RecyclerView recyclerView){
        this.attachedRecyclerView=recyclerView;
    }

    @Override
    public int getItemCount() {
        return displayedFiles.size();
    }

    /**
     * Returns the type stored by loadFolder (100 or 123), which onCreateViewHolder uses to pick
     * the holder class.
     */
    @Override
    public int getItemViewType(int position) {
        return displayedFiles.get(position).type;
    }


    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaFile mediaFile=displayedFiles.get(position);
        if (mediaFile.isDirectory())
            bindFolder((FolderViewHolder) holder,mediaFile);
        else if (mediaFile.isFile())
            bindFile((FileViewHolder) holder, mediaFile);

        // Each bind hands MediaCache a new listener that captures this row's position, the
        // position attachedRecyclerView is scrolled to. canHide pops the stack, drops that crumb,
        // reloads the new top and returns false; at the root it changes nothing and returns true.
        MediaCache.getInstance().setListener(new MediaCache.ActionListener() {
            @Override
            public boolean canHide() {

                if (pathStack.size()>1) {
                    breadcrumbAdapter.removeItem(pathStack.pop());
                    if (attachedRecyclerView!=null)
                        attachedRecyclerView.smoothScrollToPosition(position);
                    loadFolder(pathStack.peek());
                    return false;
                }

                return true;
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types set by loadFolder have a holder; any other value yields null.
        switch (viewType){
            case 123:
                return new FileBrowserAdapter.FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_video,parent,false));

            case 100:
                return new FileBrowserAdapter.FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_folder,parent,false));
        }
        return null;
    }


    class FileViewHolder extends RecyclerView.ViewHolder{

        CheckBox checkBox;
        TextView name,size;
        ImageView icon;


        public FileViewHolder(@NonNull View itemView) {
            super(itemView);

            name=itemView.findViewById(R.id.tv_name);
            size=itemView.findViewById(R.id.tv_size);
            icon=itemView.findViewById(R.id.image_view);
            checkBox=itemView.findViewById(R.id.ch_box);

        }

    }


    class FolderViewHolder extends RecyclerView.ViewHolder{

        CheckBox checkBox;
        TextView name;


        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);

            name=itemView.findViewById(R.id.tv_folder);
            checkBox=itemView.findViewById(R.id.ch_box);
        }
    }

    /**
     * Shows pathStack as a row of buttons, root first. items holds the very MediaFile objects
     * pushed on the stack, which the identity check in the click handler relies on.
     */
    public static class BreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.BreadcrumbViewHolder> {

        Context context;
        FileBrowserAdapter parentAdapter;
        ArrayList<MediaFile> items;


        public BreadcrumbAdapter(FileBrowserAdapter parentAdapter) {
             this.parentAdapter=parentAdapter;
        }

        /**
         * items is created on the first addItem, which the outer constructor makes for the root;
         * getItemCount reads items without a null check.
         */
        private void addItem(MediaFile file){
            if (items==null)
                items=new ArrayList<>();
            items.add(file);
            notifyDataSetChanged();
        }

        /**
         * Called both by the click handler below and by canHide, each time with the entry just
         * popped from the stack.
         */
        public void removeItem(MediaFile file){
            if (items==null)
                items=new ArrayList<>();
            items.remove(file);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull BreadcrumbViewHolder holder, int position) {
            MediaFile mediaFile=items.get(position);
            holder.button.setText(mediaFile.getName());
            // Pops the stack, dropping each popped crumb, until the tapped folder is on top, then
            // lists it. With a stack of root, A, B, tapping A pops B and opens A; tapping the open
            // folder pops nothing and just reloads it.
            holder.button.setOnClickListener(v->{

                while (parentAdapter.pathStack.peek()!=mediaFile){
                    removeItem(parentAdapter.pathStack.pop());
                }

                notifyDataSetChanged();
                parentAdapter.loadFolder(parentAdapter.pathStack.peek());
            });

        }

        @NonNull
        @Override
        public BreadcrumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (context==null)
                context=parent.getContext();
            return new BreadcrumbViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_horizon,parent,false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class BreadcrumbViewHolder extends RecyclerView.ViewHolder{

            MaterialButton button;

            public BreadcrumbViewHolder(@NonNull View itemView) {
                super(itemView);

                button=itemView.findViewById(R.id.tv_folder);
            }
        }
    }

    /**
     * Matches the lower-cased, trimmed query against each display name in allFiles; a null or
     * empty query restores the whole folder.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraints) {
            List<MediaFile> filteredList = new ArrayList<>();

            if (constraints == null || constraints.length() == 0) {
                filteredList.addAll(allFiles);
            } else {
                String filterPattern = constraints.toString().toLowerCase().trim();

                for (MediaFile item : allFiles) {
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
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the rows in place on the main thread. allFiles is left unchanged, so later
            // queries still see the full folder.
            displayedFiles.clear();
            displayedFiles.addAll((ArrayList) results.values);
            notifyDataSetChanged();
        }
    };
}
