package com.braratro.croqueta.Activities;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.CroquetaController;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.ParticleSystem;

/**
 * Shown by ApplauseActivity when the applause reaches the fifth star: congratulations and a burst
 * of confetti. During a classroom moment it also ends the moment as a success.
 */
public class ApplauseResultActivity extends BaseActivity {

    // The burst runs this many frames, one every FRAME_INTERVAL ms; by then the particles have
    // left the screen or settled.
    private final static int CONFETTI_FRAMES = 40;
    private final static int FRAME_INTERVAL = 40;

    private TextView tvResult;
    private FrameLayout flConfetti;
    private CroquetaController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applause_result);
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.pink_applause), this);

        tvResult = (TextView) findViewById(R.id.tv_applause_result);
        flConfetti = (FrameLayout) findViewById(R.id.fl_applause_result_confetti);

        controller = new CroquetaController(this);

        tvResult.setTypeface(Configuration.typeDog);
        tvResult.setText(R.string.congrats);
        flConfetti.addView(new ConfettiView(this));

        checkCroquetaTime();
    }

    /**
     * Clearing croquetaTime first ends the moment once: a recreated screen does not send it again,
     * and back on ApplauseActivity no longer cancels it.
     */
    private void checkCroquetaTime() {
        if (Application.getInstance().croquetaTime) {
            Application.getInstance().croquetaTime = false;
            controller.endCroquetaTime(Application.getInstance().croquetaGuid);
        }
    }

    /**
     * Draws the particle system, moving it one step per frame.
     */
    private class ConfettiView extends View {

        private ParticleSystem particles = new ParticleSystem();
        private int frame = 0;

        ConfettiView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            particles.draw(canvas);
            if (frame < CONFETTI_FRAMES) {
                frame++;
                particles.update();
                postInvalidateDelayed(FRAME_INTERVAL);
            }
        }
    }
}
