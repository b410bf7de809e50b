package com.brilania.easytimecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the two report files for a set of days: a PDF of drawn time cards at index 0 and a CSV at
 * index 1.
 */
public class ReportGenerator {

    private final String TAG = "REPORT_GENERATOR";
    private final String TIMECARD = "Time Cards ";
    private final String CSV = "Spreadsheet ";

    Context mContext;
    Workhistory workhistory;
    private String NAMEFORFILE = "";

    boolean shareLocationTime = false;

    public ReportGenerator(Context context) {


        workhistory = Workhistory.getInstance(context);
        mContext = context;

        // Read once at construction, so the CSV header and location columns follow the setting as
        // it was then.
        shareLocationTime = Location.isUserRecordingLocation(mContext);


    }

    public File[] makeReport(int[] ticks) {

        File[] reports = new File[2];

        reports[0] = timeCards(ticks);
        reports[1] = sheetCSV(ticks);


        Log.d(TAG, "makeReport: report generation complete");

        return reports;

    }

    /**
     * An IOException is reported and the file is still returned, possibly holding partial or no
     * content.
     */
    private File sheetCSV(int[] ticks) {

        File file = getFilePath(CSV);

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;


        try {
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);


            if(shareLocationTime) {
                bufferedWriter.write("DATE,IN,OUT,LOCATION,IN-Location, IN-Edit Time, OUT-Location, OUT-EditTime" + "\n");
            } else {
                String header = mContext.getString(R.string.csv_header)+"\n";
                bufferedWriter.write(header);
            }


            for (int tick : ticks) {
                String line;
                line = dayToCSVString(tick);
                bufferedWriter.write(line);
            }

            Log.d(TAG, "sheetCSV: done");

        } catch (IOException e) {
            Reporting.report_Event(mContext, "ERROR", "reportgenertor:105", e.toString());


        } finally {
            try {
                if (bufferedWriter != null) bufferedWriter.close();
                if (fileWriter != null) fileWriter.close();
            } catch (IOException e) {
                Reporting.report_Event(mContext, "ERROR", "reportgenerator:119", e.toString());
            }

        }

