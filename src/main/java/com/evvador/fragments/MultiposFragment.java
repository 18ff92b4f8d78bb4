/*
 * A login-screen tab that connects this device as a multipos client. The user enters an IP address
 * and a port, with the port prefilled as 9003; a camera button calls Tools.takePhoto. The multipos
 * button logs an analytics event and passes the trimmed inputs to attemptLogin. attemptLogin
 * enables shared notes, stores the address in preferences, then either starts the client service
 * or restarts its socket. The host must be a LoginActivity, whose progress dialog is shown while
 * the request is handled.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.activities.LoginActivity;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;

public class MultiposFragment extends Fragment {

  private LoginActivity loginActivity;
  private EditText input_ip_adress, input_port;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_mutlipos, container,
            false);

    // The cast fails if the fragment is hosted by any activity other than LoginActivity.
    loginActivity = (LoginActivity)getActivity();

    input_ip_adress = view.findViewById(R.id.input_ip_adress);
    input_port = view.findViewById(R.id.input_port);
    MaterialButton cameraButton = view.findViewById(R.id.ImageButtonCameraScan);

    input_port.setText(String.valueOf(9003));

    cameraButton.setOnClickListener(v -> Tools.takePhoto(getActivity()));

    // Both inputs are trimmed, so input made only of spaces counts as empty.
    view.findViewById(R.id.multipos_button).setOnClickListener(v -> {
      AnalyticsManager.INSTANCE.addCustomAnalytic(getContext(), "manual_login", "multipos");
      attemptLogin(input_ip_adress.getText().toString().trim(),input_port.getText().toString().trim());
    });

    return view;
  }


  /**
   * Does nothing if either value is empty. Any other text is stored as it is, with no parsing.
   */
  public void attemptLogin(String ip, String port) {

    if(!ip.isEmpty() && !port.isEmpty()){
      // The dialog is shown only when the activity has created one.
      if(loginActivity.progressDialog != null) {
        loginActivity.progressDialog.setTitle(getString(R.string.is_handling));
        loginActivity.progressDialog.show();
      }
      LocalPreferenceManager.getInstance(getActivity()).putBoolean(LocalPreferenceConstant.ENABLE_SHARED_NOTE,true);
      LocalPreferenceManager.getInstance(getActivity()).putString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, ip);
      LocalPreferenceManager.getInstance(getActivity()).putString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_PORT,port);

      // Creates the client service the first time; once it exists, only its socket is restarted.
      if(MyApplication.getInstance().getMultiposClientservice() == null){
        MyApplication.getInstance().startMultiposClientservice();
      }else{
        MyApplication.getInstance().getMultiposClientservice().startSocket();
      }
    }

  }

}
