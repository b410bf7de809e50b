/*
 * Holds the clock-in, clock-out and location text views of one time-card field row, plus its
 * background image, and sizes the three texts from the width the adapter passes in.
 */
package com.brilania.easytimecard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderField extends RecyclerView.ViewHolder {

    String TAG = " VIEWHOLDER_FIELD";

    private TextView textViewClockIN;
    private TextView textViewClockOUT;
    private TextView textViewJobLocation;
    private TextView textViewTask;
    private ImageView timecardfeildImage;


    public ViewHolderField(@NonNull View itemView, int height, int width) {
        super(itemView);

        textViewClockIN = itemView.findViewById(R.id.textView_ClockIN_TimeCardField);
        textViewClockOUT = itemView.findViewById(R.id.textView_ClockOut_TimeCardField);
        textViewJobLocation = itemView.findViewById(R.id.textView_Location_TimeCardField);
        this.timecardfeildImage = itemView.findViewById(R.id.imageView_TimeCardField);

        // Text size in sp is width/80 by integer division; e.g. a scaled width of 225 gives 2, and
        // any width under 80 gives 0.
        int Zoom = 80;
        int pixel = (width/Zoom);

        textViewJobLocation.setTextSize(pixel);
        textViewClockOUT.setTextSize(pixel);
        textViewClockIN.setTextSize(pixel);

    }


    public TextView getTextViewClockIN() {
        return textViewClockIN;
    }

    public void setTextViewClockIN(TextView textViewClockIN) {
        this.textViewClockIN = textViewClockIN;
    }

    public TextView getTextViewClockOUT() {
        return textViewClockOUT;
    }

    public void setTextViewClockOUT(TextView textViewClockOUT) {
        this.textViewClockOUT = textViewClockOUT;
    }

    public TextView getTextViewJobLocation() {
        return textViewJobLocation;
    }

    public void setTextViewJobLocation(TextView textViewJobLocation) {
        this.textViewJobLocation = textViewJobLocation;
    }

    /**
     * The adapter switches this image between two drawables depending on the longdesc setting and
     * the clock-out text.
     */
    public ImageView getBackground () {return timecardfeildImage;}

}
