/*
 * Lists the students of an album in a RecyclerView with each name in a set typeface and an avatar
 * that Glide loads from the student's avatar file. The constructor registers this adapter as
 * StudentController's student listener, so avatarDownloaded redraws every row. Tapping a row opens
 * PorfolioStudentDetailActivity with the student, type "album" and a shared-element transition on
 * the avatar. The rows use the same layout as AdapterStudent.
 */
package com.braratro.croqueta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.braratro.croqueta.Activities.PorfolioStudentDetailActivity;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.StudentController;
import com.braratro.croqueta.Interfaces.StudentInterface;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.R;

import java.io.File;
import java.util.ArrayList;

public class AdapterStudentForAlbum extends RecyclerView.Adapter<AdapterStudentForAlbum.ViewHolder> implements StudentInterface {

    private ArrayList<StudentModel> list;
    private Context context;

    public AdapterStudentForAlbum(Context context, ArrayList<StudentModel> list) {

        this.context = context;
        this.list = list;

        StudentController.setStudentListener(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The click handler casts this context to Activity for the scene transition, so the
        // RecyclerView must be hosted in an Activity.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_student, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final StudentModel student = list.get(position);

        holder.tvName.setText(student.getName());
        holder.tvName.setTypeface(Configuration.typeDog);

        // A null avatar path throws a NullPointerException from the File constructor while
        // binding.
        File avatarFile = new File(student.getAvatarPath());
        // Glide gets the absolute path as a string, and no placeholder is set, so a row shows
        // nothing until the file loads.
        Glide.with(context).load(avatarFile.getAbsolutePath()).into(holder.ivAvatar);

        holder.clContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context.getApplicationContext(), PorfolioStudentDetailActivity.class);
                intent.putExtra("student", student);
                // "album" tells the detail screen it was opened from an album's student list,
                // while AdapterStudent sends "all".
                intent.putExtra("type", "album");

                intent.putExtra("transition_porfolio", ViewCompat.getTransitionName(holder.ivAvatar));

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, holder.ivAvatar, ViewCompat.getTransitionName(holder.ivAvatar));
                context.startActivity(intent, options.toBundle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivAvatar;
        public TextView tvName;
        public ConstraintLayout clContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            clContainer = itemView.findViewById(R.id.cl_student_container);
            ivAvatar = itemView.findViewById(R.id.iv_student_avatar);
            ivAvatar.setTransitionName("transition_porfolio");
            // Only the avatar gets a transition name here, so unlike AdapterStudent the name view
            // takes no part in the shared-element animation.
            tvName = itemView.findViewById(R.id.tv_student_name);

        }
    }

    /**
     * Rebinding every row when an avatar download finishes makes Glide load each avatar file
     * again.
     */
    @Override
    public void avatarDownloaded() {


        notifyDataSetChanged();
    }

    @Override
    public void albumUpdated() {

    }

    /**
     * Keeps the caller's list object rather than a copy, then rebinds every row.
     */
    public void refreshEvents(ArrayList<StudentModel> list) {

        this.list = list;
        notifyDataSetChanged();
    }
}
