/*
 * Lets the user view and edit the long description of one work entry, chosen by the day and
 * position arguments. onCreateView binds the views and reads the arguments, and onActivityCreated
 * fills the fields and wires the button. Saving writes the text to Workhistory and leaves the
 * screen. An empty description is stored as "none", and neither the empty value nor "none" is
 * shown back in the field.
 */
package com.brilania.easytimecard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Long_Desc_Fragment extends Fragment{

    private View myFragmentView;
    Button buttonSave;
    EditText editTextEmail;
    EditText editTextComment;

    int day;
    int position;
    Workhistory workhistory;



    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {


        myFragmentView = inflater.inflate(R.layout.contact_support, container, false);
        editTextEmail = myFragmentView.findViewById(R.id.editText_supportemail);
        editTextComment = myFragmentView.findViewById(R.id.editText_SupportComment);
        buttonSave = myFragmentView.findViewById(R.id.button_SupportSend);

        //gather info from arguments
        workhistory = Workhistory.getInstance(getActivity());

        // The arguments must be set by whoever creates the fragment; a missing key reads as 0.
        Bundle bundle = this.getArguments();
        day = bundle.getInt("day");
        position = bundle.getInt("position");



        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //set formatting
        editTextEmail.setText(R.string.wkor);
        // The email field only shows a fixed label here and cannot be edited.
        editTextEmail.setEnabled(false);
        editTextComment.setHint(R.string.descwork);
        //get items
        String longDesc = workhistory.getLongDescription(day, position);
        // Empty or "none" leaves the field blank so the hint shows; for example, a stored "none"
        // displays as the hint text.
        if (!longDesc.isEmpty() && !longDesc.equals("none") ){
            editTextComment.setText(longDesc);
        }
        buttonSave.setText(R.string.save);

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_Pressed();
            }
        });


    }

    private void save_Pressed(){

        String longDesc = editTextComment.getText().toString();

        // "none" stands for no description, matching the check in onActivityCreated.
        if (longDesc.isEmpty()) longDesc = "none";

        workhistory.setLongDescription(day, position, longDesc);

        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
        // Leaves the fragment after saving, as a Back press would.
        getActivity().onBackPressed();

    }
}
