/*
 * Lets the user send a comment to support. The email field is prefilled from the stored
 * MY_EMAIL_ONE value. On send, the email and comment are checked, and a text message holding the
 * app version, contact and comment is built and passed to Reporting.report_Event. A confirmation
 * toast follows and the screen closes.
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

public class Contact_Support extends Fragment {


    private View myFragmentView;
    EditText editTextEmail;
    EditText editTextComment;
    Button buttonSend;
    Workhistory workhistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.contact_support, container, false);
        editTextEmail = myFragmentView.findViewById(R.id.editText_supportemail);
        editTextComment = myFragmentView.findViewById(R.id.editText_SupportComment);
        buttonSend = myFragmentView.findViewById(R.id.button_SupportSend);
        workhistory = Workhistory.getInstance(getActivity());
        return myFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prefills only when the stored value contains "@"; getData must not return null, since
        // isEmpty is called on it.
        String email = workhistory.getData(Workhistory.MY_EMAIL_ONE);

        if(!email.isEmpty() && email.contains("@")) {
            editTextEmail.setText(email);
        }


        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                send_Pressed();
            }
        });

    }

    private void send_Pressed(){

        String email = editTextEmail.getText().toString();
        String comment = editTextComment.getText().toString();
        // The only email check is non-empty and containing "@"; on failure the screen stays open
        // with a toast.
        if(email.isEmpty() || !email.contains("@")){
            Toast.makeText(getActivity(), R.string.plsenteremail, Toast.LENGTH_SHORT).show();
            return;
        }

        if(comment.isEmpty()){
            Toast.makeText(getActivity(), R.string.saysomething, Toast.LENGTH_SHORT).show();
        }else{
            String message = "";
            try{
                // Any failure reading versionName is replaced by " unkown", so the message is
                // still sent.
                message = message + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            }catch (Exception e){
                message = " unkown";
            }

                // message first held the version and is rebuilt around it, giving lines such as
                // "Version: x", "contact: a@b", "message: ..." followed by a blank line.
                message =  new StringBuilder()
                    .append("Comment Received").append("\n")
                    .append("Version: ").append(message).append("\n")
                    .append("contact: ").append(email).append("\n")
                    .append("message: ").append(comment).append("\n\n")
                    .toString();

            Reporting.report_Event(getActivity(), "CONTACT SUPPORT", "contact support 95", message);

            Toast.makeText(getActivity(), R.string.messsent, Toast.LENGTH_SHORT).show();
            // Leaves the screen through the activity's back handling once the report has been
            // handed off.
            getActivity().onBackPressed();
        }
    }

}
