/*
 * Runs an applause-meter screen. Once started, it polls a noise sensor's smoothed amplitude every
 * 300 ms on the main thread and moves an arrow and a band upward in proportion. It reveals five
 * stars as the band's bottom edge passes each level row. Recording starts from a tap on the icon,
 * or automatically in onCreate when the shared Application flag croquetaTime is set. It stops when
 * the screen is stopped or the fifth star appears, which then opens ApplauseResultActivity.
 * mRunning guards against a second start and ends the polling loop.
 */
package com.braratro.croqueta.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.CroquetaController;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.DetectNoise;
import com.braratro.croqueta.Utils.AppLogger;

public class ApplauseActivity extends AppCompatActivity {

    @BindView(R.id.iv_background_back_from_applause)
    ImageView ivBackBackground;
    @BindView(R.id.iv_back_from_applause)
    ImageView ivBack;
    @BindView(R.id.tv_applause_title)
    TextView tvAppTitle;

    @BindView(R.id.ll_app_green_2)
    LinearLayout llLevel1;
    @BindView(R.id.iv_star_green_2)
    ImageView ivStarLevel1;
    @BindView(R.id.ll_app_green)
    LinearLayout llLevel2;
    @BindView(R.id.iv_star_green)
    ImageView ivStarLevel2;
    @BindView(R.id.ll_app_yellow)
    LinearLayout llLevel3;
    @BindView(R.id.iv_star_yellow)
    ImageView ivStarLevel3;
    @BindView(R.id.ll_app_orange)
    LinearLayout llLevel4;
    @BindView(R.id.iv_star_orange)
    ImageView ivStarLevel4;
    @BindView(R.id.ll_app_red)
    LinearLayout llLevel5;
    @BindView(R.id.iv_star_red)
    ImageView ivStarLevel5;
    @BindView(R.id.ll_alpha)
    LinearLayout llAlpha;

    @BindView(R.id.iv_app_arrow)
    ImageView ivAppIndicator;
    @BindView(R.id.iv_applause_icon)
    ImageView ivAppIcon;
    @BindView(R.id.tv_applause_feedback)
    TextView tvFeedback;

    private Animation zoomIn;

    private CroquetaController controller;

    public static boolean isActive = false;

    /**
     * The arrow's laid-out top in pixels, which is its position at zero amplitude; set once, after
     * layout.
     */
    private float indicatorY;
    /**
     * Pixels of upward travel per amplitude unit, so an amplitude equal to maxNoise moves the
     * arrow to y 0.
     */
    private float multiplyY;
    private final float maxNoise = 20280.00f;

    private DetectNoise mSensor;
    private final static int POLL_INTERVAL = 300;
    private boolean mRunning = false;

