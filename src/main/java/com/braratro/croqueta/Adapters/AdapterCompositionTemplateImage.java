/*
 * Feeds an AbsListView-based grid with square cells for template image assets; picking one returns
 * the asset's name and category to the hosting activity as its result and closes it. Cells are
 * ImageViews built in code, and a convertView handed back by the list is reused as a cell.
 */
package com.braratro.croqueta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.braratro.croqueta.Models.ImageAssetsModel;
import com.braratro.croqueta.Resources;

import java.util.ArrayList;

public class AdapterCompositionTemplateImage extends BaseAdapter {

    private ArrayList<ImageAssetsModel> list;
    private Context context;
    /**
     * The activity that receives the result and is finished when an image is picked; its own
     * starting intent carries the result back.
     */
    private Activity activity;

    public AdapterCompositionTemplateImage(Context context, Activity activity, ArrayList<ImageAssetsModel> list) {

        this.context = context;
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ImageView imageView;
        if (view == null) {
            imageView = new ImageView(context);
            // Each side is the screen width divided by 3.2, truncated by the int cast; for example
            // a 1080 px wide screen gives 1080 / 3.2 = 337.5, so 337 px.
            imageView.setLayoutParams(new AbsListView.LayoutParams((int) (Resources.getScreenWidth() / 3.2), (int) (Resources.getScreenWidth() / 3.2)));
        }
        else {
            imageView = (ImageView) view;
        }

        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.fitCenter();

        Glide.with(context).load(list.get(i).getImage()).apply(options).into(imageView);

        // The listener is set again on every getView, so a recycled cell reports the index it now
        // shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = activity.getIntent();
                intent.putExtra("name", list.get(i).getName());
                // The category is sent as its toString text; a null category throws a
                // NullPointerException here.
                intent.putExtra("category", list.get(i).getCategory().toString());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        return imageView;
    }

    /**
     * Clears and refills the existing list in place instead of replacing the reference. If the
     * argument is the same object as this.list, clear() empties both and nothing is added back.
     */
    public void refreshEvents(ArrayList<ImageAssetsModel> list)
    {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
}
