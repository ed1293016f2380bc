/*
 * Shows albums in a RecyclerView, each row with the album's name, its sheet count followed by "
 * capturas", and an image that Glide loads from the album's path. Tapping a row stores that album
 * in the shared Application instance's selectedAlbum field and starts
 * PorfolioAlbumStudentsActivity with no extras, so the chosen album reaches that screen only
 * through the shared field. refreshEvents swaps in a new list and redraws every row.
 */
package com.braratro.croqueta.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.braratro.croqueta.Activities.PorfolioAlbumStudentsActivity;
import com.braratro.croqueta.Models.AlbumModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.ArrayList;

public class AdapterAlbum extends RecyclerView.Adapter<AdapterAlbum.ViewHolder> {

    private ArrayList<AlbumModel> list;
    /**
     * Replaced by the parent's context each time a row view is created, so Glide and the click's
     * startActivity run on the RecyclerView's context rather than the one passed to the
     * constructor.
     */
    private Context context;

    public AdapterAlbum(Context context, ArrayList<AlbumModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_album_extended, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        AlbumModel album = list.get(position);

        AppLogger.info("album size: " + list.size());

        holder.tvAlbumName.setText(album.getName());
        holder.tvCount.setText(String.valueOf(album.getSheetsCount()) + " capturas");

        Glide.with(context).load(album.getPath()).into(holder.ivSheet);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before startActivity so the field already holds this album when the next
                // screen reads it.
                Application.getInstance().selectedAlbum = album;
                Intent intent = new Intent(context, PorfolioAlbumStudentsActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAlbumName;
        private ImageView ivSheet;
        private ConstraintLayout container;
        private TextView tvCount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cl_album_container);
            ivSheet = itemView.findViewById(R.id.iv_porfolio_album);
            tvAlbumName = itemView.findViewById(R.id.tv_album_name_item);
            tvCount = itemView.findViewById(R.id.tv_album_sheets_count);
        }
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later changes the caller makes to it
     * show up on the next bind; notifyDataSetChanged then rebinds all rows.
     */
    public void refreshEvents(ArrayList<AlbumModel> list) {

        this.list = list;
        notifyDataSetChanged();
    }
}
