package com.brilania.easytimecard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Charts the chosen days ("dayslist", 1 to 7 offsets back from today, with the job "filter"): a
 * row per day with its date and hours worked drawn as a bar as long as the hours, then the total.
 */
public class Review_Fragment extends Fragment {

    /** Width of one hour of bar, in dp. */
    private static final int DP_PER_HOUR = 16;

    private View myFragmentView;
    Workhistory workhistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.review_layout, container, false);
        workhistory = ((MainActivity) getActivity()).getWorkhistory();
        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both arguments must be set by the caller; without "dayslist" the loop throws.
        int[] days = getArguments().getIntArray("dayslist");
        String filter = getArguments().getString("filter");
        LinearLayout rows = myFragmentView.findViewById(R.id.review_rows);
        float density = getResources().getDisplayMetrics().density;

        int total = 0;
        for (int day : days) {
            // Only the minutes of the summary are used here, not its text.
            int minutes = (Integer) workhistory.getDayLongSummary(day, filter)[1];
            total += minutes;

            TextView label = new TextView(getActivity());
            label.setText(workhistory.getDayofWeek(day) + " " + workhistory.getFullDate(day) + "   "
                    + workhistory.singleDigitToDoubleDigit(minutes / 60, minutes % 60));
            rows.addView(label);

            View bar = new View(getActivity());
            bar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.easyblue));
            // Multiplied before dividing, so short days still get width: 90 minutes at density 2
            // is 90 * 16 * 2 / 60 = 48 px. A day with no minutes gets a bar of zero width.
            int width = Math.round(minutes * DP_PER_HOUR * density / 60);
            // Every bar is 20 dp high.
            rows.addView(bar, new LinearLayout.LayoutParams(width, Math.round(20 * density)));
        }

        TextView totalView = myFragmentView.findViewById(R.id.review_total);
        totalView.setText(getString(R.string.total_worked) + " " + workhistory.singleDigitToDoubleDigit(total / 60, total % 60));
    }
}
