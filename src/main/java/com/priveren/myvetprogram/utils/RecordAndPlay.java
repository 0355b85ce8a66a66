package com.priveren.myvetprogram.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

/**
 * A class for recording a user's voice and saving it, to
 * be played back. It remembers what state it's in, so all you
 * have to do is create it, and change the state.
 */
public class RecordAndPlay {

    private MediaRecorder mRecorder;
    private ImageView button;
    private TextView rerecord;
    private TextView status;
    private String filename;
    private Activity activity;

    private Drawable ready;
    private Drawable stopRecording;
    private TextView hiddenRerecord;

    private String startText;
    private String playReadyText;
    private String recordingText;

    /**
     * State codes for setState; values outside 1..4 are stored but change nothing on screen.
     */
    public static final int None = 0, Ready = 1, Recording = 2, Recorded = 3, Playing = 4;
    private int state;

    private MediaPlayer mPlayer;
    private Drawable playButton;

    public static final String LOG_TAG = "Record And Play";

    /**
     * Initiates an object which can record media and play it back.
     * This is merely the default constructor. Some misc. settings
     * can still be set, including the drawables used on the button
     * for stopping and playing
     *
     * @param tv the TextView that displays current status of the button
     * @param iv the ImageView acting as a button that can be clicked to progress between states
     * @param tv2 the TextView that prompts the user to rerecord once a recording is made
     * @param fileName  the filename/location that the media will be saved as
     */
    public RecordAndPlay(final TextView tv, final ImageView iv, TextView tv2, String fileName, Activity activity){

        this.status = tv;
        this.button = iv;
        this.rerecord = tv2;
        this.filename = fileName;
        this.activity = activity;
        // Taken from the ImageView as it is now, so set its starting image before constructing;
        // used again whenever no play or stop drawable is set.
        ready = iv.getDrawable(); //The drawable the button starts with
        iv.setClickable(true); // Can press on button for input

        // tv2 may be null; every later use of rerecord checks for that.
        if(tv2 != null) tv2.setClickable(true); // Same thing

        startText = "Click to record sound"; //Prompt for the start of the recording
        recordingText = "Recording...";
        playReadyText = "Click to play sound";

        playButton = null; //Button for play
        stopRecording = null; //Shown while recording or playing
        hiddenRerecord = null;

        // None has no case in setState, so the button has no touch listener until setState(Ready)
        // or another state is set.
        state = None; //Start state, the recorder is not ready
    }

