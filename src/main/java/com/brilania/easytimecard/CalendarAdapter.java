/*
 * Fills a RecyclerView grid with one cell per row of a String[][] dataset, where column 0 is the
 * date label and column 1 is the day's data. Each cell shows a lock (positions from 5 in a
 * non-premium app), a palm tree for "No work performed", or a timecard image. Positions listed in
 * thechosen show a mail image in place of any of these. The fragment keeps thechosen current
 * through selectForReport, removeFromReport and clearReportList, and each of these rebinds all
 * cells with notifyDataSetChanged.
 */
package com.brilania.easytimecard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {

    private String TAG = "CALENDAR_ADAPTER";

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextViewDate;
        public ImageView mImageView;
        public TextView mTextViewNoData;
        public View backView;

        public ViewHolder(View v) {
            super(v);
            mTextViewDate = v.findViewById(R.id.textView_Date);
            mImageView = v.findViewById(R.id.imageView_IfData);
            mTextViewNoData = v.findViewById(R.id.text_NoData);
            backView = v;



        }

        public void setBackground(int i) {

            backView.setBackgroundResource(i);

        }


    }

    private String[][] mDataset;
    /**
     * Positions picked for the report. The list can hold repeats, and clearReportList and
     * updateDataset replace it with a new empty list.
     */
    private ArrayList<Integer> thechosen = new ArrayList<>();
    private boolean premium;

    public CalendarAdapter(String[][] myDataset, boolean premiumapp) {
        mDataset = myDataset;
        premium = premiumapp;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public CalendarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_item_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        holder.mTextViewDate.setText(mDataset[position][0]);

        // The lock test comes before the data test, so a locked day never shows whether work was
        // done. Column 1 must not be null, or equals throws.
        if (position > 4 && !premium) {
            //show image of lock
            holder.mImageView.setImageResource(R.drawable.locks);
            holder.mTextViewNoData.setVisibility(View.GONE);
        }else if (mDataset[position][1].equals("No work performed")) {
            //show palm tree
            holder.mImageView.setImageResource(R.drawable.palmtree);
            holder.mTextViewNoData.setVisibility(View.GONE);
        } else{
            //show timecard image
            holder.mTextViewNoData.setVisibility(View.GONE);
            holder.mImageView.setImageResource(R.drawable.timecardimage);
        }

        // The background is set on every bind because a recycled view keeps whatever background it
        // had before.
        holder.setBackground(android.R.drawable.editbox_background_normal);

        // days selected for the report show the mail image
        for (Integer ints : thechosen
                ) {
            if (ints == position) {
                holder.mImageView.setImageResource(R.drawable.mails);
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.length;
    }


    public void selectForReport(Integer calSelection) {
        thechosen.add(calSelection);
        notifyDataSetChanged();
    }

    /**
     * Matches are gathered first and then removed with removeAll, which avoids changing thechosen
     * during iteration and drops every copy of the position.
     */
    public void removeFromReport(Integer calSelection) {

        ArrayList<Integer> temp = new ArrayList<>();
        for (Integer ints : thechosen
                ) {
            if (ints.equals(calSelection)) {

                temp.add(ints);
            }
        }
        thechosen.removeAll(temp);
        notifyDataSetChanged();
    }

    public void clearReportList() {
        thechosen = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * New data also clears the selection, since old positions would now point at different days.
     */
    public void updateDataset(String[][] strings) {
        thechosen = new ArrayList<>();

        mDataset = strings;
        notifyDataSetChanged();
    }
}
