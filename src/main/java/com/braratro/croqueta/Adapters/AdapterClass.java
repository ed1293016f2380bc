package com.braratro.croqueta.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Models.ClassModel;
import com.braratro.croqueta.R;

import java.util.ArrayList;

/**
 * Rows of the class pickers: each shows a class name, and the row view's tag is that class's
 * guid, which the screens read back in onItemClick to switch class.
 */
public class AdapterClass extends BaseAdapter {

    private Context context;
    private ArrayList<ClassModel> list;

    public AdapterClass(Context context, ArrayList<ClassModel> list) {
        this.context = context;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_class, viewGroup, false);
        }

        TextView tvName = (TextView) view.findViewById(R.id.tv_class_name);
        tvName.setText(list.get(i).getName());
        tvName.setTypeface(Configuration.typeDog);
        // A recycled row gets the tag of the class it now shows.
        view.setTag(list.get(i).getGuid());

        return view;
    }
}
