/*
 * Backs a ListView of installed apps with one checkbox per row and remembers which rows are
 * checked. Selection lives in a list of "T"/"F" flags indexed by position, all "F" at
 * construction, so a row rebuilt after scrolling shows its old state. getView builds a fresh row
 * from listOfApps, restores the flag and then attaches the toggle listener.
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

public class MultipleCheckBoxAPKShareListAdapter extends BaseAdapter {

    Context mContext;
    public List<EachAppItem> listOfApps;
    public LayoutInflater layoutInflater;
    /**
     * Count of checked rows kept by this adapter; it starts at zero and moves by one per toggle.
     */
    int counter = 0;

    /**
     * One flag per position in listOfApps, sized once in the constructor, so listOfApps must not
     * grow afterwards: getView reads a flag for every position it is given.
     */
    ArrayList<String> selectedAppPositionsArrayList = new ArrayList<String>();

    public MultipleCheckBoxAPKShareListAdapter(Context applicationContext, List<EachAppItem> listOfApps) {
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
        // Returns the position itself, not the EachAppItem; callers read the app from listOfApps.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The recycled view is ignored and a fresh row is inflated on every call, so no listener
        // from another position remains on it.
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



            // The state is restored before any listener exists on this new row, so restoring a
            // checked row does not count it a second time.
            if (selectedAppPositionsArrayList.get(position).equals("T")) {
                cb.setChecked(true);

            } else {
                cb.setChecked(false);
            }


            // Each toggle updates the flag, the local counter and the shared counterFab of
            // QuareNia_ShareAmultipleAppsAPK together. For example, checking two rows and
            // clearing one leaves counter at 1.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (cb.isChecked()) {

                        selectedAppPositionsArrayList.set(position, "T");
                        counter++;
                        QuareNia_ShareAmultipleAppsAPK.counterFab.increase();

                    } else {

                        selectedAppPositionsArrayList.set(position, "F");
                        counter--;
                        QuareNia_ShareAmultipleAppsAPK.counterFab.decrease();

                    }
                }
            });

        return view;
    }
}
