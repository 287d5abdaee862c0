/*
 * Caches the views of one each_list_item row so QuareNia_AllAppsRecycleViewAdapter can bind data
 * without searching the row again. The constructor looks each view up once by id, and a missing id
 * leaves that field null.
 */
package com.quarenia.apktools;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class QuareNia_ListViewItemHolder extends RecyclerView.ViewHolder {

    TextView textViewAppName, textViewAppSize, textViewAppPackage;
    ImageView imageViewAppIcon, imageViewOptions;
    LinearLayout layoutListItemAllApps;

    public QuareNia_ListViewItemHolder(View itemView) {
        super(itemView);
        textViewAppName = itemView.findViewById(R.id.textView_app_name);
        textViewAppSize = itemView.findViewById(R.id.textView_app_size);
        textViewAppPackage = itemView.findViewById(R.id.textView_app_package);
        imageViewAppIcon = itemView.findViewById(R.id.imageViewApp_icon);
        imageViewOptions = itemView.findViewById(R.id.imageViewOptions);
        layoutListItemAllApps = itemView.findViewById(R.id.layoutListItemAllApps);
    }
}
