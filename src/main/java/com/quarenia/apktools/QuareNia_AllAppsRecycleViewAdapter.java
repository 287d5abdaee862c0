/*
 * Feeds a RecyclerView with one plain row per EachAppItem, with no selection. onCreateViewHolder
 * inflates each_list_item and wraps it in a QuareNia_ListViewItemHolder; onBindViewHolder fills
 * that holder's cached views with the app's name, size in MB, package and icon.
 */
package com.quarenia.apktools;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class QuareNia_AllAppsRecycleViewAdapter extends RecyclerView.Adapter<QuareNia_ListViewItemHolder> {

    public List<EachAppItem> listOfApps;
    Context mContext;

    public QuareNia_AllAppsRecycleViewAdapter(Context applicationContext, List<EachAppItem> listOfApps) {

        this.listOfApps = listOfApps;
        this.mContext = applicationContext;
    }

    @Override
    public QuareNia_ListViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.each_list_item, parent, false);
        return new QuareNia_ListViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(QuareNia_ListViewItemHolder holder, int position) {

        EachAppItem app = listOfApps.get(position);

        holder.textViewAppName.setText(app.name);
        holder.textViewAppSize.setText("Size : " + app.size + " MB");
        holder.textViewAppPackage.setText(app.packages);
        holder.imageViewAppIcon.setImageDrawable(app.getIcon());

    }

    @Override
    public int getItemCount() {

        // A null list yields zero rows and a log line instead of an exception, so onBindViewHolder
        // is never asked to read it.
        if (listOfApps != null) {

            return listOfApps.size();
        }

        Log.i("AllAppsAdapter", "listofApps is null");
        return 0;
    }
}
