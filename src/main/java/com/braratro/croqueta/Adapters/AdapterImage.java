package com.braratro.croqueta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.braratro.croqueta.Activities.SmileDetailActivity;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of a class's smile photos, as thumbs, from a list of smile guids. Tapping one opens
 * SmileDetailActivity for that guid, the thumb growing into the full photo.
 */
public class AdapterImage extends RecyclerView.Adapter<AdapterImage.ViewHolder> {

    private ArrayList<String> list;
    private Context context;

    public AdapterImage(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The gallery passes the application context; the RecyclerView's context is the activity,
        // which the shared-element transition needs.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_smile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final String guid = list.get(position);

        Glide.with(context).load(new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/" + guid + "_thumb.jpg")).into(holder.ivSmile);

        holder.ivSmile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SmileDetailActivity.class);
                intent.putExtra("guid", guid);
                // The detail screen gives its photo this same name so the animation pairs them.
                intent.putExtra("transition_smile", ViewCompat.getTransitionName(holder.ivSmile));

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, holder.ivSmile, ViewCompat.getTransitionName(holder.ivSmile));
                context.startActivity(intent, options.toBundle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSmile;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSmile = (ImageView) itemView.findViewById(R.id.iv_smile_thumb);
            ivSmile.setTransitionName("transition_smile");
        }
    }

    /**
     * Replaces the list reference (the newly selected class's smiles), then redraws every cell.
     */
    public void refreshEvents(ArrayList<String> list) {

        this.list = list;
        notifyDataSetChanged();
    }
}