        return file;
    }

    // a single days entries. We may have a situation where buttons are hit in only and out only pairs.
    //we will want to account for in/out/extra in/out pairs so we need to count however many columns we would need seperately

    private String dayToCSVString(int tick) {

        String results = "";

        ArrayList<ArrayList<String>> thisDay = new ArrayList<>();

        try {
            thisDay = workhistory.getTimeCardList(tick);

        } catch (Exception e) {

            //attempt to read user day
            for (int i = 0; i < 3; i++) {
                if (workhistory.isDataAvailabe(i)) {
                    Crashlytics.log(workhistory.getRawDay(i));
                }
            }

            Reporting.report_Event(mContext, "ERROR", "REPORT_GENERATOR:147", e.toString());
            // A day that fails to load is left out of the sheet.
            return results;

        }

        //count the entries up to the first one whose second field is empty
        int countForLoc = 100;

        for(int i = 0; i< thisDay.size(); i++) {

            if(thisDay.get(i).get(1).isEmpty()) {
                countForLoc = i;
                break;
            }
        }


        if(countForLoc==100) countForLoc = thisDay.size();

        List<String> locations;

        try {
             // loops is countForLoc - 1 because entry 0 is the date row and not a time entry.
             locations =  getShareDataFormatted(tick, countForLoc-1);

        } catch (Exception e) {

            String err = "";
            String locationData = "";

                try{
                err = e.toString();
                locationData = workhistory.readLocationData(tick);
                locationData = locationData + workhistory.getRawDay(tick);
                } catch (Exception exception){


                }
            locations = new ArrayList<>();
            // Fallback keeps one blank location per entry so locations.get(tPrime) below stays in
            // range.
            for(int i=0; i<countForLoc-1;i++) {
                locations.add("");
            }
            Reporting.report_Event(mContext, "ERROR", "Report generator 174 ", " --err: " + err + " -- todelet: " + String.valueOf(countForLoc) + " --errdata: " + locationData);
        }






        StringBuilder values = new StringBuilder();
        //our first 2 entires in the thisDay will contain the first row of the paycheck, or the date.  The rest will be time entries
        String date1 = thisDay.get(0).get(0);
        String days = thisDay.get(0).get(1);
        // After removing the date row, entries are indexed from 0, so subList(0, countForLoc-1)
        // covers exactly the rows before the first empty timestamp.
        thisDay.remove(0);

        int tPrime = 0;

        for(ArrayList<String> entry : thisDay.subList(0,countForLoc-1)) {

            String direction = "";
            String timestamp = "";
            String msg = "";

            try{

                direction = entry.get(0);
                timestamp = entry.get(1);
                msg = entry.get(2);
            } catch (Exception e){

                StringBuilder builder = new StringBuilder();
                builder.append(" descrption -> tick: ");
                builder.append(String.valueOf(tPrime));
                builder.append(" day: ");
                builder.append(String.valueOf(tick));
                for(String thing: entry) {
                    builder.append(thing);
                }



                Reporting.report_Event(mContext, "ERROR", "reportgenerator:208", builder.toString());
            }

            // A location with a comma, quote or line break is quoted, so it stays one column.
            if (direction.matches("(?s).*[,\"\r\n].*")) direction = "\"" + direction.replace("\"", "\"\"") + "\"";
            values.append(days).append(",").append(timestamp).append(",").append(msg).append(",").append(direction).append(",").append(locations.get(tPrime)).append("\n");

            tPrime++;

        }

        results = values.toString();

        return results;

    }




    /**
     * Location data for a day is split on "#@#" into in/out pairs, one pair per time entry, each
     * field split on "#&#" as time, latitude, longitude, edit time. Returns exactly loops strings
     * when the pair count matches; otherwise all blanks.
     */
    public List<String> getShareDataFormatted(int tick, int loops) throws Exception {

        List<String> locations = new ArrayList<>();
        String locationData = workhistory.readLocationData(tick);

        String err = workhistory.getRawDay(tick);

        if(locationData==null||locationData.length()<1) {

            for(int i = 0; i<loops;i++) {
            locations.add("");
            }

            return locations;
        }

        String[] dayData = locationData.split("#@#");

        //if we have a different number of timpestamps to location sets then err
        if((dayData.length/2 != loops)) {

            for(int i=0; i<loops;i++) {
                locations.add("");
            }


            Reporting.report_Event(mContext, "ERROR", "Report generator 273 ", " --err: " + " --errdata: " + locationData + err);
            return locations;
        }

        for (int i = 0; i < dayData.length; i++) {

            String[] timestamp;
            String[] timestamp2;

            // A "did not record" marker produces one blank and skips its partner segment too.
            if(dayData[i].contains("did not record")) {
                locations.add("");
                i++;
                continue;
            }

            String in = "";
            String out = "";

            try{
                timestamp = dayData[i].split("#&#");
                timestamp2 = dayData[i+1].split("#&#");
            } catch (Exception e) {
                Reporting.report_Event(mContext, "ERROR", "Report generator 302 ", " --err: " + " --errdata: " + locationData + err);
                locations.add("");
                continue;
            }


            if (timestamp.length >= 4 && timestamp2.length >= 4) {

                // Commas are stripped from the time so it does not split the CSV row.
                timestamp[0] = timestamp[0].replaceAll(",", "");
                String time1 = timestamp[0];
                String lat = timestamp[1];
                String log = timestamp[2];
                String editTime = getDate(timestamp[3]);

                timestamp2[0] = timestamp2[0].replaceAll(",", "");
                String time2 = timestamp2[0];
                String lat2 = timestamp2[1];
                String log2 = timestamp2[2];
                String editTime2 = getDate(timestamp2[3]);


                in = time1 + " Lat/Long: " + lat + " " + log + "," + editTime;
                out = time2 + " Lat/Long: " + lat2 + " " + log2 + "," + editTime2;


                String value = in + "," + out + ",";

                locations.add(value);

            } else {

                Reporting.report_Event(mContext, "ERROR", "Report generator 311 ", " --err: " + " --errdata: " + locationData + err);
                locations.add("");
                // Skips the pair's out segment too, as the did-not-record branch does.
                i++;
                continue;

            }

            // Advances past the out segment; the loop header advances once more to the next pair.
            i++;

        }


        return locations;

    }

    /**
     * A day that fails to load gives a null bitmap, which generatePDF skips.
     */
    private File timeCards(int[] ticks) {

        List<Bitmap> bitmaps = new ArrayList<>();

        for (int tick : ticks) {
            Bitmap bitmap = drawTimeCard(tick);
            bitmaps.add(bitmap);
            Log.d(TAG, "timeCards: " + String.valueOf(tick));
        }

        return generatePDF(bitmaps);

    }

    private Bitmap drawTimeCard(int tick) {

        Log.d(TAG, "drawTimeCard: method input " + String.valueOf(tick));

        //number of rows drawn is going to be 1 for the heading and then 1 for every entry on the day
        //first do a check to tell how many entries there are
        //you could only have as few as one in one out and as many as like, 3 in / 2 out or something.  And when you do the pdf you need to know how many lines it will need

        ArrayList<ArrayList<String>> thisDay = new ArrayList<>();

        try {
            thisDay = workhistory.getTimeCardList(tick);

        } catch (Exception e) {

            //attempt to read user day
            for (int i = 0; i < 3; i++) {
                if (workhistory.isDataAvailabe(i)) {
                    Crashlytics.log(workhistory.getRawDay(i));
                }
            }
            Reporting.report_Event(mContext, "ERROR", "reportgenerator:389", e.toString());
            return null;
        }


        Bitmap[] pages = new Bitmap[thisDay.size()];
        //the 1st 2 entries will be the time card info, like date and name of employer.  It can be wrote on the stub already

        Bitmap timeCardheader = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.timecard_header);
        BitmapDrawable timecardheaderdrawable = new BitmapDrawable(mContext.getResources(), timeCardheader);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types

        String date1 = thisDay.get(0).get(0);
        String days = thisDay.get(0).get(1);
        // Becomes part of the logged file name, so it holds the date of the last card drawn.
        NAMEFORFILE = date1;

        int headerWidth = 267;
        int headerHeight = 141;

        Bitmap bmp = Bitmap.createBitmap(headerWidth, headerHeight, conf); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();

        timecardheaderdrawable.setBounds(0, 0, headerWidth, headerHeight);
        timecardheaderdrawable.draw(canvas);

        paint.setColor(Color.BLACK);
        paint.setTextSize(17f);
        canvas.drawText(date1, 66f, 80f, paint);

        canvas.drawText(days, 66f, 110f, paint);

        pages[0] = bmp;

        thisDay.remove(0);

        int pageCounter = 1; //starts at 1 because 0 was done above

        int bmpheight = headerHeight;

        for (ArrayList<String> thisEntry : thisDay) {

            String direction = "";
            String timestamp = "";
            String msg = "";

            if (thisEntry.size() >= 3) {
                direction = thisEntry.get(0);
                timestamp = thisEntry.get(1);
                msg = thisEntry.get(2);
            }

            Bitmap background = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.timecard_field_09_03);
            BitmapDrawable backgdrawable = new BitmapDrawable(mContext.getResources(), background);

            bmp = Bitmap.createBitmap(headerWidth, 36, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
            canvas = new Canvas(bmp);
            paint = new Paint();

            backgdrawable.setBounds(0, 0, headerWidth, 36);
            backgdrawable.draw(canvas);

            paint.setColor(Color.BLACK);
            paint.setTextSize(15f);


            if(direction.length()>16) {
                // Clipped to 41 characters and split in half over two lines; past 20 characters
                // the text size shrinks, for example 41 characters gives 8 + (42-41)/3 = 8.
                if(direction.length()>40) direction = direction.substring(0,41);
                String msg1 = direction.substring(0, direction.length()/2 );
                String msg2 = direction.substring(direction.length()/2);

                if(direction.length() > 20) {
                    int ubertextsize = 8;
                    ubertextsize += 1*((42-direction.length())/3);
                    paint.setTextSize(ubertextsize);
                }

                canvas.drawText(msg1, 10, 15, paint);
                canvas.drawText(msg2, 10, 34, paint);
                paint.setTextSize(15f);
            } else {
            canvas.drawText(direction, 10, 15, paint);
            }
            canvas.drawText(timestamp, 160, 15, paint);
            canvas.drawText(msg, 160, 34, paint);

            bmpheight += 36;

            pages[pageCounter] = bmp;
            pageCounter++;

        }



        Bitmap fullTimeCard = Bitmap.createBitmap(headerWidth, bmpheight, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
        canvas = new Canvas(fullTimeCard);

        canvas.drawBitmap(pages[0], 0, 0, paint);

        // Rows are drawn at 105 + 36·n rather than right below the 141-pixel header, so each row
        // overlaps the header's lower part, while the bitmap height still counts 141 + 36·n.
        int startheight = 105;
        int pageindex = 1;
        for(Bitmap b : Arrays.copyOfRange(pages,1,pageCounter)) {

            canvas.drawBitmap(b, 0, (36 *(pageindex))+ startheight, paint);


            pageindex++;

        }

        bmp = fullTimeCard;

        return bmp;
    }

    private File generatePDF(List<Bitmap> bitmaps) {

        //we have a portait paper and landscape time cards.  So we wont see more than 2 time cards per sheet
        //also we know what size all the time cards are so the math for page layout is easy

        PdfDocument document = new PdfDocument();
        Paint paint = new Paint();

        int pageNumber = 1;

        // Two cards share each 612x792 page, at x 10 and 316; a null second bitmap is left for the
        // loop to skip.
        for (int tick = 0; tick < bitmaps.size(); tick++) {

            if (bitmaps.get(tick) == null) continue;

            // crate a page description
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(612, 792, pageNumber).create();

            // start a page
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();


            Bitmap tb = bitmaps.get(tick);


            canvas.drawBitmap(tb, 10, 10, paint);

            int nextinline = tick + 1;

            if (nextinline < bitmaps.size() && bitmaps.get(nextinline) != null) {


                Bitmap nextone = bitmaps.get(nextinline);
                page.getCanvas().drawBitmap(nextone, 316, 10, paint);

                tick = nextinline;

            }

            // finish the page
            document.finishPage(page);

            pageNumber++;

        }


        File file = getFilePath(TIMECARD);

        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        } catch (IOException e) {
            Reporting.report_Event(mContext, "ERROR", "reportgenerator:588", e.toString());
        } finally {
            document.close();
        }

        return file;
    }

    public File getFilePath(String what) {

        File file = new File("");

        String suffix = "";

        if (what.equals(TIMECARD)) {
            suffix = mContext.getString(R.string.pdf);

        }else if (what.equals(CSV)) {
            suffix = mContext.getString(R.string.csv);
         }

        Log.i(TAG, "getFilePath: " + what + NAMEFORFILE);

        // Uri parsing turns the label with its trailing space into a name prefix for
        // createTempFile, which adds a unique part so reports never overwrite one another.
        String name = Uri.parse(what).getLastPathSegment();

        try {
            file = File.createTempFile(name, suffix, mContext.getCacheDir());
        } catch (IOException e) {
            Reporting.report_Event(mContext, "ERROR", "reportgenerator:618", e.toString());
        }


        return file;
    }

    private String getDate(String timestamp) {
        String date = " ";

        // A single space marks an absent edit time; any other non-numeric text throws
        // NumberFormatException.
        if (timestamp.equals(" ")) {
            return " ";

        }else {

            long longin = Long.parseLong(timestamp);
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd hh:mm a");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(longin);

            date = sdf.format(calendar.getTime());
        }
        return date;

    }


}
