/*
 * Backs a RecyclerView with a plain string array, one my_text_view row per element; update swaps
 * in a new array and redraws every row.
 */
package com.brilania.easytimecard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows one text row per string; a null array shows no rows.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * Held as given, not copied, and it may be null; getItemCount then returns 0, so
     * onBindViewHolder never indexes a null array.
     */
    private String[] mDataset;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.textViewRecycle);
        }
    }

    public MyAdapter(String[] dataset) {
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_text_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(mDataset[position]);
    }

    @Override
    public int getItemCount() {
        return mDataset == null ? 0 : mDataset.length;
    }

    public void update(String[] dataset) {
        mDataset = dataset;
        // Without this call the list would keep showing the old rows; it rebinds every row, with
        // no per-item animation.
        notifyDataSetChanged();
    }
}
