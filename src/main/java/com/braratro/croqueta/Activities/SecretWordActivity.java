/*
 * Runs a word-guessing screen: the user types a secret word in an overlay, then speaks, and each
 * speech recognition candidate is compared with that word. A match reveals the word, shows a
 * congratulation and plays confetti. The activity is itself the RecognitionListener for one
 * SpeechRecognizer that is created in onCreate and destroyed in onDestroy. openSpeechRecognition
 * sends the request, and the listener callbacks move the views between the idle, listening and
 * guessed states. When the shared Application instance holds an active croqueta time with a
 * non-empty word, checkCroquetaTime skips the typing step and starts listening at once. Guessing
 * the word ends that session through CroquetaController, and going back cancels it.
 */
package com.braratro.croqueta.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.CroquetaController;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.ArrayList;
import java.util.Locale;

public class SecretWordActivity extends BaseActivity implements RecognitionListener {

    /**
     * Bound by ButterKnife.bind in onCreate; these fields are null before that call and after the
     * binding's unbind, so no method below may run earlier.
     */
    @BindView(R.id.iv_back_from_secret_word) ImageView ivBack;
    @BindView(R.id.tv_secret_word_title) TextView tvTitle;
    @BindView(R.id.iv_secret_word_more) ImageView ivMore;
    @BindView(R.id.ll_more_secret_word_detail) LinearLayout llMore;
    @BindView(R.id.ll_new_word) LinearLayout llNewWord;
    @BindView(R.id.ll_write_a_word_container) LinearLayout llWriteAWordContainer;
    @BindView(R.id.tv_write_a_word) TextView tvWriteaWord;
    @BindView(R.id.et_secret_word) EditText etSecretWord;
    @BindView(R.id.tv_cancel_secret_word) TextView tvCancel;
    @BindView(R.id.tv_save_secret_word) TextView tvSave;
    @BindView(R.id.rl_secret_word_fade) RelativeLayout rlFade;
    @BindView(R.id.ll_guess_secret_word_container) LinearLayout llGuessWordContainer;
    @BindView(R.id.tv_detected_word) TextView tvDetectedWord;
    @BindView(R.id.iv_mic) ImageView ivMic;
    @BindView(R.id.tv_word_to_guess) TextView tvWordToGuess;
    @BindView(R.id.iv_animated_dots) ImageView ivDots;
    @BindView(R.id.iv_secret_word_confeti) ImageView ivConfeti;
    @BindView(R.id.tv_listening_word) TextView tvListeningWord;

    /**
     * The last request built by openSpeechRecognition; onRequestPermissionsResult starts listening
     * with it again, so it stays null until the microphone has been opened once.
     */
    private Intent intent;
    private static final int REQUEST_RECORD_PERMISSION = 100;
    private Animation confeti;

    /**
     * Set by saveWord from the text field or by checkCroquetaTime from the session; onResults
     * compares candidates with it using case-sensitive equals.
     */
    private String secretWord;
    /**
     * Created by initSpeechRecognition; onDestroy calls destroy on it without a null check, so
     * initSpeechRecognition must have run in onCreate.
     */
    private SpeechRecognizer speech = null;
    private CroquetaController croquetaController;