    /*Makes the button appear to be being pressed while it is being touched.
     */
    public void colourFilter(boolean on, ImageView iv){
        // MULTIPLY with #FF777777 scales each colour channel by 0x77/0xFF, so a white pixel (255)
        // becomes 119 and the button looks pressed.
        if(on){
            iv.setColorFilter(Color.parseColor("#FF777777"), PorterDuff.Mode.MULTIPLY);
            iv.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        else{
            iv.clearColorFilter();
        }
    }

    //A finite state machine that allows us to change things after we set everything up
    public void setState(int state){

        // Setting the current state again does nothing, so the recorder or player is never started
        // twice.
        if(state != this.state) {

            switch (state) {

                //Ready to start recording again
                case Ready: {
                    button.setImageDrawable(ready);
                    // Returning true consumes ACTION_DOWN; without that the view would not be sent
                    // the matching ACTION_UP that changes state.
                    button.setOnTouchListener(new View.OnTouchListener(){ //Make the button appear to be pressed when clicked
                        @Override public boolean onTouch(View v, MotionEvent event){
                            if (event.getAction() == MotionEvent.ACTION_DOWN){
                                colourFilter(true, (ImageView) v);
                            }
                            else if(event.getAction() == MotionEvent.ACTION_UP){
                                colourFilter(false, (ImageView) v);
                                setState(Recording);
                            }
                            return true;
                        }
                    });
                    status.setText(startText);
                    if (rerecord != null) {
                        rerecord.setOnClickListener(null);
                        rerecord.setVisibility(View.INVISIBLE);
                    }
                    break;
                }

                case Recording: {
                    // The stop drawable is shared by Recording and Playing; without it the button
                    // keeps the ready image.
                    if(stopRecording != null ) button.setImageDrawable(stopRecording);
                    else if(!button.getDrawable().equals(ready)) button.setImageDrawable(ready);
                    button.setOnTouchListener(new View.OnTouchListener(){ //Make the button appear to be pressed when clicked
                        @Override public boolean onTouch(View v, MotionEvent event){
                            if (event.getAction() == MotionEvent.ACTION_DOWN){
                                colourFilter(true, (ImageView) v);
                            }
                            else if(event.getAction() == MotionEvent.ACTION_UP){
                                colourFilter(false, (ImageView) v);
                                // The recorder is stopped and released before moving to Recorded,
                                // so the file is finished before it can be played.
                                onRecord(false);
                                setState(Recorded);
                            }
                            return true;
                        }
                    });
                    status.setText(recordingText);
                    if (rerecord != null) {
                        rerecord.setOnClickListener(null);
                        rerecord.setVisibility(View.INVISIBLE);
                    }
                    // Tags the button with the output file path so other code holding only the
                    // view can find it.
                    button.setTag(filename);
                    // Recording starts only after the UI is switched; this.state is still the old
                    // value until the switch ends.
                    onRecord(true);
                    break;
                }

                case Recorded: {
                    // Prefers the play drawable and falls back to the ready image; the equals
                    // checks skip setting an image already shown.
                    if(playButton != null && !button.getDrawable().equals(playButton)) button.setImageDrawable(playButton); else if(!button.getDrawable().equals(ready)) button.setImageDrawable(ready);
                    button.setOnTouchListener(new View.OnTouchListener(){ //Make the button appear to be pressed when clicked
                        @Override public boolean onTouch(View v, MotionEvent event){
                            if (event.getAction() == MotionEvent.ACTION_DOWN){
                                colourFilter(true, (ImageView) v);
                            }
                            else if(event.getAction() == MotionEvent.ACTION_UP){
                                colourFilter(false, (ImageView) v);
                                setState(Playing);
                            }
                            return true;
                        }
                    });
                    status.setText(playReadyText);
                    if (rerecord != null) {
                        // Only the rerecord view's ACTION_UP acts, so a drag or cancel on it does
                        // not restart recording.
                        rerecord.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if(event.getAction() == MotionEvent.ACTION_UP){
                                    setState(Recording);
                                }
                                return true;
                            }
                        });
                        rerecord.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case Playing: {
                    if(stopRecording != null ) button.setImageDrawable(stopRecording);
                    else if(playButton != null && !button.getDrawable().equals(playButton)) button.setImageDrawable(playButton); else if(!button.getDrawable().equals(ready)) button.setImageDrawable(ready);
                    if (rerecord != null) {
                        rerecord.setOnClickListener(null);
                        rerecord.setVisibility(View.INVISIBLE);
                    }
                    button.setOnTouchListener(new View.OnTouchListener(){ //Make the button appear to be pressed when clicked
                        @Override public boolean onTouch(View v, MotionEvent event){
                            if (event.getAction() == MotionEvent.ACTION_DOWN){
                                colourFilter(true, (ImageView) v);
                            }
                            else if(event.getAction() == MotionEvent.ACTION_UP){
                                colourFilter(false, (ImageView) v);
                                // The player is released before going back to Recorded, so a new
                                // one is created on the next play.
                                onPlay(false);
                                setState(Recorded);
                            }
                            return true;
                        }
                    });
                    // Starts playback after the stop listener is in place, so a tap during
                    // playback stops it.
                    onPlay(true);
                    break;
                }

            }
            // Stored last, so the cases above see the previous state while they run.
            this.state = state;
        }
    }

    private void startRecording() {
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then file and encoder, then
        // prepare and start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(filename);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            // A failed prepare is logged, and the recorder is not started.
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    private void stopRecording() {
        try {
            // stop throws when nothing was recorded (a stop right after start, or a recorder that
            // never started); the recorder is released all the same.
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "stop() failed");
        }
        mRecorder.release();
        // Cleared so the next recording builds a fresh MediaRecorder.
        mRecorder = null;
    }

    private void startPlaying(){
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(filename);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // When the file ends, the button goes back to offering playback, as if stop
                    // had been pressed.
                    onPlay(false);
                    setState(Recorded);
                }
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            // Errors from setDataSource or prepare land here and are only logged; the state stays
            // Playing.
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    private void stopPlaying(){
        mPlayer.release();
        mPlayer = null;
    }

    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    //getters and setters
    public int getState() {
        return state;
    }

    public void setPlayButton(Drawable playButton) {
        this.playButton = playButton;
    }

    public Drawable getStopRecording() {
        return stopRecording;
    }

    public void setStopRecording(Drawable stopRecording) {
        this.stopRecording = stopRecording;
    }

    public String getStartText() {
        return startText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public String getRecordingText() {
        return recordingText;
    }

    public void setRecordingText(String recordingText) {
        this.recordingText = recordingText;
    }

    public String getPlayReadyText() {
        return playReadyText;
    }

    public void setPlayReadyText(String playReadyText) {
        this.playReadyText = playReadyText;
    }

    public Drawable getPlayButton() {
        return playButton;
    }

    public Activity getActivity() {
        return activity;
    }

    public TextView getHiddenRerecord() {
        return hiddenRerecord;
    }
}
