/*
 * Lets the user edit the car's note on a ruled yellow pad and hands the text back to the calling
 * activity. onCreate builds a NotesBackground editor, preloads it with the note in
 * CarFinderHome.sNotes if there is one, and adds it to the layout. The save button's onClick puts
 * the editor text into the result Intent's action and finishes.
 */
package com.norlera.android.lafontaine.carfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.utils.AppUtils;

public class MakeANote extends Activity implements OnClickListener{
	
	EditText mNotes;
	
	NotesBackground mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_a_note);
		
		AppUtils.checkNetworkStatus(getApplicationContext());
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout02);

		
		mView = new NotesBackground(getApplicationContext());
		
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mView.setTextColor(Color.RED);

		mView.setGravity(Gravity.TOP);
		mView.requestFocus();
		mView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mView.setPadding(20, 2, 0, 0);

		if (CarFinderHome.sNotes != null) {			
			// append puts the cursor after the existing note, ready for more text.
			mView.append(CarFinderHome.sNotes);
		}
		ll.addView(mView);
		
		mNotes = (EditText) findViewById(R.id.EditText01);
		
		Button save = (Button) findViewById(R.id.Button01);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String notes = mView.getText().toString();
		if ( notes != null) {
		// The note travels as the Intent action, so the caller reads it with getAction(); an empty
		// note still returns RESULT_OK.
		setResult(Activity.RESULT_OK, new Intent().setAction(notes));
		}
		finish();
	}
	
	private class NotesBackground extends EditText {
		
		private Paint mPaint = new Paint();
		
		public NotesBackground(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Paints the yellow page, two margin lines at x 18 and 20, then blue rules one line
			// height apart. For example, a line height of 30 gives rules at y 31, 61, 91.
			canvas.drawColor(Color.YELLOW);
			
			int centreIndentLeftX = 20;
			int centreIndentRightX = 18;
			mPaint.setColor(Color.DKGRAY);
			canvas.drawLine(centreIndentLeftX, 0, centreIndentLeftX, canvas.getHeight(), mPaint);
			canvas.drawLine(centreIndentRightX, 0, centreIndentRightX, canvas.getHeight(), mPaint);
			mPaint.setColor(Color.BLUE);
			int baseline = getLineHeight();           
			int lineHeight;
			lineHeight=baseline;
			for(int i=0;i<canvas.getHeight();i++) {
			    canvas.drawLine(0, baseline + 1, canvas.getWidth(),
			            baseline + 1, mPaint);
			    baseline += lineHeight;
			}
			// The text is drawn last so it sits above the ruled lines.
			super.onDraw(canvas);
		}
		
	}
	
}
