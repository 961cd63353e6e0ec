/*
 * Shows a car's speed, compass heading and timestamp in a semi-transparent bar. The constructor
 * inflates the layout and keeps its two text lines and heading image. setSpeedandHeading picks the
 * unit label, parses the speed and builds the first line from it and the compass point that
 * getDirection returns; getDirection also sets the heading arrow, rotated by a freshly decoded
 * bitmap. The second line gets the timestamp, or "N/A".
 */
package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlera.android.lafontaine.R;

/**
 * This class is to show the direction the car is moving in(N, NW, SE, etc),
 * the speed of the car and a timestamp
 * 
 */

public class DirectionMotionTimeStamp extends LinearLayout {

    /**
     * The speed is rounded to no decimals in a field at least four wide; 45.6 with "mph" and "NE"
     * gives "Speed:   46 mph, Heading: NE".
     */
    private static final String SPEED_HEADING_FORMAT = "Speed: %4.0f %s, Heading: %s";
    private static final String TIMESTAMP_FORMAT = "Timestamp:%s";

    private TextView mSpeedAndHeadingText;
    private TextView mTimeStampText;
    private ImageView mHeadingDirectionView;

    /**
     * This is a constructor and will inflate a layout.
     * 
     * @param context
     * @param attrs
     */
    public DirectionMotionTimeStamp(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.direction_motion_timestamp, this,
                true);
        // Black at alpha 150 of 255, so the content behind stays partly visible.
        v.setBackgroundColor(Color.argb(150, 0, 0, 0));
        mSpeedAndHeadingText = (TextView) v.findViewById(R.id.first_line);
        mTimeStampText = (TextView) v.findViewById(R.id.second_line);
        mHeadingDirectionView = (ImageView) v
                .findViewById(R.id.headingDirection);
    }

    /**
     * To set the speed and the direction of the car.
     * 
     * @param currentSpeed
     * @param currentHeading
     * @param currentTimestamp
     */
    public void setSpeedandHeading(String currentSpeed, String currentHeading,
            String currentTimestamp) {

        final String speedUnits;
        // Only the label depends on the preference: the number is shown as given, and any value
        // other than "mph" gives "km/h".
        if (AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph")) {
            speedUnits = "mph";
        } else {
            speedUnits = "km/h";
        }

        float speed = getSpeed(currentSpeed);
        // An unparseable or empty speed comes back as -1 and is shown as 0; an actual input of -1
        // is shown as 0 too.
        if (speed == -1f) {
            speed = 0.0f;
        }
        mSpeedAndHeadingText.setText(String.format(SPEED_HEADING_FORMAT,
                speed, speedUnits, getDirection(currentHeading)));

        // Null or empty gives plain "N/A" without the "Timestamp:" prefix.
        if (TextUtils.isEmpty(currentTimestamp)) {
            mTimeStampText.setText("N/A");
        } else {
            mTimeStampText.setText(String.format(TIMESTAMP_FORMAT,
                    currentTimestamp));
        }

    }

    /**
     * To set the direction in which the car is pointing
     * 
     * @param currentHeading
     */
    private String getDirection(String currentHeading) {
        String headingStringValue = "N/A";
        // A negative result counts as no heading: the text stays "N/A" and the arrow is drawn
        // unrotated.
        int currentHeadingInt = AppUtils.getAppUtilsObject().converToInt(
                currentHeading);
        if (currentHeadingInt >= 0) {
            // Eight 45-degree sectors, each centred on its compass point; North wraps around 0, so
            // 350 gives "N" and 30 gives "NE". A value above 359 matches no branch and keeps
            // "N/A", yet the arrow below is still rotated by it.
            if ((currentHeadingInt >= 0 && currentHeadingInt <= 22)
                    || (currentHeadingInt >= 338 && currentHeadingInt <= 359)) {
                headingStringValue = "N";
            } else if (currentHeadingInt >= 23 && currentHeadingInt <= 67) {
                headingStringValue = "NE";
            } else if (currentHeadingInt >= 68 && currentHeadingInt <= 112) {
                headingStringValue = "E";
            } else if (currentHeadingInt >= 113 && currentHeadingInt <= 157) {
                headingStringValue = "SE";
            } else if (currentHeadingInt >= 158 && currentHeadingInt <= 202) {
                headingStringValue = "S";
            } else if (currentHeadingInt >= 203 && currentHeadingInt <= 247) {
                headingStringValue = "SW";
            } else if (currentHeadingInt >= 248 && currentHeadingInt <= 292) {
                headingStringValue = "W";
            } else if (currentHeadingInt >= 293 && currentHeadingInt <= 337) {
                headingStringValue = "NW";
            }

            mHeadingDirectionView.setImageDrawable(rotatedHeadingDrawable(Double
                    .valueOf(currentHeadingInt)));
        } else {
            mHeadingDirectionView.setImageDrawable(rotatedHeadingDrawable(0.0));
        }
        return headingStringValue;
    }

    /**
     * Returns the heading arrow drawable rotated by the given angle.
     * 
     * @param heading - rotation in degrees
     */
    private BitmapDrawable rotatedHeadingDrawable(double heading) {
        // The resource is decoded again on every call, so each update allocates two bitmaps.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.heading_direction);
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix mtx = new Matrix();
        // Rotation is about the origin; createBitmap sizes the result to the rotated bounds, so at
        // 45 degrees the image is larger than the source.
        mtx.postRotate((float) heading);
        Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, false);
        return new BitmapDrawable(rotatedBMP);
    }

    /**
     * @brief parse the speed from the given string, -1 if it cannot be parsed
     * @param currentSpeed
     */
    private float getSpeed(String currentSpeed) {
        // -1 is the "could not parse" value that setSpeedandHeading tests for.
        Float speedInFloat = -1f;
        try {
            if (!TextUtils.isEmpty(currentSpeed)) {
                // Only the text before the first space is parsed, so "45 mph" gives 45 and "45.5"
                // gives 45.5.
                if (currentSpeed.contains(" ")) {
                    speedInFloat = Float.valueOf(currentSpeed.substring(0,
                            currentSpeed.indexOf(" ")));
                } else {
                    speedInFloat = Float.valueOf(currentSpeed);
                }

            }
        } catch (NumberFormatException e) {
            // A parse failure is only logged; the -1 set above is returned.
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return speedInFloat;
    }
}
