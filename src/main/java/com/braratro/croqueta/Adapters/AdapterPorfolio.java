/*
 * Shows a student's portfolio sheets as images in a RecyclerView; Glide loads each one from a jpg
 * file in app storage named after the sheet's image guid. Tapping an image stores that sheet in
 * Application.getInstance().selectedSheet and opens PorfolioDetailActivity with the student name
 * in the "studentName" extra. The detail screen gets the sheet only through that shared field.
 * refreshEvents replaces the list and redraws every row.
 */
package com.braratro.croqueta.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.braratro.croqueta.Activities.PorfolioDetailActivity;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.File;
import java.util.ArrayList;

public class AdapterPorfolio extends RecyclerView.Adapter<AdapterPorfolio.ViewHolder> {

    private ArrayList<SheetModel> list;
    private Context context;
    private String studentName;

    public AdapterPorfolio(Context context, ArrayList<SheetModel> list, String studentName) {

        this.context = context;
        this.list = list;
        this.studentName = studentName;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        AppLogger.info("createViewHolder");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_porfolio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // The path is ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + guid + ".jpg", so guid "abc"
        // gives <root>Pictures/Porfolios/abc.jpg; the root must end with a path separator for the
        // join to form a valid path.
        Glide.with(context).load(new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + list.get(position).getImageGuid() + ".jpg")).into(holder.ivPorfolio);
        holder.ivPorfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener uses the position captured at bind time, so it picks the right
                // sheet only while the list is unchanged since the last bind; refreshEvents
                // triggers a rebind of all rows.
                AppLogger.info("click on porfolio " + list.get(position).getGuid());

                // The intent is built with the application context but started through the
                // adapter's context.
                Intent intent = new Intent(context.getApplicationContext(), PorfolioDetailActivity.class);
                AppLogger.info("Student Name: " + studentName);
                intent.putExtra("studentName", studentName);
                // Set before startActivity so the detail screen finds this sheet already stored
                // when it reads the field.
                Application.getInstance().selectedSheet = list.get(position);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPorfolio;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPorfolio = itemView.findViewById(R.id.iv_porfolio_student_detail);
        }
    }

    /**
     * Keeps the caller's list object rather than a copy, then rebinds every row.
     */
    public void refreshEvents(ArrayList<SheetModel> list) {

        this.list = list;
        notifyDataSetChanged();
    }
}
