/*
 * Feeds a RecyclerView with one text row per group member, built from a list of string arrays, and
 * tints each row by clock status. The list reference is kept as given and is only swapped whole
 * through refreshData, which redraws every row.
 */
package com.brilania.easytimecard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GroupRecAdapter extends RecyclerView.Adapter<GroupRecAdapter.ViewHolder>{

    List<String[]> mData = null;
    int mDensity;

    private static final String TAG = "GroupRecAda";



    public GroupRecAdapter(List<String[]> _data, int _densityreduce){

        mData = _data;
        mDensity = _densityreduce;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false so the RecyclerView, not this method, adds the row to
        // its parent.
        View v =   LayoutInflater.from(parent.getContext()).inflate(R.layout.my_text_view, parent, false);

        // Zero specs are MeasureSpec.UNSPECIFIED, so the row reports its natural size before it
        // has been laid out.
        v.measure(0,0);

        int h = v.getMeasuredHeight();
        int w = v.getMeasuredWidth();

        ViewHolder vh =  new ViewHolder(v, h, w);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Each entry reads index 0 as the member's name, 1 as status and 2 as location; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        String[] dt = mData.get(position);

        String info[] = new String[2];   //in/out ,  location

        // The literal text "null" counts as missing, like an empty string, so either one falls
        // back to the placeholder project.
        if ( !dt[2].equals("null") && !dt[2].isEmpty() ) {
            info[1] = dt[2];
        } else {
            info[1] = "unkown project";
        }

        String holderText =" ";
        int colorToUse = 0;

        // Only an exact "IN" counts as clocked in; any other value is shown as clocked out and the
        // location is dropped, e.g. {"name","IN","dock"} gives "name is clocked in at dock" while
        // {"name","OUT","dock"} gives "name is clocked out".
        if (dt[1].equals("IN")) {
            info[0] = "clocked in";
            holderText = dt[0] + " is " + info[0] + " at " + info[1];
            colorToUse = R.color.clocked_in;

        } else {
            info[0] = "clocked out";
            holderText = dt[0] + " is " + info[0] ;
            colorToUse = R.color.clocked_out;

        }


            holder.mTextView.setText(holderText);

            holder.setBakgroundColor(colorToUse);




    }


    @Override
    public int getItemCount() {
        return mData.size();
    }


    public  void refreshData(List<String[]> _data){
        mData = _data;

        notifyDataSetChanged();
    }



    public static  class ViewHolder extends RecyclerView.ViewHolder{



        public TextView mTextView;

        View itemView;

        float mTextSize =0;

        public ViewHolder(View _view, int _h, int _w) {

            super(_view);

            mTextView = _view.findViewById(R.id.textViewRecycle);

            mTextSize = (_w/9);

            itemView = _view;

        }

        private void setBakgroundColor(int _color){

            // Zero means no colour resource was chosen, so the row keeps its current background.
            if (_color == 0){return;};

            itemView.setBackgroundColor(itemView.getResources().getColor(_color));

        }


    }



}
