/*
 * Feeds a RecyclerView of time-card rows built from a list of string lists, with three row kinds:
 * a header, a shift field and an optional rating prompt. getItemViewType picks the kind from the
 * position and the insertRating flag. onCreateViewHolder inflates and sizes the matching holder,
 * and onBindViewHolder sends it to a configure method that copies strings from the dataset row at
 * the same position. freshData and freshDataWithRating replace the whole dataset and set whether
 * position 0 is the rating prompt, whose buttons call back into Main_Fragment.
 */
package com.brilania.easytimecard;

import android.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

public class TimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String TAG = "TIMER ADAPTER";
    /**
     * Field rows hold location, clock-in and an optional clock-out at indexes 0 to 2; header rows
     * hold the name at 0 and the date at 1.
     */
    private ArrayList<ArrayList<String>> mDataset;
    Fragment mFragment;
    int mWidth;
    int mHeight;
    /**
     * Must be nonzero, since onCreateViewHolder divides measured widths by it.
     */
    int mDensity;
    Workhistory workhistory;
    /**
     * View type codes that getItemViewType returns and both onCreateViewHolder and
     * onBindViewHolder switch on, so the three must stay distinct.
     */
    private final int HEADER= 1;
    private final int FIELD = 0;
    private final int RATING = 2;

    /**
     * The fragment must be a Main_Fragment or the cast throws ClassCastException; the dataset list
     * is kept by reference.
     */
    public TimeAdapter(ArrayList<ArrayList<String>> dataset, Fragment fragment, int pDensity, Workhistory pWorkhistory) {
        mDataset = dataset;
        mFragment = (Main_Fragment) fragment;
        mDensity = pDensity;
        this.workhistory = pWorkhistory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vH;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        int height;
        int width;


        switch (viewType) {
            case HEADER:
                v = inflater.inflate(R.layout.time_header, parent, false);

                // Measure specs of 0 are UNSPECIFIED, so the view reports its natural size before
                // it is attached to the parent.
                v.measure(0,0);
                height = v.getMeasuredHeight();
                width = v.getMeasuredWidth();
                // For example, a 540 px view at density 480 gives 540*200/480 = 225, which the
                // holder divides again to size its text.
                width = (width*200)/mDensity;
                vH = new ViewHolderHeader(v, height, width);

                break;
            case FIELD:
                v = inflater.inflate(R.layout.time_field, parent, false);

                v.measure(0,0);
                height = v.getMeasuredHeight();
                width = v.getMeasuredWidth();

                width = (width*200)/mDensity;

                vH = new ViewHolderField(v, height, width);

                break;

            case RATING :
                v = inflater.inflate(R.layout.rate_feedback, parent, false);

                vH = new ViewHolderRating(v);

                break;
            default:
                v = inflater.inflate(R.layout.time_field, parent, false);

                v.measure(0,0);
                height = v.getMeasuredHeight();
                width = v.getMeasuredWidth();
                width = (width*200)/mDensity;
                vH = new ViewHolderField(v, height, width);

                break;
        }



        return vH;
    }

    boolean insertRating = false;

    @Override
    public int getItemViewType(int position) {
        // With the prompt shown, it takes position 0 and the header moves to 1; the count is still
        // the dataset size, so dataset row 0 is not read.
        if (insertRating) {
            if (position == 0) return RATING;
            if (position == 1) return HEADER;
            else return FIELD;
        } else {
            if (position == 0) return HEADER;
            return FIELD;
        }
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER:
                configureViewHolderHeader((ViewHolderHeader) holder, position);
                break;
            case FIELD:
                configureViewHolderField((ViewHolderField) holder, position);
                break;
            case RATING:
                configureViewHolderRating((ViewHolderRating) holder, position);
                break;
            default:
                configureViewHolderDefault((ViewHolderField) holder, position);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * The message text doubles as the prompt's state: each bind resets it to enjoy_app, and each
     * button compares the current text with the string resources to choose the next step.
     * Listeners are set again on every bind and replace any left from an earlier bind.
     */
    private void configureViewHolderRating(final ViewHolderRating vH, int position) {

        vH.getTextViewMessage().setText(R.string.enjoy_app);

        vH.getButtonNo().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "onClick: NO rating click");

                // From the first question, No moves to the feedback offer; from either follow-up,
                // No hides the prompt and reloads the list.
                if (vH.getTextViewMessage().getText().toString()
                        .equals(mFragment.getString(R.string.enjoy_app))) {
                    Log.d(TAG, "onClick: negative 1st");
                    vH.getTextViewMessage().setText(R.string.provide_feedback);
                }  else {
                    Log.d(TAG, "onClick: negative 2nd");
                    if (mFragment instanceof Main_Fragment) {
                        ((Main_Fragment) mFragment).setLoadratingView(false);
                        ((Main_Fragment) mFragment).updateTimeCardList();
                    }
                }
            }
        });

        vH.getButtonYes().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: " + vH.getTextViewMessage().getText().toString() +
                        "     " + mFragment.getString(R.string.enjoy_app));

                if (vH.getTextViewMessage().getText().toString()
                        .equals(mFragment.getString(R.string.enjoy_app))) {
                    //now we need to follow up with asking permission to make a review in google play
                    vH.getTextViewMessage().setText(R.string.willing_rate_store);
                    Log.d(TAG, "onClick: posifirst");

                    // Returning here stops the next check from matching the text just set and
                    // opening the store on the same click.
                    return;
                }

                if (vH.getTextViewMessage().getText().toString()
                        .equals(mFragment.getString(R.string.willing_rate_store))) {
                    Log.d(TAG, "onClick: posi 2nd");
                    if (mFragment instanceof Main_Fragment) {
                        ((Main_Fragment) mFragment).setLoadratingView(false);
                        ((Main_Fragment) mFragment).rateApp();
                        ((Main_Fragment) mFragment).updateTimeCardList();
                    }

                }

                if (vH.getTextViewMessage().getText().toString()
                        .equals(mFragment.getString(R.string.provide_feedback))) {
                    Log.d(TAG, "onClick: posi 2nd");
                    if (mFragment instanceof Main_Fragment) {
                        ((Main_Fragment) mFragment).setLoadratingView(false);
                        ((Main_Fragment) mFragment).feedBack();
                        ((Main_Fragment) mFragment).updateTimeCardList();
                    }
                }


            }
        });

    }

    private void configureViewHolderHeader(ViewHolderHeader vh, int position) {

        vh.getTextViewDate().setText(mDataset.get(position).get(1));
        vh.getTextViewName().setText(mDataset.get(position).get(0));

    }

    /**
     * A location longer than 16 characters is cut to its first 41 characters and split at spaces
     * into two lines near half its length.
     */
    private void configureViewHolderField(ViewHolderField vh, int position) {

        String s = mDataset.get(position).get(0);
        if (s.length() > 16) {
            if (s.length() > 40) s = s.substring(0,41);

            // Each word is tested on its own, so a short word after a long one can still go left;
            // e.g. "Main Street Warehouse Dock" (26, half 13) gives "Main Street " and "Warehouse
            // Dock ".
            int line = s.length()/2;
            String left = "";
            String right = "";
            String[] words = s.split(" ");

            for (String word : words) {
                if (left.length() + word.length() < line) left = left + word + " ";
                else right = right + word + " ";
            }
            // Drops the trailing space added after the last right-hand word.
            right = right.substring(0,right.length() - 1);

            s = left + "\n" + right;
            if (s.length() < 1) s = mDataset.get(position).get(0);
        }

        vh.getTextViewJobLocation().setText(s);

        vh.getTextViewClockIN().setText(mDataset.get(position).get(1));

        // Rows without a clock-out clear the text a recycled holder last showed, since the
        // background check below reads it.
        if (mDataset.get(position).size() == 3)
            vh.getTextViewClockOUT().setText(mDataset.get(position).get(2));
        else vh.getTextViewClockOUT().setText("");

        // Only with longdesc on and a clock-out shown does the row get the work-order background;
        // every other case sets the default, which a recycled holder needs.
        if (workhistory.getBoolean("longdesc") && !vh.getTextViewClockOUT().getText().toString().equals(""))
            vh.getBackground().setImageResource(R.drawable.feildworkorder);
        else vh.getBackground().setImageResource(R.drawable.timecard_field_09_03);

    }

    private void configureViewHolderDefault(ViewHolderField vh, int position) {

        vh.getTextViewJobLocation().setText(mDataset.get(position).get(0));

        vh.getTextViewClockIN().setText(mDataset.get(position).get(1));

        if (mDataset.get(position).size() == 3)
            vh.getTextViewClockOUT().setText(mDataset.get(position).get(2));
        else vh.getTextViewClockOUT().setText("");

    }

    /**
     * Clears the flag so position 0 is the header again.
     */
    public void freshData (ArrayList<ArrayList<String>> pDataset) {
        mDataset = pDataset;
        notifyDataSetChanged();
        insertRating = false;
    }

    /**
     * Logs an analytics event on every call, then sets the flag so position 0 becomes the prompt;
     * the list still needs a row at index 0, because the header is read from row 1.
     */
    public void freshDataWithRating (ArrayList<ArrayList<String>> pDataset) {
        Answers.getInstance().logCustom(new CustomEvent(
                "Rating request being shown"
        ));

        mDataset =  pDataset;
        notifyDataSetChanged();
        insertRating = true;
    }
 }
