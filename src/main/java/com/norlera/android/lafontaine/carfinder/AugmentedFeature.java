/*
 * Shows a landscape camera preview with a guide to a stored car location on top of it. Orientation
 * sensor events arrive through onSensorChanged, which stores them in mValues. The third value then
 * picks one of two displays: a car marker slid sideways by floatcar, or a yellow arrow that
 * DirectionView rotates. Both use calculateAngle, which combines the bearing from FindMyCar's
 * current location to the car with the azimuth in mValues[0]. The sensor listener is registered in
 * onResume and removed in onPause. The photo and notes buttons open dialogs filled from
 * CarFinderHome's static thumbnail and notes.
 */
package com.norlera.android.lafontaine.carfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.R;

import java.io.IOException;

public class AugmentedFeature extends Activity implements SensorEventListener, View.OnClickListener
{
	private DirectionView mRealityTool;
	/**
	 * Latest orientation event values, shared by onSensorChanged, floatcar and
	 * DirectionView.onDraw; null until the first event arrives.
	 */
	private float[] mValues;
	private SensorManager mRealityToolManager;
	private LinearLayout mArrow;
	/**
	 * Picture dialog content, inflated by onClick just before showDialog(0) so that onCreateDialog
	 * case 0 has a view to set.
	 */
	private View mView;

