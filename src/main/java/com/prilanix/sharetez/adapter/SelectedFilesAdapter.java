/*
 * Lists a given set of MediaFile items read-only, showing each size plus an icon and name chosen
 * by the kind of file, and opens a file in another app when its row is tapped. Files that parse as
 * package archives show their own label and icon, folders show a folder icon, and other files get
 * a Glide preview with an audio or generic placeholder. Tapped files are passed out as
 * FileProvider content Uris with read permission granted to the app the user picks.
 */
package com.prilanix.sharetez.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.MediaFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.net.URLConnection;
import java.util.ArrayList;

public class SelectedFilesAdapter extends RecyclerView.Adapter<SelectedFilesAdapter.SelectedFileViewHolder> {
    /**
     * Held by reference, not copied, so changes callers make to the list appear once they notify
     * the adapter.
     */
    public ArrayList<MediaFile> files;
    Context context;
    public SelectedFilesAdapter(ArrayList<MediaFile> files) {
        this.files = files;
    }

    public class SelectedFileViewHolder extends RecyclerView.ViewHolder{

        public ImageButton removeButton;
        public TextView name,size;
        ImageView icon;

        public SelectedFileViewHolder(@NonNull View itemView) {
            super(itemView);


            name=itemView.findViewById(R.id.tv_name);
            size=itemView.findViewById(R.id.tv_size);
            icon=itemView.findViewById(R.id.image_view);
            removeButton=itemView.findViewById(R.id.cross);

        }
    }

    /**
     * Same integer-division formatting as BottomSheetAdapter: 5,368,709,120 bytes becomes
     * 5,242,880 KB, then 5120 MB, then "5 GB", while 1023 gives "1023 Bytes".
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

    @NonNull
    @Override
    public SelectedFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context==null)
            context=parent.getContext();

        return new SelectedFileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row_bottom_sheet,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedFileViewHolder holder, int position) {
        MediaFile file=files.get(position);
        holder.size.setText(formatSize(file.length()));
        // The remove button in the shared row layout is hidden on every bind, so rows here offer
        // no removal.
        holder.removeButton.setVisibility(View.GONE);

        // The MIME type is guessed from the file name alone; it is null for an unknown extension,
        // which sends the file to the folder or generic branch.
        String mimetype= URLConnection.guessContentTypeFromName(file.getPath());

        PackageManager packageManager=context.getPackageManager();
        PackageInfo info=null;
        // Only types starting with "app" are parsed as a package archive, so other files skip that
        // parse.
        if ( mimetype!=null && mimetype.startsWith("app") )
            info=packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);

        // Only archives that parse as a package show their app icon and label
        if ( info!=null ){
            // Pointing both source paths at the archive lets loadIcon and loadLabel read the
            // resources from the file itself.
            info.applicationInfo.sourceDir=file.getAbsolutePath();
            info.applicationInfo.publicSourceDir=file.getAbsolutePath();

            Drawable icon=info.applicationInfo.loadIcon(packageManager);
            String appname=(String)info.applicationInfo.loadLabel(packageManager);

            Glide.with(context)
                    .load(icon)
                    .centerCrop()
                    .placeholder(R.drawable.ic_baseline_insert_drive_file_24)
                    .into(holder.icon);

            holder.name.setText(appname);
        }else if (file.isDirectory()){

            holder.name.setText(file.getName());
            holder.icon.setImageResource(R.drawable.ic_baseline_folder_24);
        } else {
            holder.name.setText(file.getName());
            RequestBuilder<Drawable> i;
            // Audio files get a music-note placeholder and all other files the launcher icon; both
            // try to load a preview from the file's Uri.
            if (mimetype!=null && mimetype.startsWith("audio") ){

                i = Glide.with(context)
                        .load(Uri.fromFile(file))
                        .centerCrop()
                        .placeholder(R.drawable.ic_baseline_music_note_24);
            }else {

                i = Glide.with(context)
                        .load(Uri.fromFile(file))
                        .centerCrop()
                        .placeholder(R.mipmap.ic_launcher_round);
            }

            i.into(holder.icon);
        }


        // The content Uri comes from FileProvider under a fixed authority, and the read grant lets
        // the chosen app open it. Any exception while building the Uri or starting the chooser
        // ends in a toast.
        holder.itemView.setOnClickListener(v->{
            try {
                Uri uri = FileProvider.getUriForFile(context, "com.prilanix.sharetez.FileProvider", file);
                String type= URLConnection.guessContentTypeFromName(file.getPath());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(uri,type);
                context.startActivity(Intent.createChooser(i,"Open File"));
            }catch (Exception e){

                Toast.makeText(context,"No App Found To Open",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
