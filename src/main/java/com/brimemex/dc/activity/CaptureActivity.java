/*
 * Reads a bike code from the camera through the zxing capture classes, or takes four characters
 * typed by hand. Either way the code goes back to the caller as the "result" extra with RESULT_OK.
 * The camera is opened in onResume when the preview surface already exists, otherwise in
 * surfaceCreated. It is closed in onPause together with the decode handler, so these steps must
 * stay paired. handleDecode receives a scan result, beeps and vibrates, and finishes the screen.
 * The beep player is prepared on resume only when the ringer is in normal mode.
 */
package com.brimemex.dc.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.brimemex.dc.R;
import com.brimemex.dc.dialog.PasswordInputListener;
import com.brimemex.dc.widget.SecurityPasswordEditText;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends ExActivity implements SurfaceHolder.Callback {

    /**
     * Exists only between initCamera and onPause, so getHandler returns null outside that window.
     */
    private CaptureActivityHandler captureHandler;

    /**
     * Tells onResume whether the preview surface already exists or whether it must wait for
     * surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null on each resume and passed unchanged to the capture handler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * playBeep is recomputed from the ringer mode on each resume. vibrate is set true there and
     * never cleared in this class.
     */
    private boolean playBeep;
    private boolean vibrate;
    private SecurityPasswordEditText passwordInput;
    private ViewfinderView viewfinderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture);

        // Must run before CameraManager.get() is used in initCamera and onPause.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText("扫一扫");
        ImageView back = (ImageView) findViewById(R.id.btnLeft);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordInput = (SecurityPasswordEditText) findViewById(R.id.tvCode);
        passwordInput.setPasswordInputListener(new PasswordInputListener() {
            @Override
            public void onPasswordChanged(SecurityPasswordEditText text, String password) {
                // Finishes as soon as four characters are entered, hiding the keyboard first when
                // the input method is active; shorter input is ignored.
                if (password.length() == 4) {
                    InputMethodManager inputManager = (InputMethodManager) CaptureActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    if (inputManager.isActive()) {
                        inputManager.hideSoftInputFromWindow(
                                CaptureActivity.this.getCurrentFocus().getWindowToken(), 0);
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", password);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    CaptureActivity.this.finish();
                }
            }
        });

        hasSurface = false;
        // Shut down in onDestroy; handleDecode reports activity to it.
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate ringer modes turn the beep off for this session, so no player is
        // created.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // Stops decoding before the camera driver is closed. Dropping the handler makes
            // initCamera build a new one on the next resume.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }

        CameraManager.get().closeDriver();
    }

    /**
     * If opening the camera throws IOException or RuntimeException, no handler is created, so no
     * decoding starts and no error is shown.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // 打开Camera硬件设备
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(CaptureActivity.this, decodeFormats, characterSet);
        }
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Empty text shows a short toast and sets no result. The screen closes in both cases, so the
     * caller gets RESULT_OK only for non-empty text.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        Log.i("sean3", "^^^^^^^@");
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String result = rawResult.getText();
        Log.i("sean3", "^^^^^^^:" + result);
        if (result.equals("")) {
            Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        CaptureActivity.this.finish();
    }

    /**
     * Builds the player once, at 0.1 volume on the music stream, which the volume keys are set to
     * control. If the resource cannot be read, the player is dropped and no beep sounds.
     */
    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms.
            vibrator.vibrate(200L);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes a repeated callback open the camera only once.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface before opening the
        // camera.
        hasSurface = false;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

}