	public class CustomLinear extends LinearLayout
	{
		public CustomLinear(Context context)
		{
			super(context);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog _Dialog = null;

		switch (id) {
		case 0:
			AlertDialog.Builder _AlertDialog = new AlertDialog.Builder(
					AugmentedFeature.this);
			_Dialog = _AlertDialog.setMessage("Pic").setView(mView).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(id);
						}
					}).create();
			break;
		case 1:
			LayoutInflater _NotesInflater = LayoutInflater.from(getApplicationContext());
			View _View = _NotesInflater.inflate(R.layout.notes_dialog, null);
			TextView _ToDisplayNotes = (TextView)_View.findViewById(R.id.TextView01);
			Button _OkayButtonNotes = (Button)_View.findViewById(R.id.Button01);
			_ToDisplayNotes.setText(CarFinderHome.sNotes);
			_OkayButtonNotes.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v) {
					dismissDialog(id);
				}
			});
			AlertDialog.Builder _AlertNotesDialogue = new AlertDialog.Builder(AugmentedFeature.this);
			_Dialog = _AlertNotesDialogue.setView(_View).create();
			break;
		}
		return _Dialog;
	}	

	private class DirectionView extends View {
		private Paint mPaint = new Paint();	
		private Path mPath = new Path();

		/**
		 * Arrow shape centred on the origin with its tip at (20,0) pointing along +x, so a canvas
		 * rotation turns it to face the bearing.
		 */
		public DirectionView(Context context) {
			super(context);
			mPath.moveTo(20, 0);
			mPath.lineTo(-20, -15);
			mPath.lineTo(-12, 0);
			mPath.lineTo(-20, 15);
			mPath.close();
		}

		@Override protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;
			canvas.drawColor(Color.TRANSPARENT);

			paint.setAntiAlias(true);
			paint.setColor(Color.YELLOW);
			paint.setStyle(Paint.Style.FILL);

			// The arrow is always drawn about (25,25), whatever size the view is.
			int w = 50;
			int h = 50;
			int cx = w/2;
			int cy = h/2;

			canvas.translate(cx, cy);
			// Before the first sensor event there is no azimuth, so the arrow is drawn unrotated
			// and points right.
			if (mValues != null) 
			{
				double angle = calculateAngle();
				canvas.rotate((float) (angle));

			}
			canvas.drawPath(mPath, mPaint);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	protected void onPause()
	{
		mRealityToolManager.unregisterListener(this);
		super.onPause();
	}

	// Moves the car marker horizontally across the screen according to the bearing.
	private void floatcar()
	{


		double _LeftRightAngle = calculateAngle();

		// The int cast truncates before the modulo, and abs folds negatives: -100.7 becomes -100 %
		// 360 = -100, then 100.
		_LeftRightAngle = Math.abs((int)_LeftRightAngle % 360);

		Display _ForWindowWidth = getWindowManager().getDefaultDisplay();

		int _DisplayWidth = _ForWindowWidth.getWidth();


		// Angles in (180,270) clamp to 180 and angles over 270 or under 10 clamp to 10; exactly
		// 180 and 270 pass through unchanged.
		if(_LeftRightAngle > 180 && _LeftRightAngle < 270)
		{
			_LeftRightAngle = 180;
		}
		else if(_LeftRightAngle > 270)
		{
			_LeftRightAngle = 10;
		}
		else if(_LeftRightAngle < 10)
		{
			_LeftRightAngle = 10;
		}
		float _NoOfIntervals = (_DisplayWidth / 180.0f);

		double _NoOfPixels = _NoOfIntervals * _LeftRightAngle;

		ImageView _Car = (ImageView) findViewById(R.id.ImageView04);

		ViewGroup.MarginLayoutParams _Margin = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The left margin is width minus pixels, so larger angles move the car left. With width
		// 800 there are 4.44 px per degree: 10° gives a margin of 755, 90° gives 400 and 180°
		// gives 0.
		_Margin.setMargins((int)(_DisplayWidth - _NoOfPixels), 0, 0, 0);

		ViewGroup.LayoutParams _Params = new RelativeLayout.LayoutParams(_Margin);

		_Car.setLayoutParams(_Params);
	}

	protected void onResume()
	{
		super.onResume();
		// The sensor is registered on resume and unregistered in onPause, so no events arrive
		// while the activity is paused.
		mRealityToolManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mRealityToolManager.registerListener(this, 
				mRealityToolManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), 
				SensorManager.SENSOR_DELAY_NORMAL);
	}


	// Bearing towards the parked car relative to the current compass heading, in degrees.
	private double calculateAngle()
	{
		double _LatitudeDifference, _LongitudeDifference;

		_LatitudeDifference = FindMyCar.mLatitude - FindMyCar.mCurrentLoction.getLatitude();

		_LongitudeDifference = FindMyCar.mLongitude - FindMyCar.mCurrentLoction.getLongitude();

		// A zero longitude difference gives an infinite slope, so atan returns ±90; if both
		// differences are zero the result is NaN.
		double _Slope = _LatitudeDifference/_LongitudeDifference;

		double _Angle = Math.atan(_Slope);

		_Angle = Math.toDegrees(_Angle);

		// atan only covers -90..90, so these branches move the result into 0..360,
		// counterclockwise from +x. For example, lat +1, lon -1: atan(-1) = -45, plus 180 gives
		// 135; lat -1, lon +1: -45 + 360 = 315.
		if(_LongitudeDifference < 0 && _LatitudeDifference > 0)
		{

			_Angle = 180 + _Angle;

		}
		else if(_LongitudeDifference < 0 && _LatitudeDifference < 0)
		{

			_Angle = 180 + _Angle;

		}
		else if(_LongitudeDifference > 0 && _LatitudeDifference < 0)
		{

			_Angle = 360 + _Angle;

		}

		// Negates the bearing for the canvas's clockwise rotation, then subtracts the azimuth and
		// 90. With a bearing of 90 and an azimuth of 0 this gives -180.
		_Angle = -_Angle - mValues[0] - 90;

		return _Angle;
	}

	public void onSensorChanged(SensorEvent event) {

		// Any exception while handling an event is swallowed here, so the display keeps its
		// previous state.
		try{
			mValues = event.values;
			// Above 45 the car marker is shown and placed, and the arrow hidden; otherwise the
			// arrow is shown.
			if(mValues[2] > 45)
			{
				findViewById(R.id.RelativeLayout01).setVisibility(View.VISIBLE);
				floatcar();
				mArrow.setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.RelativeLayout01).setVisibility(View.GONE);
				mArrow.setVisibility(View.VISIBLE);
			}
			// Forces onDraw so the arrow re-rotates with the new values.
			if (mRealityTool != null) mRealityTool.invalidate();
		}catch(Exception e){}
	}

	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_camera);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		CustomCameraView _CustomCameraView = new CustomCameraView(getApplicationContext());
		LinearLayout _LinearLayout = (LinearLayout)findViewById(R.id.LinearLayout02);
		_LinearLayout.addView(_CustomCameraView);

		mRealityTool = new DirectionView(this);
		mArrow = (LinearLayout)findViewById(R.id.Arrow);
		// mArrow is kept so onSensorChanged can toggle the arrow's visibility.
		mArrow.addView(mRealityTool);

		ImageButton _Pic = (ImageButton)findViewById(R.id.Button07);
		ImageButton _Notes = (ImageButton)findViewById(R.id.Button08);
		_Pic.setOnClickListener(this);
		_Notes.setOnClickListener(this);

	}

	public void onClick(View v) {
		// The two buttons are told apart by their tag strings, not by id.
		String _ClickedOn = v.getTag().toString();
		if(_ClickedOn.equals("photo")){
			if(CarFinderHome.sThumbnail != null)
			{	
				LayoutInflater _InflateView = LayoutInflater.from(getApplicationContext());
				// Inflated again on every click so that onCreateDialog case 0 has mView available.
				mView = _InflateView.inflate(R.layout.view_pic, null);
				ImageView _ToDisplayPic = (ImageView)mView.findViewById(R.id.ImageView01);
				_ToDisplayPic.setImageBitmap(CarFinderHome.sThumbnail);
				showDialog(0);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "No Pic", Toast.LENGTH_SHORT).show();
			}
		}
		else if(_ClickedOn.equals("notes"))
		{
			if(CarFinderHome.sNotes != null)
			{
				showDialog(1);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "No Notes", Toast.LENGTH_SHORT).show();
			}
		}
	}	


	/**
	 * Camera preview surface: surfaceCreated opens the camera and binds it, surfaceChanged starts
	 * the preview, and surfaceDestroyed stops and releases it.
	 */
	public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback{

		SurfaceHolder previewHolder;
		Camera camera;


		public CustomCameraView(Context context) {
			super(context);

			previewHolder = getHolder();
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			previewHolder.addCallback(this);
		}

		/**
		 * If setPreviewDisplay failed, camera is null at this point and there is no preview.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (camera != null)
				camera.startPreview();	
		}

		public void surfaceCreated(SurfaceHolder holder) {
			camera = Camera.open();
			// Null when the device has no back-facing camera; then there is no preview.
			if (camera == null)
				return;
			try {
				camera.setPreviewDisplay(previewHolder);
			} catch (IOException e) {
				// Releasing and nulling the camera makes surfaceChanged and surfaceDestroyed skip
				// it.
				camera.release();
				camera = null;   
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera == null)
				return;
			camera.stopPreview();
			camera.release();
			// Nulled so a later callback does not touch the released camera.
			camera = null;
		}	

	}
}
