/*
 * Lists students in a RecyclerView with each name in a set typeface and an avatar that Picasso
 * loads from the student's avatar file, showing avatar_unknown while loading. The constructor
 * registers this adapter with StudentController as its student listener, so avatarDownloaded
 * redraws every row and a newly downloaded avatar file gets loaded. Tapping a row opens
 * PorfolioStudentDetailActivity with the student object, type "all" and a shared-element
 * transition on the avatar.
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

import com.braratro.croqueta.Activities.PorfolioStudentDetailActivity;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.StudentController;
import com.braratro.croqueta.Interfaces.StudentInterface;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AdapterStudent extends RecyclerView.Adapter<AdapterStudent.ViewHolder> implements StudentInterface {

    private ArrayList<StudentModel> list;
    private Context context;

    public AdapterStudent(Context context, ArrayList<StudentModel> list) {

        this.context = context;
        this.list = list;

        StudentController.setStudentListener(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The click handler casts this context to Activity for the scene transition, so the
        // RecyclerView must live in an Activity or the tap throws a ClassCastException.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_student, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final StudentModel student = list.get(position);

        holder.tvName.setText(student.getName());
        holder.tvName.setTypeface(Configuration.typeDog);

        // A student whose avatar path is null makes the File constructor throw a
        // NullPointerException during binding.
        File avatarFile = new File(student.getAvatarPath());
        Picasso.get().load(avatarFile).placeholder(Resources.getContext().getResources().getDrawable(R.drawable.avatar_unknown)).into(holder.ivAvatar, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        });

        holder.clContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context.getApplicationContext(), PorfolioStudentDetailActivity.class);
                // The student object itself travels in the intent, unlike the album and sheet
                // screens, which read shared Application fields.
                intent.putExtra("student", student);
                // "all" tells the detail screen which kind of list opened it;
                // AdapterStudentForAlbum sends "album".
                intent.putExtra("type", "all");

                // Sends the avatar's transition name, "transition_porfolio" as set in the
                // ViewHolder, so the target screen can give its own view the same name and the
                // animation can match the two.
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
            // Every row's avatar gets the same transition name; only the tapped row's view is
            // passed to makeSceneTransitionAnimation, so only that view takes part in the
            // animation.
            ivAvatar.setTransitionName("transition_porfolio");
            tvName = itemView.findViewById(R.id.tv_student_name);
            tvName.setTransitionName("transition_student_name");

        }
    }

    /**
     * Called through StudentInterface when an avatar has been downloaded; rebinding all rows makes
     * Picasso read each avatar file again.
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
