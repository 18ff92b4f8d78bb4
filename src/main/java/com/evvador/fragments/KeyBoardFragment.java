/*
 * Builds a numeric entry panel. onCreateView inflates the layout and keeps the text view, and it
 * shows the keyboard container and wires its key events only when the sale-method helper reports
 * hasSmKeyboard. Key presses play a click sound, and key releases append characters or reset the
 * text. getInfoValue later reads the text as an int and clears it, so it depends on onCreateView
 * having run first.
 */
package com.evvador.fragments;

import android.app.Fragment;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.MyKeyboardView;

/**
 * This class implements an Fragment for Keyboard.
 */
public class KeyBoardFragment extends Fragment {
    public static final String TAG="KeyBoardFragment";
    /**
     * Null until onCreateView assigns it. It is assigned even when the keyboard is hidden, so
     * getInfoValue can still read it.
     */
    private TextView editTextKeyBoard;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        Debug.d(TAG,"onCreateView() is called");
        View v = inflater.inflate(R.layout.view_home_table_menu,container,false);
        LinearLayout linKaybOARD =  v.findViewById(R.id.KeyboardLayout);
        MyKeyboardView mKeyboardView =  v.findViewById(R.id.MyKeyboardView);
        editTextKeyBoard =  v.findViewById(R.id.EditTextKeyBoard);
        // When false, the container is hidden and no key listener is attached.
        if(MyApplication.getInstance().getDatabase().saleMethodHelper.hasSmKeyboard()){
            linKaybOARD.setVisibility(View.VISIBLE);
            mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
                @Override
                public void onPress(int primaryCode) {
                    playSound(primaryCode);
                }

                @Override
                public void onRelease(int primaryCode) {
                    String currentText = editTextKeyBoard.getText().toString();
                    char pressedCharacter = (char) primaryCode;
                    // A code is cast to a char and appended only inside 0x2f..0x39 and only while
                    // the text is shorter than six characters; e.g. "12345" accepts one more key
                    // and "123456" ignores it.
                    if(primaryCode>=0x2f && primaryCode<=0x39 && currentText.length()< 6){
                        currentText+=pressedCharacter;
                        editTextKeyBoard.setText(currentText);
                    } else if(primaryCode == 67){
                        editTextKeyBoard.setText(" ");
                    }
                }

                @Override
                public void onKey(int i, int[] ints) {

                }

                @Override
                public void onText(CharSequence text) {

                }

                @Override
                public void swipeLeft() {

                }

                @Override
                public void swipeRight() {

                }

                @Override
                public void swipeUp() {

                }

                @Override
                public void swipeDown() {

                }
            });
        } else{
            linKaybOARD.setVisibility(View.GONE);
        }
        return v;
    }


    private void playSound(int primaryCode) {
        Debug.d(TAG,"playSound() is called");
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Code 10 shares the return sound with KEYCODE_DONE, 32 gets the spacebar sound, and every
        // other code gets the standard key click.
        switch(primaryCode){
            case Keyboard.KEYCODE_DELETE:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            case Keyboard.KEYCODE_DONE:
            case 10:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case 32:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            default:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                break;
        }
    }

    public int getInfoValue(){
        Debug.d(TAG,"getInfoValue() is called");
        if(editTextKeyBoard !=null){
            try{
                // Trim strips the space left by the reset key. On success the text is cleared so
                // the next entry starts empty; e.g. "250" returns 250 and leaves "". Empty or
                // blank text throws, which returns -99 and leaves the text unchanged.
                int infoValue = Integer.parseInt(editTextKeyBoard.getText().toString().trim());
                editTextKeyBoard.setText("");
                return  infoValue;
            } catch(NumberFormatException e){
                Debug.e(TAG, "NumberFormatException : "+e.getMessage());
                return -99;
            }
        } else{
            return -99;
        }

    }
}
