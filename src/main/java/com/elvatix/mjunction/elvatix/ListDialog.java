/*
 * Shows a list passed in its arguments as a dialog and reports the tapped row back to the screen
 * that asked for it. The "type" argument picks which field of each row object is displayed and
 * which callback receives the pick. Location, source and product types go to the location/product
 * screen, and state, category, truck and capacity types go to the send-booking screen. Those
 * screens are found by tag when the row is tapped, so the dialog holds no reference to its caller.
 */
package com.elvatix.mjunction.elvatix;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import support.StaticVariables;

public class ListDialog extends DialogFragment {
    HashMap hMap;
    ListView list;
    MyAdapter ad;
    /**
     * Row objects from the "data" argument. Their class must match type, because getView and the
     * callbacks cast each one to the matching class.
     */
    ArrayList al_list;
    String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before content is set, which onCreateView precedes.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.list_dialog, container, false);
        list = (ListView) view.findViewById(R.id.lv_list);
        // The arguments must hold a serializable ArrayList under "data" and a type string under
        // "type". Both are read before the list is built.
        al_list = (ArrayList) getArguments().getSerializable("data");
        type = getArguments().getString("type");
        implementListView(al_list);

        return view;
    }

    private void implementListView(ArrayList al) {
        // The adapter wraps the same list that is handed to the callbacks, so a reported position
        // indexes al directly.
        ad = new MyAdapter(getActivity(), al);
        list.setAdapter(ad);
        ad.notifyDataSetChanged();
    }

    private class MyAdapter extends ArrayAdapter {
        ArrayList my_al;

        public MyAdapter(Context context, ArrayList al) {
            // Resource 0 is passed because getView inflates list_cell itself. The base class only
            // supplies the row count from al.
            super(context, 0, al);
            my_al = al;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so a cell is inflated only when none is offered. Text and click
            // listener are set again on every call, so a reused cell takes this row's values.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_cell, null);
            }


            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            // One field is shown per type. For example, "truck_list" shows TruckNo of a
            // SendBookingData. An unrecognised type leaves the cell's text as inflated or as a
            // recycled cell had it.
            if (type.equalsIgnoreCase("location_list")) {
                tvItem.setText(((SelectLocationProductFragment.LocationProductSourceData) my_al.get(position)).LocationName);
            }
            if (type.equalsIgnoreCase("source_list")) {
                tvItem.setText(((SelectLocationProductFragment.LocationProductSourceData) my_al.get(position)).SourceName);
            } else if (type.equalsIgnoreCase("product_list")) {
                tvItem.setText(((SelectLocationProductFragment.LocationProductSourceData) my_al.get(position)).ProductName);
            } else if (type.equalsIgnoreCase("state_list")) {
                tvItem.setText(((SendBookingFragment.SendBookingData) my_al.get(position)).StateName);
            } else if (type.equalsIgnoreCase("category_list")) {
                tvItem.setText(((SendBookingFragment.SendBookingData) my_al.get(position)).CategoryName);
            } else if (type.equalsIgnoreCase("truck_list")) {
                tvItem.setText(((SendBookingFragment.SendBookingData) my_al.get(position)).TruckNo);
            } else if (type.equalsIgnoreCase("capacity_list")) {
                tvItem.setText(((SendBookingFragment.SendBookingData) my_al.get(position)).CapacityQty);
            }
            // The final position is captured so the tap reports this row even after the list has
            // scrolled.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both candidate screens are looked up on every tap. The fragment under the
                    // SelectLocationProductFragment tag must really be a
                    // SelectLocationProductFragment, or this cast throws.
                    SelectLocationProductFragment location_frag = (SelectLocationProductFragment) getFragmentManager().findFragmentByTag(StaticVariables.SelectLocationProductFragment);
                    SendBookingFragment sb_frag = (SendBookingFragment) getFragmentManager().findFragmentByTag(StaticVariables.SendBookingFragment);
                    // If the target screen is not in the fragment manager, the pick is dropped,
                    // but the dialog still closes below.
                    if (type.equalsIgnoreCase("location_list")) {
                        if (location_frag != null)
                            location_frag.onLocationTypeSelect(my_al, position);
                    } else if (type.equalsIgnoreCase("source_list")) {
                        if (location_frag != null)
                            location_frag.onSourceTypeSelect(my_al, position);
                    } else if (type.equalsIgnoreCase("product_list")) {
                        if (location_frag != null)
                            location_frag.onProductTypeSelect(my_al, position);
                    } else if (type.equalsIgnoreCase("state_list")) {
                        if (sb_frag != null)
                            sb_frag.onStateTypeSelect(my_al, position);
                    } else if (type.equalsIgnoreCase("category_list")) {
                        if (sb_frag != null)
                            sb_frag.onCategoryTypeSelect(my_al, position);
                    } else if (type.equalsIgnoreCase("truck_list")) {
                        if (sb_frag != null)
                            sb_frag.onTruckTypeSelect(my_al, position);
                    } else if (type.equalsIgnoreCase("capacity_list")) {
                        if (sb_frag != null)
                            sb_frag.onCapacityTypeSelect(my_al, position);
                    }
                    // Cancelling after the callback closes the dialog whether or not a screen
                    // received the pick.
                    getDialog().cancel();
                }
            });
            return convertView;
        }
    }

}
