/*
 * Builds one e-mail for the chosen day offsets and opens the system chooser to send it. The
 * constructor only stores its arguments and fetches the shared Workhistory. send does the rest: it
 * writes each day's summary and the summed total into the body and addresses the mail to the
 * stored e-mails. Unless summaryOverride is set, it also attaches the files from ReportGenerator
 * as FileProvider content URIs. An empty day list stops at a toast before anything is built.
 */
package com.brilania.easytimecard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the chosen days (offsets back from today) to the saved e-mail addresses: the day
 * summaries and their total in the body, and the PDF and CSV reports attached unless only the
 * summary is asked for.
 */
public class Emailer {

    /**
     * FileProvider.getUriForFile looks the provider up by this authority, so it has to equal the
     * authority the provider is declared with.
     */
    public static final String AUTHORITY = "com.brilania.easytimecard.fileprovider";

    private final Context mContext;
    private final List<Integer> days;
    private final boolean summaryOverride;
    private final String filter;
    private final Workhistory workhistory;

    public Emailer(Context context, List<Integer> days, boolean summaryOverride, String filter) {
        mContext = context;
        this.days = days;
        this.summaryOverride = summaryOverride;
        this.filter = filter;
        workhistory = Workhistory.getInstance(context);
    }

    public void send() {

        if (days.isEmpty()) {
            Toast.makeText(mContext, R.string.youmustselect, Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuilder body = new StringBuilder();
        // Minutes are summed across all days and only split at the end, e.g. 125 minutes gives 125
        // / 60 = 2 hours and 125 % 60 = 5 minutes.
        int totalMinutes = 0;
        // The offsets are copied into an int array in the same loop, because makeReport takes
        // int[] and is given exactly the days summarised here.
        int[] ticks = new int[days.size()];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = days.get(i);
            // Index 0 is read as the day's text and index 1 as its minutes, as an Integer; any
            // other types there fail at the casts.
            Object[] summary = workhistory.getDayLongSummary(ticks[i], filter);
            body.append((String) summary[0]);
            totalMinutes += (Integer) summary[1];
        }
        body.append(mContext.getString(R.string.total_worked)).append(" ")
                .append(workhistory.singleDigitToDoubleDigit(totalMinutes / 60, totalMinutes % 60));

        List<String> emails = new ArrayList<>();
        // Only non-empty stored addresses are added; with all three blank, EXTRA_EMAIL is an empty
        // array.
        for (String key : new String[]{Workhistory.MY_EMAIL_ONE, Workhistory.MY_EMAIL_TWO, Workhistory.MY_EMAIL_THREE}) {
            if (!workhistory.getData(key).isEmpty()) emails.add(workhistory.getData(key));
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, emails.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.report_subject) + " " + workhistory.getData(Workhistory.MY_NAME));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());

        if (!summaryOverride) {
            ArrayList<Uri> attachments = new ArrayList<>();
            // Each generated report file becomes a content URI, so the receiving app never gets a
            // file path.
            for (File report : new ReportGenerator(mContext).makeReport(ticks)) {
                attachments.add(FileProvider.getUriForFile(mContext, AUTHORITY, report));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            // Without this grant the chosen mail app could not open the attached content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.sendemail));
        // NEW_TASK is required when mContext is not an Activity, since startActivity from any
        // other context throws without it.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set before the chooser opens, so it records that the emailer was used whether or not a
        // mail is sent.
        workhistory.setBoolean(Workhistory.EMAILER_USED, true);
        mContext.startActivity(chooser);
    }
}
