/*
 * Shows one how-to screen chosen by an integer argument: onCreateView inflates the layout, reads
 * that integer from the "howto" argument and logs a content view with Answers, then
 * onActivityCreated looks up the image and text views and fills one of them. Values 0 to 6 each
 * set one drawable on the image and hide the text, while 7 hides the image and shows the settings
 * help strings instead. onCreateView must run first, since it sets both the root view and the
 * chosen value.
 */
package com.brilania.easytimecard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class Gif_Frag extends Fragment {

    private View myFragmentView;
    /**
     * Which how-to to show; a Bundle with no "howto" key yields 0, so the first drawable case is
     * shown.
     */
    int valuePassedTOFrag;
    ImageView gif_imageView;
    TextView gif_TextView;
    ScrollView scrollView;
    String TAG = "Gif_FRAGMENT";

    //Inflates the layout, reads which how-to to show and logs the content view.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.gif_layout, container, false);
        valuePassedTOFrag = getArguments().getInt("howto");
        // The content name joins the tag and the value, e.g. a value of 3 logs "Gif_FRAGMENT 3".
        String l = TAG + " " + String.valueOf(valuePassedTOFrag);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(l));
        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gif_imageView = myFragmentView.findViewById(R.id.gif_imageview);
        scrollView = myFragmentView.findViewById(R.id.gif_scrollview);
        gif_TextView = myFragmentView.findViewById(R.id.gif_textView);
        // A value outside 0 to 7 matches no case, so the inflated layout is left unchanged.
        switch (valuePassedTOFrag) {
            case 0:
                gif_imageView.setImageResource(R.drawable.clockgif);
                gif_TextView.setVisibility(View.GONE);
                break;
            case 1:
                gif_imageView.setImageResource(R.drawable.mainedit);
                gif_TextView.setVisibility(View.GONE);
                break;
            case 2:
                gif_imageView.setImageResource(R.drawable.oldedit);
                gif_TextView.setVisibility(View.GONE);
                break;
            case 3:
                gif_imageView.setImageResource(R.drawable.howemail);
                gif_TextView.setVisibility(View.GONE);
                break;
            case 4:
                gif_imageView.setImageResource(R.drawable.revieweek);
                gif_TextView.setVisibility(View.GONE);
                break;
            case 5:
                gif_imageView.setImageResource(R.drawable.subscribe);
                gif_TextView.setVisibility(View.GONE);
                break;
            case 6:
                gif_imageView.setImageResource(R.drawable.cancel);
                gif_TextView.setVisibility(View.GONE);
                break;
            case 7:
                gif_imageView.setVisibility(View.GONE);
                // Each settings string is followed by two newlines, so entries are separated by a
                // blank line, e.g. items A and B give "A\n\nB\n\n".
                String[] arry = getResources().getStringArray(R.array.settingsarray);
                StringBuilder str = new StringBuilder();
                for (String s : arry){
                    str.append(s);
                    str.append("\n\n");
                }
                gif_TextView.setText(str.toString());
                break;
        }
    }
}