    /**
     * Created on the main thread together with the activity, so the poll task runs there and may
     * touch views directly.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applause);
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.pink_applause), this);
        ButterKnife.bind(this);

        controller = new CroquetaController(this);

        setFonts();
        initViews();
        initAnimations();

        // The sensor must exist before checkCroquetaTime runs, because its simulated click starts
        // recording and calls mSensor.init().
        mSensor = new DetectNoise();
        checkCroquetaTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recording stops whenever the screen is hidden; back on it, the icon starts it again.
        stopRecording();
        ivAppIcon.setVisibility(View.VISIBLE);
        tvFeedback.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.info("is active false");
        isActive = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only when the shared croquetaTime flag is set is it cleared and the session with
        // croquetaGuid cancelled; otherwise backing out just finishes the screen.
        if(Application.getInstance().croquetaTime){
            Application.getInstance().croquetaTime = false;
            controller.cancelCroquetaTime(Application.getInstance().croquetaGuid);
        }
    }

    private void setFonts() {
        tvAppTitle.setTypeface(Configuration.typeDog);
        tvFeedback.setTypeface(Configuration.typeDog);
    }

    private void initViews() {
        tvAppTitle.bringToFront();

        ivBackBackground.bringToFront();
        ivBack.bringToFront();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Deferred with post so it runs after layout, when getTop returns the arrow's real
        // position instead of 0.
        ivAppIndicator.post(new Runnable() {
            @Override
            public void run() {
                indicatorY = ivAppIndicator.getTop();
                multiplyY = indicatorY / maxNoise;
            }
        });

        ivAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivAppIcon.setVisibility(View.GONE);
                tvFeedback.setVisibility(View.VISIBLE);
                // Keeps repeated taps from scheduling a second poll chain; stopRecording resets
                // the flag so a later tap can start again.
                if(!mRunning){
                    mRunning = true;
                    startRecording();
                }
            }
        });
    }

    private void initAnimations(){
        zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
    }



    private void startRecording() {
        mSensor.init();
        // The first poll comes one interval after the sensor is initialised.
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    private void stopRecording() {
        mSensor.stop();
        mHandler.removeCallbacks(mPollTask);
        mRunning = false;
    }

    /**
     * Reposts itself every POLL_INTERVAL ms until stopRecording removes it, or stops it from
     * updateDisplay.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitudeEMA();

            updateDisplay(amp);

            if (mRunning) mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    private void updateDisplay(double signalEMA) {
        AppLogger.info("amp: " + signalEMA);
        if(signalEMA < 0)
            signalEMA = 0.0;

        // Example: with indicatorY 1014 and multiplyY 0.05, amplitude 10140 gives y 507, halfway
        // up. Amplitude 20280 gives 0, and larger values give a negative y. Negative readings were
        // clamped above, so the arrow never drops below its start.
        int y = (int) (indicatorY - (multiplyY * signalEMA));
        ivAppIndicator.animate().y(y);
        // Translates the band so its bottom edge follows the arrow's vertical centre: y, minus the
        // band height, plus half the arrow height.
        llAlpha.animate().translationY(y - llAlpha.getHeight() + ivAppIndicator.getHeight()/2);
        // The stars are checked right after the animations start, so showStars sees where earlier
        // polls have animated the band to, not this poll's target.
        showStars();
    }

    private void showStars() {
        //Sino he ganado la estrella 1
        if((llAlpha.getY()+llAlpha.getHeight()) < llLevel1.getY() && ivStarLevel1.getVisibility() != View.VISIBLE){
            ivStarLevel1.setVisibility(View.VISIBLE);
            ivStarLevel1.setAnimation(zoomIn);

        }

        //Sino he ganado la estrella 2
        if((llAlpha.getY()+llAlpha.getHeight()) < llLevel2.getY() && ivStarLevel2.getVisibility() != View.VISIBLE){
            ivStarLevel2.setVisibility(View.VISIBLE);
            ivStarLevel2.setAnimation(zoomIn);

        }

        //Sino he ganado la estrella 3
        if((llAlpha.getY()+llAlpha.getHeight()) < llLevel3.getY() && ivStarLevel3.getVisibility() != View.VISIBLE){
            ivStarLevel3.setVisibility(View.VISIBLE);
            ivStarLevel3.setAnimation(zoomIn);
        }

        //Sino he ganado la estrella 4
        if((llAlpha.getY()+llAlpha.getHeight()) < llLevel4.getY() && ivStarLevel4.getVisibility() != View.VISIBLE){
            ivStarLevel4.setVisibility(View.VISIBLE);
            ivStarLevel4.setAnimation(zoomIn);
        }

        //Sino he ganado la estrella 5
        if((llAlpha.getY()+llAlpha.getHeight()) < llLevel5.getY() && ivStarLevel5.getVisibility() != View.VISIBLE){
            ivStarLevel5.setVisibility(View.VISIBLE);
            ivStarLevel5.setAnimation(zoomIn);
            // The fifth row ends the round: polling stops before the result screen opens, and
            // mRunning being false keeps the poll task from reposting.
            stopRecording();
            this.isActive = false;
            startActivity(new Intent(this, ApplauseResultActivity.class));
        }
    }

    public void checkCroquetaTime(){
        if(Application.getInstance().croquetaTime){
            // Simulates the tap, so auto-start goes through the same hide-icon, show-feedback and
            // mRunning path as a user tap.
            ivAppIcon.performClick();
        }
    }
}
