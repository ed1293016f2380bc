/*
 * Lists saved compositions in a RecyclerView, each with a preview image, a bold name and a date
 * formatted from a millisecond value. Tapping the preview opens LightBoxActivity with the
 * composition's name in the "name" extra. The more icon and the rename, duplicate and delete
 * entries report through CompositionInterface.onClick, passing the clicked view, the holder's
 * current adapter position and an action string: "more", "rename", "duplicate" or "delete". The
 * adapter changes no data itself and only ever hides the llMore menu container, so showing the
 * menu and acting on the three entries are left to the listener.
 */
package com.braratro.croqueta.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.braratro.croqueta.Activities.LightBoxActivity;
import com.braratro.croqueta.Activities.LightBoxInitialActivity;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Interfaces.CompositionInterface;
import com.braratro.croqueta.Models.CompositionModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Tools;

import java.util.ArrayList;

public class AdapterComposition extends RecyclerView.Adapter<AdapterComposition.ViewHolder> {

    private Context context;
    private ArrayList<CompositionModel> list;
    private LightBoxInitialActivity activity;
    private CompositionInterface listener;

    /**
     * Holds the preview and name views, the date view, the more icon and the llMore menu container
     * with its rename, duplicate and delete entries.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPreview, ivMore;
        TextView tvName, tvDate;
        LinearLayout llMore, llRename, llDuplicate, llDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivPreview = itemView.findViewById(R.id.iv_preview_composition);
            tvName = itemView.findViewById(R.id.tv_composition_name);
            tvDate = itemView.findViewById(R.id.tv_composition_date);
            ivMore = itemView.findViewById(R.id.iv_composition_more);
            llMore = itemView.findViewById(R.id.ll_composition_more_container);
            llRename = itemView.findViewById(R.id.ll_rename_composition);
            llDuplicate = itemView.findViewById(R.id.ll_duplicate_composition);
            llDelete = itemView.findViewById(R.id.ll_delete_composition);
        }
    }

    public AdapterComposition(Context context, ArrayList<CompositionModel> list, LightBoxInitialActivity activity, CompositionInterface listener) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_composition, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        final CompositionModel composition = list.get(position);

        Glide.with(context).load(composition.getPreview()).into(viewHolder.ivPreview);
        viewHolder.tvName.setText(composition.getName());
        viewHolder.tvName.setTypeface(Configuration.RobotoSlabBold);
        // The "dd/MM/yy" pattern gives a two-digit day, month and year separated by slashes.
        viewHolder.tvDate.setText(Tools.getDateFromMillis(composition.getDate(), "dd/MM/yy"));
        viewHolder.ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LightBoxActivity.class);
                // Passes the text now shown in the name view, which equals composition.getName()
                // as set above unless something edits the TextView later.
                intent.putExtra("name", viewHolder.tvName.getText().toString());
                context.startActivity(intent);
            }
        });

        viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the click happens, not at bind time, so the
                // index stays right after rows above were inserted or removed without a rebind; it
                // is RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener.onClick(v, viewHolder.getAdapterPosition(), "more");
            }
        });

        viewHolder.llRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is hidden before the listener is told, so it is closed whatever the
                // listener does next; the duplicate and delete entries do the same.
                viewHolder.llMore.setVisibility(View.GONE);
                listener.onClick(view, viewHolder.getAdapterPosition(), "rename");
            }
        });

        viewHolder.llDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.llMore.setVisibility(View.GONE);
                listener.onClick(view, viewHolder.getAdapterPosition(), "duplicate");
            }
        });

        viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.llMore.setVisibility(View.GONE);
                listener.onClick(view, viewHolder.getAdapterPosition(), "delete");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
