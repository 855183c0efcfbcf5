/*
 * Drives the lights from microphone sound. While the screen is resumed it holds a wake lock, turns
 * off any flash mode and gradual change, and starts a background recorder. The recorder keeps
 * updating the shared volume fields and sends spectrum frames to draw on a 256×100 bitmap. A timer
 * reads those fields every 500 ms and, if the sound is loud enough, sends a randomised colour
 * built from the volume. Pausing releases the recorder and the wake lock, cancels the timer and
 * turns gradual change back on. onResume and onPause must stay paired, because each one undoes
 * what the other set up.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.ImageView;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.fftpack.RealDoubleFFT;
import com.bluetooth.smart.light.util.DeviceGroupUtils;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.symbol.DeviceKind;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceRhythmActivity extends Activity {
	
	private static final String TAG = DeviceRhythmActivity.class.getSimpleName();
 
    
    private WakeLock wakeLock;
 
    private AudioRecord audioRecord;
    
    private ImageView waveformView;
    
    private Timer timer;
 
    private int sampleRate = 8000;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private RealDoubleFFT fft;
    
    /**
     * One recorder read and one transform cover this many samples. It matches the bitmap width, so
     * each value gets its own pixel column.
     */
    private int fftSize = 256;
    
    /**
     * Stays at 1 in the shown code, so the timer always takes the volume branch of setLightMode; 9
     * and 10 are passed only from onResume and onPause.
     */
    private int mode = 1;
    /**
     * Carries over between randomBrightness calls, so the +40 boost goes to every other value that
     * falls below 40.
     */
    private boolean breathToggle = false;
    
 
    /**
     * Keeps the background read loop running; onPause, onStop and onDestroy clear it to stop the
     * loop.
     */
    private boolean recording = false;
    
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    
    /**
     * Written by the recorder thread and read by the timer thread through setLightMode.
     */
    private int volume = 0;
    private boolean volumeAboveThreshold;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rhythm_activity);
		
		waveformView = (ImageView) findViewById(R.id.SurfaceView01);
		fft = new RealDoubleFFT(fftSize);
		
		// Its 256 columns match fftSize, and its 100 pixel rows set the baseline that
		// onProgressUpdate draws bars up from.
		bitmap = Bitmap.createBitmap(256, 100, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setStrokeWidth(8);
		if (DefaultValue.CURR_CUSTOM == CustomType.Roscom) {
			paint.setColor(Color.parseColor("#ff0000"));
		}else{
			paint.setColor(Color.parseColor("#169edd"));
		}
		
		waveformView.setImageBitmap(bitmap);
		Cache.activityList.add(this);
    }
	
	@Override
	protected void onDestroy() {
		recording = false;
		stopAudioRecord("onDestroy");
		Cache.activityList.remove(this);
		super.onDestroy();
		finish();
	}

	/**
	 * Modes 9 and 10 only set the gradual change time (0, or the default) and return. Any other
	 * mode turns the current volume into four channel bytes. For volume 150, g is based on 508 and
	 * r, b and w on 150, and each then goes through randomBrightness.
	 */
	private void setLightMode(int mode) {
		if (mode == 9||mode==10) { 
			if(mode==10){
				Log.i(TAG, "设置为有呼吸灯模式");
				DeviceGroupUtils.groupWriteGradual(DefaultValue.LIGHT_GRADUAL_CHANGE_TIME); 
			}else{
				Log.i(TAG, "设置为没有呼吸灯模式");
				DeviceGroupUtils.groupWriteGradual(0);
			}
			return;
		} else {
			Log.i("Volume", "" + volume);
			int r, g, b, w = 0;
			byte[] bs = new byte[4];
			// At 508 or more the random mapping is skipped and the same bytes go out every time:
			// three zeros and -1.
			if (volume >= 508) {
				bs[0] = 0; 
				bs[1] = 0;
				bs[2] = 0;
				bs[3] = -1;
			} else {
				// Each band of 100 lifts one channel to 508 in the order r, g, b, w. From 400 to
				// 507 no channel is lifted. Every branch sets all four values.
				if (volume < 100) {
					r = 508;
					g = volume;
					b = volume;
					w = volume;
				} else if (volume < 200) {
					g = 508;
					r = volume;
					b = volume;
					w = volume;
				} else if (volume < 300) {
					b = 508;
					r = volume;
					g = volume;
					w = volume;
				} else if (volume < 400) {
					w = 508;
					r = volume;
					g = volume;
					b = volume;
				} else {
					r = volume;
					g = volume;
					b = volume;
					w = volume;
				}
				// In WHITE mode the three colour channels get randomBrightness(0), which gives 0
				// to 19 before any boost, so w carries the level.
				if (DeviceMainSettingActivity.typeMode == DeviceKind.WHITE) {
					bs[0] = (byte) randomBrightness(0);
					bs[1] = (byte) randomBrightness(0);
					bs[2] = (byte) randomBrightness(0);
					bs[3] = (byte) randomBrightness(w);
					Log.i("aa", ""+bs[3]);
				}else{
					bs[0] = (byte) randomBrightness(r);
					bs[1] = (byte) randomBrightness(g);
					bs[2] = (byte) randomBrightness(b);
					bs[3] = (byte) randomBrightness(w);
				}
			}
			
			DeviceGroupUtils.groupWriteColor(bs);
		}
	}
	
	/**
	 * Releasing the recorder and clearing the field also ends the background loop, which stops
	 * when its own recorder is no longer in the field. Errors from release are printed and the
	 * field is cleared anyway.
	 */
	private void stopAudioRecord(String where){
		if (audioRecord != null) {
			try {
				Log.d(TAG, "=========close by:"+where);
				audioRecord.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audioRecord=null;
		}
	}
	
	/**
	 * Picks a random value between 38 and brightness and halves it. For brightness 508 that gives
	 * 19 to 253; casting 128 or more to a byte gives a negative byte. A result under 40 gets +40
	 * only on alternate such calls, for example 25, then 25, becomes 65, then 25.
	 */
	private int randomBrightness(int brightness) {
		int result = (int) ((brightness - 38) * new Random().nextDouble() + 38);
		result = result / 2;
		if (result < 40) {
			if (breathToggle == false) {
				result += 40;
				breathToggle = true;
			} else {
				breathToggle = false;
			}
		}
		return result;
	}

    @Override
    protected void onPause() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        recording = false;
        stopAudioRecord("onPause");
        if (timer != null) {
            timer.cancel();
            recording = false;
        }
        // Turns gradual change back on with the default time when leaving, undoing the 0 set by
        // onResume.
        setLightMode(10);
        Log.i(TAG, "onPause");
        super.onPause();
    }
     
    @Override
    protected void onResume() {
        super.onResume();
        
        // Acquired here and released in onPause, so the lock is held only while the screen is
        // resumed.
        wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(536870922, TAG);
        wakeLock.acquire();
         
        // Clears a flash mode left on by DeviceProfilesActivity; otherwise flash could keep
        // running under the sound colours.
        if(DeviceProfilesActivity.isFlash){
			DeviceProfilesActivity.isFlash = false;
			DeviceGroupUtils.groupModeFlash(0);
		}
        
        setLightMode(9);
        
		new RecordAudio().execute();
		
        // First runs after 100 ms and then every 500 ms, on the timer's own thread. Quiet periods
        // send nothing, so the last colour stays.
        timer = new Timer();
        timer.schedule(new TimerTask() {
        	
			@Override
			public void run() { 
				if (volumeAboveThreshold) {
					setLightMode(mode);
				}
			}
		}, 100, 500); 
        
        recording = true;
    }
     
    @Override
    protected void onStop() {
    	recording = false;
        stopAudioRecord("onStop");
        super.onStop();
        Log.i(TAG, "onStop()");
    }
     
    /**
     * Records on a background thread and passes copies of each transformed frame to the UI thread
     * for drawing.
     */
    private class RecordAudio extends AsyncTask<Void, double[], Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // The UI thread releases and clears audioRecord on pause; this loop keeps its own
            // recorder and ends once the field no longer holds it.
            AudioRecord record = audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
            
            short[] audioBuffer = new short[fftSize];
            double[] magnitude = new double[fftSize];
             
            record.startRecording();
            
            while (recording && record == audioRecord) {
                int bufferReadResult = record.read(audioBuffer, 0, fftSize);
                // Running sum of squared samples. A long keeps it from overflowing, since 256
                // squares of 32767 add up to about 2.7e11.
                long total = 0;
                for (int i = 0; i < bufferReadResult; i++) {
                	// Samples are scaled to -1..1. The FFT then overwrites this same array, and
                	// a copy of it is published for drawing.
                	magnitude[i] = audioBuffer[i] / 32767.0;
                	total = total + audioBuffer[i] * audioBuffer[i];
                	// Worked inside the loop, so after the last sample it covers the whole read.
                	// With every sample at 1000, the mean square is 1,000,000, divided by 10000
                	// that is 100, and shifted right by one the volume is 50.
                	int volumeLevel = Math.abs((int) ((float) total / bufferReadResult) / 10000); 
                    int temp = volumeLevel>>1;
                    // 当前真实音量
                    volume = temp;
                    
                    if (volume > DefaultValue.RHYTHM_VOLUME_MIN) {
        				volumeAboveThreshold = true;
        			} else {
        				volumeAboveThreshold = false;
        			}
				}
				
				fft.ft(magnitude);
				
				// onProgressUpdate runs later on the UI thread while this loop keeps refilling
				// magnitude, so the copy keeps a drawn frame from changing mid-draw.
				publishProgress(magnitude.clone());
				
            }
             
            return null;
        }
        
        @Override
        protected void onProgressUpdate(double[]... mag) {
            super.onProgressUpdate(mag); 

            canvas.drawColor(Color.parseColor("#F0FFFF")); 
            // One column per value: a value of 3.0 draws from y = 70 down to the 100 baseline, a
            // 30-pixel bar. Parts outside the bitmap are clipped.
            for (int i = 0; i < mag[0].length; i++) {
            	int y = (int) (100 - (mag[0][i] * 10));
 
                canvas.drawLine(i, y, i, 100, paint);
            }
 
            waveformView.invalidate();
        }
    }

}
