/*
 * Holds the name and date text views of a time-card header, and positions and sizes them from the
 * measured height and scaled width the adapter passes in.
 */
package com.brilania.easytimecard;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderHeader extends RecyclerView.ViewHolder {

    String TAG = "ViewHOLDER";

    private TextView textViewName;
    private TextView textViewDate;


    public ViewHolderHeader(@NonNull View itemView, int height, int width) {
        super(itemView);

        textViewName = itemView.findViewById(R.id.textView_Name_TimeCardHeader);
        textViewDate = itemView.findViewById(R.id.textView_Date_TimeCardHeader);

        Log.d(TAG, "ViewHolderHeader: " + String.valueOf(height));

        // All offsets use integer division in pixels; e.g. height 140 moves the name down 10 and
        // the date down 2, and width 225 gives text size 3 and a date x of 5.
        textViewName.setY((height)/14);

        int Zoom = 66;
        int pixel = (width/Zoom);

        textViewName.setTextSize(pixel);

        textViewDate.setY((height)/70);
        textViewDate.setX((width)/44);

        textViewDate.setTextSize(pixel);



    }

    public TextView getTextViewName() {
        return textViewName;
    }

    public void setTextViewName(TextView textViewName) {
        this.textViewName = textViewName;
    }

    public TextView getTextViewDate() {
        return textViewDate;
    }

    public void setTextViewDate(TextView textViewDate) {
        this.textViewDate = textViewDate;
    }
}
