/*
 * Lists installed apps with a checkbox per row for choosing app links to share. Selection is held
 * as one "T"/"F" flag per position, all "F" at first. getView rebuilds each row from listOfApps
 * and restores its flag before wiring a listener that keeps the flag, counter and the link
 * screen's counterFab in step.
 */
package com.quarenia.apktools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the same selection scheme as the APK share adapter, but toggles drive the counterFab of
 * QuareNia_ShareAmultipleAppsLink.
 */
public class QuareNia_MultipleCheckBoxAppLinksShareListAdapter extends BaseAdapter {

    Context mContext;
    public List<EachAppItem> listOfApps;
    public LayoutInflater layoutInflater;
    /**
     * Checked rows so far, moved by one per toggle; checking three rows and clearing one leaves it
     * at 2.
     */
    int counter = 0;

    /**
     * Indexed like listOfApps and sized once in the constructor, so every position getView is
     * given must already exist when the adapter is built.
     */
    ArrayList<String> selectedAppPositionsArrayList = new ArrayList<String>();

    public QuareNia_MultipleCheckBoxAppLinksShareListAdapter(Context applicationContext, List<EachAppItem> listOfApps) {
        layoutInflater = (LayoutInflater.from(applicationContext));
        this.listOfApps = listOfApps;
        this.mContext = applicationContext;


        for (int i = 0; i < listOfApps.size(); i++) {
            selectedAppPositionsArrayList.add(i, "F");

        }
    }

    @Override
    public int getCount() {
        return listOfApps.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position rather than the app object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Inflating anew on each call means the listener attached below is the only one on this
        // checkbox.
        view = layoutInflater.inflate(R.layout.quarenia_each_list_item_checkbox, parent, false);

        TextView name = view.findViewById(R.id.textView_app_nameCheckBox);
        TextView size = view.findViewById(R.id.textView_app_sizeCheckBox);
        TextView packages = view.findViewById(R.id.textView_app_packageCheckBox);
        ImageView icon = view.findViewById(R.id.imageViewApp_iconCheckBox);
        CheckBox cb = view.findViewById(R.id.checkBoxListItem);

        final EachAppItem app = listOfApps.get(position);

        name.setText(app.name);
        packages.setText(app.packages);

        size.setText("Size : " + app.size + " MB");
        icon.setImageDrawable(app.icon);



        // Setting the state before the listener is attached keeps this restore from changing
        // counter or counterFab.
        if (selectedAppPositionsArrayList.get(position).equals("T")) {
            cb.setChecked(true);

        } else {
            cb.setChecked(false);
        }


        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // cb.isChecked() already holds the new state here, the same value as b.
                if (cb.isChecked()) {

                    selectedAppPositionsArrayList.set(position, "T");
                    counter++;
                    QuareNia_ShareAmultipleAppsLink.counterFab.increase();

                } else {

                    selectedAppPositionsArrayList.set(position, "F");
                    counter--;
                    QuareNia_ShareAmultipleAppsLink.counterFab.decrease();

                }
            }
        });

        return view;
    }
}
