/*
 * Holds the message and the Yes and No buttons of the rating prompt; the adapter rewrites the
 * message as the prompt moves between questions and reads it back to decide what each button does.
 */
package com.brilania.easytimecard;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderRating extends RecyclerView.ViewHolder {

    private TextView textViewMessage;
    private Button buttonYes;
    private Button buttonNo;

    public ViewHolderRating(@NonNull View itemView) {
        super(itemView);

        textViewMessage = itemView.findViewById(R.id.textView_FeedBack);
        buttonYes = itemView.findViewById(R.id.button_Yes);
        buttonNo = itemView.findViewById(R.id.button_Nope);

    }

    public TextView getTextViewMessage() {
        return textViewMessage;
    }

    public Button getButtonYes() {
        return buttonYes;
    }

    public Button getButtonNo() {
        return buttonNo;
    }
}