    /**
     * Static, so it is shared by every instance: true from onResume until onDestroy.
     */
    public static boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_word);
        // Must come before setFonts and initViewListener, which dereference the bound views.
        ButterKnife.bind(this);

        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.yellow_secret_word), this);

        setFonts();
        initViewListener();
        initSpeechRecognition();

        confeti = AnimationUtils.loadAnimation(this, R.anim.confeti);

        croquetaController = new CroquetaController(this);

        // Runs last because it may call openMic, which needs the recognizer from
        // initSpeechRecognition and the bound views.
        checkCroquetaTime();

        AppLogger.info("language: " + Locale.getDefault().getISO3Language());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        speech.destroy();
        isActive = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is cleared before the cancel call, so a later wordGuessed or a second back
        // press cannot report the same session again.
        if(Application.getInstance().croquetaTime) {
            Application.getInstance().croquetaTime = false;
            croquetaController.cancelCroquetaTime(Application.getInstance().croquetaGuid);
        }
    }

    private void setFonts() {
        tvTitle.setTypeface(Configuration.typeDog);
        tvWriteaWord.setTypeface(Configuration.typeDog);
        etSecretWord.setTypeface(Configuration.typeDog);
        tvCancel.setTypeface(Configuration.RobotoSlabBold);
        tvSave.setTypeface(Configuration.RobotoSlabBold);
        tvDetectedWord.setTypeface(Configuration.RobotoSlabBold);
        tvWordToGuess.setTypeface(Configuration.RobotoSlabBold);
        tvListeningWord.setTypeface(Configuration.typeDog);
    }

    private void initViewListener() {

        // Back stays disabled until saveWord or checkCroquetaTime enables it; the cancel button
        // still leaves through onBackPressed before that.
        ivBack.setEnabled(false);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveWord();
            }
        });

        ivMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMic();
            }
        });

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the options panel: GONE becomes VISIBLE, and any other state (VISIBLE or
                // INVISIBLE) becomes GONE.
                if(llMore.getVisibility() == View.GONE) {
                    llMore.setVisibility(View.VISIBLE);
                } else llMore.setVisibility(View.GONE);

            }
        });

        llNewWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llMore.setVisibility(View.GONE);
                // The fade layer is brought to front first and the input container second, so the
                // container ends up above the fade.
                rlFade.setVisibility(View.VISIBLE);
                rlFade.bringToFront();
                llWriteAWordContainer.setVisibility(View.VISIBLE);
                llWriteAWordContainer.bringToFront();
            }
        });
    }

    private void saveWord() {
        ivBack.setEnabled(true);
        rlFade.setVisibility(View.GONE);
        // The text is taken exactly as typed, with no trimming, so an empty field makes the secret
        // word the empty string.
        secretWord = etSecretWord.getText().toString();
        llWriteAWordContainer.setVisibility(View.GONE);

        //hide keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);

        llGuessWordContainer.setVisibility(View.VISIBLE);
        ivMic.setVisibility(View.VISIBLE);
    }

    private void openMic() {
        openSpeechRecognition();
        // The options icon stays hidden while listening; closeMic shows it again, and wordGuessed
        // does not.
        ivMore.setVisibility(View.GONE);
    }

    private void closeMic() {
        ivDots.setVisibility(View.GONE);
        ivMic.setVisibility(View.VISIBLE);
        tvListeningWord.setVisibility(View.GONE);
        tvWordToGuess.setVisibility(View.VISIBLE);
        // Masks the word again so a failed or finished attempt shows the placeholder in orange
        // rather than the secret word.
        tvWordToGuess.setText("? ? ? ?");
        tvWordToGuess.setTextColor(getResources().getColor(R.color.orange_custom));
        ivMore.setVisibility(View.VISIBLE);
    }

    private void initSpeechRecognition() {
        // One recognizer serves every attempt; each tap on the microphone only sends a new intent
        // to it.
        speech=SpeechRecognizer.createSpeechRecognizer(this);
        speech.setRecognitionListener(this);
    }

    private void openSpeechRecognition() {
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Catalan device language asks for "ca"; every other language falls back to "es".
        if (Locale.getDefault().getISO3Language().equals("cat"))
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ca");
        else intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");

        // Free-form model with up to three candidates, so onResults normally loops over at most
        // three strings.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        // Progress and results come back through this activity's RecognitionListener methods
        // below.
        speech.startListening(intent);
    }

    private void animateDots() {
        ivDots.setVisibility(View.VISIBLE);
        // The background must be set before getBackground is cast, and the cast holds only if
        // dots_anim is a frame animation.
        ivDots.setBackgroundResource(R.drawable.dots_anim);                        // set the animation as the background of the ImageView
        AnimationDrawable frameAnimation = (AnimationDrawable) ivDots.getBackground();
        frameAnimation.start();                                                                 // start the animation
    }

    private void wordGuessed() {
        ivDots.setVisibility(View.GONE);
        tvWordToGuess.setVisibility(View.VISIBLE);
        // Reveals the real word in black and hides the microphone, so no further attempt can start
        // from this state.
        tvWordToGuess.setText(secretWord);
        tvWordToGuess.setTextColor(getResources().getColor(R.color.black));
        ivMic.setVisibility(View.GONE);
        tvListeningWord.setVisibility(View.VISIBLE);
        tvListeningWord.setText(R.string.congrats);
        ivConfeti.setVisibility(View.VISIBLE);

        // Reuses the single animation loaded in onCreate.
        ivConfeti.setAnimation(confeti);

        // The flag is cleared first, so only the first match in a session calls
        // endSecretWordCroquetaTime with the guid and word.
        if(Application.getInstance().croquetaTime) {
            Application.getInstance().croquetaTime = false;
            croquetaController.endSecretWordCroquetaTime(Application.getInstance().croquetaGuid, secretWord);
        }
    }


    @Override
    public void onReadyForSpeech(Bundle bundle) {
        // Listening state: the microphone and masked word are hidden while the text and animated
        // dots show.
        ivMic.setVisibility(View.GONE);
        tvListeningWord.setVisibility(View.VISIBLE);
        tvWordToGuess.setVisibility(View.GONE);

        animateDots();
    }

    @Override
    public void onBeginningOfSpeech() {
        AppLogger.info("onBeginningOfSpeech");
    }

    @Override
    public void onRmsChanged(float v) {
    }

    @Override
    public void onBufferReceived(byte[] bytes) {
    }

    @Override
    public void onEndOfSpeech() {
        AppLogger.info("onEndOfSpeech");
        // Returns to the masked idle state; if onResults later finds a match, wordGuessed replaces
        // that state.
        closeMic();
    }

    @Override
    public void onError(int error) {
        // The numeric error code is only logged; resetting the views lets the user tap the
        // microphone again.
        AppLogger.error("speech recognition error: " + error);
        closeMic();
    }

    @Override
    public void onResults(Bundle bundle) {

        // Candidates as returned by the recognizer, typically best first.
        ArrayList<String> matches = bundle
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        for (int i = 0; i < matches.size(); i++) {

            AppLogger.info("word results: " + matches.get(i));

            // Exact match only, for example secret "Hola" with candidates ["hola", "Hola"]: the
            // first fails on case and the second calls wordGuessed. There is no break, so a
            // duplicate match calls it again, but the session flag keeps the end report single.
            if(matches.get(i).equals(secretWord)) {
                wordGuessed();
            }
        }

    }

    @Override
    public void onPartialResults(Bundle bundle) {
    }

    @Override
    public void onEvent(int i, Bundle bundle) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_PERMISSION:
                // grantResults can be empty when the request is interrupted, which is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reuses the intent from the last openSpeechRecognition call.
                    speech.startListening(intent);
                } else {
                    Toast.makeText(SecretWordActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void checkCroquetaTime() {
        // Runs only during an active session with a non-empty word. It repeats saveWord's steps
        // without reading the field, hides the keyboard rather than toggling it, then starts
        // listening immediately.
        if(Application.getInstance().croquetaTime && !Application.getInstance().croquetaWord.equals("")) {
            // croquetaWord is dereferenced only when croquetaTime is true, because the &&
            // short-circuits, and it must be non-null then.
            secretWord = Application.getInstance().croquetaWord;
            ivBack.setEnabled(true);
            rlFade.setVisibility(View.GONE);
            llWriteAWordContainer.setVisibility(View.GONE);

            //hide keyboard
            Resources.hideKeyboard(this);

            llGuessWordContainer.setVisibility(View.VISIBLE);
            ivMic.setVisibility(View.VISIBLE);

            // This starts listening from onCreate, before onResume has set isActive.
            openMic();
        }

    }
}
