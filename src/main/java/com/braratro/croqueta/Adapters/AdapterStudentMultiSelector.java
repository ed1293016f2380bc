/*
 * Presents students as a multi-select list. Each row switches between "active" and "unactive", a
 * value kept as the avatar container's view tag and mirrored by guid in the states map, and every
 * change is reported to StudentSelectorInterface. Binding restores the state of a row that now
 * shows a different student, then paints the selected background and blue name or clears them. The
 * listener is also called with the restored state, so it hears studentSelected or
 * studentUnselected on every bind, not only on taps. Students not yet in the map start as
 * "unactive".
 */
package com.braratro.croqueta.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Interfaces.StudentSelectorInterface;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AdapterStudentMultiSelector extends RecyclerView.Adapter<AdapterStudentMultiSelector.ViewHolder> {

    private ArrayList<StudentModel> list;
    private Context context;
    private StudentSelectorInterface listener;
    /**
     * The tag of each student's row by guid, so a row recycled for another student does not carry
     * the first one's selection.
     */
    private HashMap<String, Object> states = new HashMap<>();

    public AdapterStudentMultiSelector(Context context, ArrayList<StudentModel> list, StudentSelectorInterface listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_student, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final StudentModel student = list.get(position);

        // A row last bound to another student takes this student's own state; a row bound to the
        // same student keeps its tag, as the select-all buttons set it.
        if (!student.getGuid().equals(holder.guid)) {
            // For example, a row that showed guid A and is now bound to B gets tag "active" when
            // states holds B as "active", and "unactive" when B has no entry.
            holder.llAvatarContainer.setTag(states.containsKey(student.getGuid()) ? states.get(student.getGuid()) : "unactive");
            holder.guid = student.getGuid();
        }
        // Written on every bind, even when nothing changed, so each bound student has an entry
        // that refreshEvents and recycling can restore.
        states.put(student.getGuid(), holder.llAvatarContainer.getTag());

        holder.tvName.setText(student.getName());
        holder.tvName.setTypeface(Configuration.typeDog);
        File avatarFile = new File(student.getAvatarPath());

        Glide.with(context).load(avatarFile.getAbsolutePath()).into(holder.ivAvatar);

        holder.clContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the bind-time index and is used here only for logging.
                AppLogger.info("click position: " + position);

                // The toggle is decided by the row's current tag, not by the map, so a tag set
                // from outside on this row is respected.
                if (holder.llAvatarContainer.getTag().equals("active")) {

                    holder.llAvatarContainer.setTag("unactive");
                    // Tag and map are updated together so that a later bind of this student on
                    // another row restores the same state.
                    states.put(student.getGuid(), "unactive");
                    holder.ivAvatar.setBackground(null);
                    holder.tvName.setTextColor(context.getResources().getColor(R.color.black));
                    listener.studentUnselected(student);
                }
                else {

                    holder.llAvatarContainer.setTag("active");
                    states.put(student.getGuid(), "active");
                    holder.ivAvatar.setBackground(context.getResources().getDrawable(R.drawable.selected_background));
                    holder.tvName.setTextColor(context.getResources().getColor(R.color.blue_porfolio));
                    listener.studentSelected(student);
                }
            }
        });

        // A tag that is neither string matches no branch and leaves the row's background and
        // colour as they were.
        if (holder.llAvatarContainer.getTag().equals("unactive")) {

            holder.ivAvatar.setBackground(null);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.black));
            // Because this runs on every bind, the listener can get repeated selected or
            // unselected calls for the same student and must handle duplicates.
            listener.studentUnselected(student);
        }
        else if (holder.llAvatarContainer.getTag().equals("active")) {

            holder.ivAvatar.setBackground(context.getResources().getDrawable(R.drawable.selected_background));
            holder.tvName.setTextColor(context.getResources().getColor(R.color.blue_porfolio));
            listener.studentSelected(student);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the states map, so students still in the new list keep their selection by guid.
     */
    public void refreshEvents(ArrayList<StudentModel> list) {

        this.list = list;
        notifyDataSetChanged();
    }

    public void cleanSelections() {
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivAvatar;
        public TextView tvName;
        public ConstraintLayout clContainer;
        public LinearLayout llAvatarContainer;
        /** The student last bound to this row. */
        String guid;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            clContainer = itemView.findViewById(R.id.cl_student_container);
            llAvatarContainer = itemView.findViewById(R.id.ll_avatar_container);
            ivAvatar = itemView.findViewById(R.id.iv_student_avatar);
            tvName = itemView.findViewById(R.id.tv_student_name);
        }
    }
}
