/*
 * Records from the microphone into a temporary 3GP file so its amplitude can be sampled, smooths
 * the readings with an exponential moving average and converts them to decibels. init must run
 * before readings mean anything. stop releases the recorder, after which amplitudes read as zero.
 */
package com.braratro.croqueta.Utils;

import android.media.MediaRecorder;

import com.braratro.croqueta.Configuration;

public class DetectNoise {

    /**
     * Weight 0.5: readings of 1000 and then 1000 again, starting from 0, give 500 and then 750.
     */
    private static final double EMA_FILTER = 0.5;

    private MediaRecorder mRecorder = null;
    private double mEMA = 0.0;

    public void init() {

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        mRecorder.setOutputFile(Configuration.ABS_PATH_APP_STORAGE + "temp.3gp");

        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A recorder that could not stop is let go too.
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public double soundDb(double ampl) {
        // Decibels relative to ampl: a smoothed amplitude of 1000 over ampl 10 gives 20*log10(100)
        // = 40, and a smoothed value of 0 gives negative infinity. Each call also advances the
        // average.
        return  20 * Math.log10(getAmplitudeEMA() / ampl);
    }

    public double getAmplitude() {
        double result = 0;

        try {
            if (mRecorder != null)
                result = mRecorder.getMaxAmplitude();
        }catch (Exception e) {

        }

        return result;
    }
    public double getAmplitudeEMA() {
        double amp =  getAmplitude();
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }
}
