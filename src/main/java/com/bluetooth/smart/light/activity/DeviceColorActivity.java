/*
 * Lets the user pick a light color from a color wheel or a photo, and a brightness from a seek
 * bar, then sends the choice as four bytes to the current light or group. Touch events and
 * seek-bar events set the shared fields red, green, blue and brightness. updatePaint redraws a
 * preview oval from those fields, and sendColor scales, clamps and writes them out. The static
 * typeMode of DeviceMainSettingActivity chooses between a brightness-only white mode and the color
 * mode. onResume loads the wheel and the light's stored color, unless it follows a photo shown by
 * onActivityResult; in that case the imageLoaded flag tells it to leave the photo in place.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.util.DeviceGroupUtils;
import com.bluetooth.smart.light.widget.CWDVerticalSeekBar;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.symbol.DeviceKind;
import com.smart.light.core.utils.Util;

import java.io.BufferedInputStream;
import java.io.IOException;

public class DeviceColorActivity extends Activity implements View.OnClickListener {
	
	private String logTag = DeviceColorActivity.class.getSimpleName();
	
	/**
	 * A result code equal to NONE (0, the value of RESULT_CANCELED) is treated as no result, and
	 * only the PHOTOZOOM request code leads to an image being decoded.
	 */
	public static final int NONE = 0;
	public static final int PHOTOGRAPH = 1;
	/* 用来标识请求gallery的activity */
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	private LinearLayout colorLayout;
	private ImageView colorWheelView;  // 显示imageView
	private ImageView paintView;
	private ImageView pickImageView;
	private Button backButton;  // 返回键
	
	/**
	 * If brightness scaling leaves every channel below this value, sendColor raises one channel to
	 * it, so a dim nonzero color is never sent as near black.
	 */
	private int threshold = 38;

	/** 画笔 */
	private Paint paint;
	/** 椭圆区域 */
	private RectF oval;

	private Canvas canvas;

	/** 色盘 */
	private Bitmap wheelBitmap;

	private SeekBar brightnessSeekBar;
	private CWDVerticalSeekBar verticalSeekBar;
	private LinearLayout seekBarContainer;

	private int maxBrightness = 255;  // 最大亮度
	
	private ImageView leftView;
	private ImageView rightView;

	/**
	 * Set in onCreate for a single colored light whose stored color string is "00000000". The
	 * first sendColor with brightness above zero calls open on the light, reloads the RGB values
	 * from it and clears the flag.
	 */
	private boolean pendingOpen = false;

	/**
	 * Set when onActivityResult shows a photo, and cleared by the next onResume, by onPause or by
	 * the back button. While it is set, onResume does not reload the wheel over the photo.
	 */
	private boolean imageLoaded;
	/**
	 * Pixel size of wheelBitmap, which the touch handler uses to map view coordinates to bitmap
	 * pixels. onPause zeroes these, and they are set again whenever a colored wheel or a photo is
	 * loaded.
	 */
	int bitmapWidth = 0;
	int bitmapHeight = 0;

	private int red = 0;
	private int green = 0;
	private int blue = 0;
	private int brightness = 0;

	/**
	 * Selects the second wheel drawable. onResume sets it when the selected light's cached device
	 * kind is 16 and clears it for groups.
	 */
	private boolean useAltBackground = false;

	// 调色
	private void initColorWheelView() {
		// 调色盘
		if(DeviceMainSettingActivity.typeMode == DeviceKind.COLOR || DeviceMainSettingActivity.typeMode == DeviceKind.TRICOLOR) {
			// Only the two colored kinds get a wheel bitmap to sample. Other kinds show a plain
			// image and keep whatever wheelBitmap and sizes were set before.
			if(useAltBackground)
				colorWheelView.setImageResource(R.drawable.color_getcolor_bg_2);
			else
				colorWheelView.setImageResource(R.drawable.color_getcolor_bg); 

			// Casting back to BitmapDrawable gives the decoded bitmap whose pixels the touch
			// handler reads with getPixel.
			wheelBitmap = ((BitmapDrawable)colorWheelView.getDrawable()).getBitmap();
			bitmapWidth = wheelBitmap.getWidth();
			bitmapHeight = wheelBitmap.getHeight();
			Log.i(logTag, "initColorWheelView width:" + bitmapWidth + ",height:" + bitmapHeight);
		} else {
			colorWheelView.setImageResource(R.drawable.colorlight);
		}
		colorWheelView.setVisibility(View.VISIBLE); // 显示背景图
		// The back button only restores the wheel after a photo, so it is hidden while the wheel
		// itself is shown.
		backButton.setVisibility(View.GONE);  // 不显示
	}

	/**
	 * Recycles the bitmap unless it is null or already recycled; an IllegalArgumentException is
	 * printed and ignored.
	 */
	private void recycleBitmap(Bitmap bmp) {
		try {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void initSelectColor() {
		// For groups, or when no light is selected, this does nothing and leaves the fields as
		// they were.
		if(!Equipment.isGroup && Equipment.selectLightObject!=null){
			Util.showLog(logTag, "initSelectColor:"+Equipment.selectLightObject.getColor() + ", typeMode:" + DeviceMainSettingActivity.typeMode);

			byte[] colorByte = Equipment.selectLightObject.getColorByte();
			
			if(DeviceMainSettingActivity.typeMode == DeviceKind.WHITE){
				// In white mode the fourth byte holds the brightness, masked to 0..255. It is
				// shown on the vertical bar if one exists, otherwise on the horizontal one.
				brightness = colorByte[3] & 0xFF;
				if(verticalSeekBar != null)
					verticalSeekBar.setProgress(brightness);
				else if(brightnessSeekBar != null)
					brightnessSeekBar.setProgress(brightness);
				Log.d(logTag, "initSelectColor " + brightness);
			}else{
				// Bytes are signed, so a stored channel of 128 or more reads as negative and
				// becomes 255. For example, a stored 0x90 gives 255, while 0x40 gives 64.
				red = colorByte[0] < 0?0xFF:(int)colorByte[0];
				green = colorByte[1] < 0?0xFF:(int)colorByte[1];
				blue = colorByte[2] < 0?0xFF:(int)colorByte[2];
				
				// Colored lights restart at full brightness 255. A stored color string of
				// "00000000" moves the bar to 0 instead, and through the listener that also sets
				// brightness to 0 and repaints.
				brightness = maxBrightness;
				if(Equipment.selectLightObject.getColor().equals("00000000")){
					brightnessSeekBar.setProgress(0);
				}
			}

			// Repainting and sending at once makes the preview and the light match the stored
			// color as soon as the screen loads.
			updatePaint();
			sendColor();
		}
	}

	/**
	 * Draws on the 100x100 canvas created in onCreate, using brightness as the alpha. In white
	 * mode the color is always white.
	 */
	private void updatePaint() {
		if(DeviceMainSettingActivity.typeMode == DeviceKind.WHITE){
			paint.setColor(Color.argb(brightness, 0xFF, 0xFF, 0xFF));
		}else{
			paint.setColor(Color.argb(brightness, red, green, blue));
		}
		canvas.drawOval(oval, paint);
		paintView.invalidate();
		Util.showLog(logTag, "change Paint r:"+red+",G:"+green+",b:"+blue+",w:"+brightness);
	}

	private void sendColor() {
		// 设置静态
		if(DeviceProfilesActivity.isFlash) {
			DeviceProfilesActivity.isFlash = false;
			DeviceGroupUtils.groupModeFlash(0);
		}

		// Requiring brightness above 0 keeps the light from being opened while the bar sits at 0.
		if(pendingOpen && brightness>0) {
			pendingOpen = false;
			// 输入亮度的时候第一次更新
			Equipment.selectLightObject.open(this);

			byte[] colorByte = Equipment.selectLightObject.getColorByte();
			// After open, the light's bytes are read unsigned and overwrite the color chosen on
			// the wheel.
			red = colorByte[0] & 0xFF;
			green = colorByte[1] & 0xFF;
			blue = colorByte[2] & 0xFF;
		}

		// Output layout: bytes 0 to 2 carry red, green and blue, and byte 3 carries brightness.
		byte[] p = new byte[4];
		if(DeviceMainSettingActivity.typeMode == DeviceKind.WHITE) {
			if(DeviceMainSettingActivity.typeMode == DeviceKind.WHITE){
				// Clamps brightness to 0..255 and lifts any value from 6 to 39 up to 40. For
				// example, 20 becomes 40, while 5 and 0 are sent unchanged.
				if(brightness>maxBrightness)
					brightness = 255;
				else if(brightness<0)
					brightness = 0;
				else if((brightness>5) && (brightness<40)){
					brightness = 40;
				}
			}
			// 亮度
			p[0] = 0;
			p[1] = 0;
			p[2] = 0;
			p[3] = (byte) brightness;
		} else {
			// Pure white is sent unscaled, so only byte 3 dims it.
			if((red == 0xff) && (green == 0xff) && (blue == 0xff)){
				p[0] = (byte) red;
				p[1] = (byte) green;
				p[2] = (byte) blue;
			} else {
				// Other colors are scaled by brightness/255. With brightness 128 and red 60, green
				// 20, blue 10, trim is about 0.502, giving 30, 10, 5.
				float trim = (float)brightness/(float)maxBrightness;
				Util.showLog(logTag, "change trim:" + trim);
				int r, g, b;
				r = (int) (red * trim);
				g = (int) (green * trim);
				b = (int) (blue * trim);
				// When brightness is nonzero and all scaled channels are below threshold, the
				// largest channel is raised to it; ties go to blue first, then green. In the
				// example above, red becomes 38, so 38, 10, 5 is sent.
				if((brightness>0) && (r<threshold) && (g<threshold) && (b<threshold)){
					if(r>g){
						if(r>b){
							r = threshold;
						}else{
							b = threshold;
						}
					}else{
						if(g>b){
							g = threshold;
						}else{
							b = threshold;
						}
					}
				}
				p[0] = (byte) r;
				p[1] = (byte) g;
				p[2] = (byte) b;
				Util.showLog(logTag, "change color r:"+r+",G:"+g+",b:"+b+",w:"+brightness);
			}
			p[3] = (byte) brightness;
		}

		// The final values are logged before the write. A false return from groupWriteColor shows
		// the disconnect message with an empty device name.
		Util.showLog(logTag, "select color r:"+red+",G:"+green+",b:"+blue+",w:"+brightness);
	
		// 发送数据
		if(!DeviceGroupUtils.groupWriteColor(p))
			Toast.makeText(this, String.format(getString(R.string.disconnect_device), ""), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据最大尺寸取出SampleSize
	 * @throws IOException 
	 */
	protected Bitmap decodeSampledBitmap(Uri uri, int w, int h) throws IOException {
		// Picks a power-of-two inSampleSize by halving while the halved size stays at least w by
		// h. A bound of zero or less is ignored, and when both are zero or less the image decodes
		// at full size.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		ContentResolver cr = getContentResolver();
		int sample = 1;
		if(w>0 || h>0) {
			opt.inJustDecodeBounds = true;
			// The stream is opened twice because the bounds-only pass consumes it;
			// try-with-resources closes each one.
			try (BufferedInputStream in = new BufferedInputStream(cr.openInputStream(uri), 16384)) {
				BitmapFactory.decodeStream(in, null, opt);
			}

			int width = opt.outWidth;
			int height = opt.outHeight;
			// Example: a 4000x3000 image with w=h=1000 halves once to 2000x1500. A second halving
			// would make the height 750, so sample stays 2.
			while((w>0?width/2>=w:true) && (h>0?height/2>=h:true)) {
				width /= 2;
				height /= 2;
				sample *= 2;
			}
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		try (BufferedInputStream in = new BufferedInputStream(cr.openInputStream(uri), 16384)) {
			return BitmapFactory.decodeStream(in, null, opt);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag, "onActivityResult " + requestCode);
		// A result code of 0, or no data intent, falls back to reloading the wheel and the stored
		// color.
		if(resultCode != NONE && data != null) {
			// 处理结果
			Bitmap bm = null;
			// Only PHOTOZOOM results are decoded. For any other request bm stays null, and the
			// screen also resets to the wheel.
			if(requestCode == PHOTOZOOM) {
				// 读入原图片，调整大小后再显示在界面上
				Uri originalUri = data.getData();
				if(originalUri != null) {
					try {
						bm = decodeSampledBitmap(originalUri, 1000, 1000);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// Fits the longer side to 1000 and keeps the aspect ratio, so the 2000x1500 image
				// above becomes 1000x750. If scaling throws, the bitmap is recycled and the view
				// is left as it was.
				if(bm!=null && (bm.getWidth()>1000 || bm.getHeight()>1000)) {
					int width, height;
					if(bm.getWidth() > bm.getHeight()) {
						width = 1000;
						height = (int) (( (float) bm.getHeight() / (float) bm.getWidth() ) * 1000f);
					} else if (bm.getHeight() > bm.getWidth()) {
						width = (int) (( (float) bm.getWidth() / (float) bm.getHeight() ) * 1000f);
						height = 1000;
					} else {
						width = height = 1000;
					}
					bm = Bitmap.createScaledBitmap (bm, width, height, false);
				}
			} catch (Exception e) {
				recycleBitmap(bm);
				return;
			}

			if(bm != null){
				// Marks the photo as shown, so the following onResume skips reloading the wheel
				// over it.
				imageLoaded = true;
				colorWheelView.setImageBitmap(bm); // 显示背景图
				backButton.setVisibility(View.VISIBLE);  // 显示取消

				// The photo replaces wheelBitmap, so touches now sample its pixels.
				wheelBitmap = ((BitmapDrawable)colorWheelView.getDrawable()).getBitmap();
				bitmapWidth = wheelBitmap.getWidth();
				bitmapHeight = wheelBitmap.getHeight();
				Log.i(logTag, "width:" + bitmapWidth + "height:" +bitmapHeight);
			}else{
				initColorWheelView();
				initSelectColor();
			}
		} else {
			initColorWheelView();
			initSelectColor();
		}
	}

	/**
	 * Dragging only updates brightness and the preview; the light is written once, when the touch
	 * is released.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
			brightness = seekBar.getProgress();
			Util.showLog(logTag, "SeekBar --> onProgressChanged "+brightness);

			updatePaint();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {} // 点击

		// 不点了，发送颜色
		public void onStopTrackingTouch(SeekBar seekBar) {
			brightness = seekBar.getProgress();
			Util.showLog(logTag, "SeekBar --> onStopTrackingTouch "+brightness);

			sendColor();
		}
	};

	@Override
	public void onClick(View v) {
		// 调色盘
		if(v == leftView){
			// Steps brightness down by 20, stopping at 0 (15 becomes 0). The right arrow steps up
			// by 20, stopping at 255 (240 becomes 255).
			brightnessSeekBar.setProgress(brightnessSeekBar.getProgress()>=20?brightnessSeekBar.getProgress()-20:0);
			brightness = brightnessSeekBar.getProgress();
			sendColor();
		} else if(v == rightView) {
			brightnessSeekBar.setProgress(brightnessSeekBar.getProgress()<=235?brightnessSeekBar.getProgress()+20:255);
			brightness = brightnessSeekBar.getProgress();
			sendColor();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_activity);

		colorLayout = (LinearLayout) findViewById(R.id.color_four_rl);
		colorWheelView = (ImageView) findViewById(R.id.color_three_rl_iv);
		// 调色盘
		paintView = (ImageView) findViewById(R.id.color_two_rl_iv);
		leftView = (ImageView) findViewById(R.id.color_four_rl_left_iv);
		rightView = (ImageView) findViewById(R.id.color_four_rl_right_iv);

		backButton = (Button) findViewById(R.id.backColorWheelBut);
		
		brightnessSeekBar = (SeekBar) findViewById(R.id.color_four_rl_center_sb);
		// The bar runs from 0 to 255 and starts at full brightness.
		brightnessSeekBar.setMax(maxBrightness);
		brightnessSeekBar.setProgress(maxBrightness);
		brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);

		pickImageView = (ImageView) findViewById(R.id.about_one_left_iv);
		// The photo picker is shown only for non-white kinds when the custom type is not CWD.
		if(DefaultValue.CURR_CUSTOM!=CustomType.CWD && DeviceMainSettingActivity.typeMode!=DeviceKind.WHITE)
			pickImageView.setVisibility(View.VISIBLE);
		else
			pickImageView.setVisibility(View.GONE);
		pickImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
				pickIntent.setType(IMAGE_UNSPECIFIED);
				pickIntent.putExtra("noFaceDetection", true); // no face detection
				startActivityForResult(pickIntent, PHOTOZOOM);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the photo flag and reloads the built-in wheel, which re-reads wheelBitmap
				// and hides this button again.
				if(imageLoaded)
					imageLoaded = false;

				colorWheelView.setImageDrawable(null);
				initColorWheelView();
			}
		});

		// Registers this screen in the shared activity list; onDestroy removes it.
		Cache.activityList.add(this);

		TextView textView = (TextView) findViewById(R.id.color_one_center_tv);
		textView.setText(R.string.colorAndBrightness);
		if(!Equipment.isGroup && DeviceMainSettingActivity.typeMode != DeviceKind.WHITE
				&& Equipment.selectLightObject!=null && "00000000".equals(Equipment.selectLightObject.getColor())) {
			// The light will be opened on the first nonzero brightness that sendColor sends.
			pendingOpen = true;
		}
		if(DeviceMainSettingActivity.typeMode == DeviceKind.WHITE) {
			// 调节亮度会直接显示在底图上
			textView.setText(R.string.brightness);
			// For CWD, white mode replaces the wheel and the horizontal bar with a vertical bar
			// that uses the same listener.
			if(DefaultValue.CURR_CUSTOM == CustomType.CWD) {
				colorWheelView.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);
				seekBarContainer.setVisibility(View.VISIBLE);
				
				verticalSeekBar.setMax(maxBrightness);
				verticalSeekBar.setProgress(maxBrightness);
				verticalSeekBar.setOnProgressChangeListener(seekBarListener);
			} else {
				// Other white modes show the plain image centered and fitted inside the view. No
				// touch listener is set, so brightness comes only from the bar and the arrow
				// buttons.
				colorWheelView.setBackgroundResource(R.drawable.colorlight);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
		                (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		        colorWheelView.setLayoutParams(lp);
		        colorWheelView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			// The preview oval is hidden in white mode.
			paintView.setVisibility(View.GONE);
		} else {
			// Maps the touch point from view coordinates to wheelBitmap pixels using the image
			// matrix scale and the centering offset. It then samples that pixel's color and
			// previews it.
			colorWheelView.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					int measureWidth = colorWheelView.getWidth();
					int measureHeight = colorWheelView.getHeight();

					Matrix matrix = colorWheelView.getImageMatrix();
					// Matrix.getValues fills nine entries; entries 0 and 4 hold the x and y
					// scales.
					float[] values = new float[10];
					matrix.getValues(values);

					//获取当前引用相应的缩放值
					float scale_X = values[0];
					float scale_Y = values[4];
					Log.d(logTag, "scale_X = " + scale_X + ", scale_Y = " + scale_Y);
					int scaleW = (int)(scale_X*bitmapWidth);
					int scaleH = (int)(scale_Y*bitmapHeight);
					// A centered image leaves a margin on one axis, and that margin is removed
					// from y if the image is shorter than the view, otherwise from x. Example: a
					// 1080x1200 view showing a 500x500 bitmap at scale 2.16 gives 1080x1080, so y
					// loses 60.
					if(measureHeight > scaleH){
						y -= (measureHeight / 2 - scaleH / 2);
					} else if(measureWidth > scaleW){
						x -= (measureWidth /2 - scaleW / 2);
					} else {
						y -= (measureHeight / 2 - scaleH / 2);
					}

					// Dividing by the scale finishes the mapping: a touch at 540,660 becomes
					// 540,600 after the offset, then pixel 250,277.
					x *= ((float)bitmapWidth/(float)scaleW);
					y *= ((float)bitmapHeight/(float)scaleH);

					// Touches outside the bitmap and pure black pixels both select white.
					if(x < 0 || y <0 ||x >= bitmapWidth || y >= bitmapHeight) { // 判断是否超出图片范围
						red = 0xFF;
						green = 0xFF;
						blue = 0xFF;
					} else {
						int pxColor = wheelBitmap.getPixel(x, y);
						red = Color.red(pxColor);
						green = Color.green(pxColor);
						blue = Color.blue(pxColor);
						if((red==0)&&(green==0)&&(blue==0)) {
							red = 0xFF;
							green = 0xFF;
							blue = 0xFF;
						}
					}

					// Each move previews the color with the bar's current brightness; only
					// ACTION_UP sends it to the light.
					brightness = brightnessSeekBar.getProgress();
					updatePaint();
					if(event.getAction() == MotionEvent.ACTION_UP){
						sendColor();
					}
					return true;
				}
			});
		}
		// These are created here, so they exist before onResume calls updatePaint. paintView shows
		// the 100x100 ARGB bitmap on which the oval from 1 to 100 is drawn.
		paint = new Paint();
		paint.setAntiAlias(true); // 去掉锯齿
		oval = new RectF(1, 1, 100, 100);
		Bitmap bm = Bitmap.createBitmap(100, 100,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bm);
		paintView.setImageBitmap(bm);

		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		Log.i("DeviceColorActivity", "--------onDestroy");
		Cache.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("DeviceColorActivity", "--------onNewIntent");
		// Alpha 0 makes the preview view's background fully transparent.
		paintView.setBackgroundColor(Color.argb(0, 70, 188, 216));
	}

	@Override
	protected void onPause() {
		Log.i(logTag, "onPause");
		super.onPause();
		// Zeroing the sizes and the flag means onResume reloads the wheel unless onActivityResult
		// shows a photo first.
		bitmapWidth = 0;
		bitmapHeight = 0;
		if(imageLoaded)
			imageLoaded = false;
	}

	@Override
	protected void onRestart() {
		Log.i("DeviceColorActivity", "--------onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.v(logTag, "onResume");
		super.onResume();
		// After a photo result, one resume skips reloading so the photo stays; clearing the flag
		// means the next resume reloads normally.
		if(imageLoaded)
			imageLoaded = false;
		else {
			if(Equipment.isGroup)
				useAltBackground = false;
			else if(Equipment.selectLightObject != null) {
				// Only kind 16 turns the alternative wheel on; any other kind keeps the previous
				// choice.
				int type = Cache.getDeviceKind(this, Equipment.selectLightObject.getAddress());
				if(type == 16)
					useAltBackground = true;
			} else {
				// With no group and no selected light, the user sees the disconnect message and
				// the screen closes.
				Toast.makeText(this, String.format(getString(R.string.disconnect_device), ""), Toast.LENGTH_SHORT).show();
				finish();
			}
			Log.v(logTag, "initColorWheelView");
			initColorWheelView();
			initSelectColor();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
