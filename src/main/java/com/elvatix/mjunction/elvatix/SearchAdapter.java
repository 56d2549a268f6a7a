/*
 * Shows a list of strings in a RecyclerView, one row_search row each, and reports row taps by
 * position to an OnClickListener. CustomFilter matches against a snapshot of the full list taken
 * on its first run, so an earlier filter never narrows a later one. The list passed to the
 * constructor is the same object that is shown and rewritten by filtering, so the caller sees the
 * filtered contents in it.
 */
package com.elvatix.mjunction.elvatix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView adapter over plain strings with case-insensitive prefix filtering. Filtering
 * rewrites the displayed list in place, on the main thread.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> implements Filterable {


    /**
     * filter_list keeps the full unfiltered list. It stays empty until the first filtering run
     * copies mDataArray into it.
     */
    private ArrayList<String> mDataArray,filter_list=new ArrayList<>();
    private Context mContext;
    private OnClickListener mListener;
    private CustomFilter mFilter;
    /**
     * True until the first filtering run has taken its snapshot.
     */
    boolean isFirstTime;

    /**
     * With a null context nothing is stored. getItemCount then returns 0, getFilter returns null,
     * and taps are ignored until setOnClickListener is called.
     */
    public SearchAdapter(ArrayList<String> dataset , Context con, OnClickListener listener_onClick) {


        if (con != null) {

            mDataArray = dataset;
            mContext   = con;
            isFirstTime = true;
            mFilter = new CustomFilter(SearchAdapter.this);
            mListener = listener_onClick;

        }
    }

    public interface OnClickListener{
        public void onRowClick(int position);
    }


    @Override
    public int getItemCount() {
        if (mDataArray == null)
            return 0;
        else
            return mDataArray.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_search, parent, false);  // attach every saperate object to a layout

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // position indexes the current list, which holds only the matches after filtering.
        holder.txt_text.setText(mDataArray.get(position));

        holder.ll_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mListener != null) {
                    // The position is fixed at bind time and refers to the filtered list.
                    // notifyDataSetChanged rebinds the rows, so it is refreshed after each filter.
                    mListener.onRowClick(position);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView txt_text;
        public LinearLayout ll_row;


        public ViewHolder(View v) {
            super(v);
            // The root of row_search must be a LinearLayout, or this cast throws.
            ll_row = (LinearLayout) v;
            txt_text = (TextView) v.findViewById(R.id.txt_text);



        }


    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Replaces any listener from the constructor; with null, row taps do nothing.
     */
    public void setOnClickListener(OnClickListener listener){
        mListener = listener;
    }

    public class CustomFilter extends Filter {
        private SearchAdapter mAdapter;
        private CustomFilter(SearchAdapter mAdapter) {
            this.mAdapter = mAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The snapshot is taken once, before publishResults ever clears mDataArray. Without
            // it, filtering "ap" and then "b" would search only ["Apple"] and miss "Banana".
            if(isFirstTime)
            {
                filter_list.addAll(mDataArray);
                isFirstTime = false;
            }
            // The matches are gathered off the main thread; publishResults puts them into the
            // shown list. Example: ["Apple","Banana"] with "ap" leaves ["Apple"].
            ArrayList<String> matches = new ArrayList<>();

            final FilterResults results = new FilterResults();
            // An empty constraint returns the whole snapshot, which restores the full list.
            if (constraint.length() == 0) {
                matches.addAll(filter_list);
            } else {
                // Only the pattern is trimmed; items are compared whole after lowercasing. For
                // example, " AP" becomes "ap" and still matches "Apple".
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (String s : filter_list) {

                    if (s.toLowerCase().startsWith(filterPattern.toLowerCase())) {
                        matches.add(s);

                    }

                }
            }
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is cleared and refilled in place, on the main thread, then redrawn.
            mDataArray.clear();
            // The cast holds because performFiltering always stores an ArrayList<String> in
            // values.
            mDataArray.addAll((ArrayList<String>) results.values);
            mAdapter.notifyDataSetChanged();
        }
    }

}
