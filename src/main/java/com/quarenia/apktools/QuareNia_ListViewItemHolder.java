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

    /**
     * Looks up each row view once per holder, so binding only has to set values. The ids must
     * exist in each_list_item, or the matching field stays null.
     */
    public QuareNia_ListViewItemHolder(View itemView) {
        super(itemView);
        textViewAppName = (TextView) itemView.findViewById(R.id.textView_app_name);
        textViewAppSize = (TextView) itemView.findViewById(R.id.textView_app_size);
        textViewAppPackage = (TextView) itemView.findViewById(R.id.textView_app_package);
        imageViewAppIcon = (ImageView) itemView.findViewById(R.id.imageViewApp_icon);
        imageViewOptions = (ImageView) itemView.findViewById(R.id.imageViewOptions);
        layoutListItemAllApps = (LinearLayout) itemView.findViewById(R.id.layoutListItemAllApps);
    }
}
