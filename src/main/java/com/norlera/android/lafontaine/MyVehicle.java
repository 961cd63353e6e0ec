/*
 * Runs the vehicle screen of the car tab. It shows the current car's name and thumbnail from the
 * shared CarTab.deviceInfo, and lets the user rename the car, pick a new picture, choose a brand
 * and open the history, alert and info screens. Each change is written to CarTab.deviceInfo first
 * and then to insertdata, which stores thumbnail, brand and name in the local "db" database and
 * sends NOTIFY_CARS when the writes succeed. A rename goes to the server through doAction and
 * sendChangeCarName and is kept only when the server answers with status 0. The picked picture
 * comes back through the parent activity group, which forwards it to onCustomActivityResult and so
 * to onActivityResult.
 */
package com.norlera.android.lafontaine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.modelclass.ResponseSummary;
import com.norlera.android.lafontaine.track.SetAlert;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.ViperActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * This class provides to edit car name via server, set or change 
 *  Car Image using Intent,For Purchased Products customer can set alert
 *  preferences and car history
 */

@SuppressWarnings("deprecation")
public class MyVehicle extends ViperActivity implements View.OnClickListener,CustomActivity {
	
	/**
	 * Request code for the picture picker; onActivityResult acts only on results that carry this
	 * value.
	 */
	private static final int CHOOSE_PHOTO_REQUEST = 1;
    private RelativeLayout EditCarName,EditImage;
    private TextView mCarNameTextView;
    /**
     * Bitmap decoded from the stored thumbnail bytes in intializeViews, kept so onPause can
     * recycle it when the screen finishes.
     */
    private Bitmap bitmapimage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vehicle);
        AppUtils.checkNetworkStatus(MyVehicle.this);
        intializeViews();
    }

    /**
     * Method to GetMessage to display as Error Response
     * @param responseCode which are gets from server
     */
    private void showErrorMessage(int responseCode) {
        // removeDialog discards the managed dialog, so the showDialog below builds it again
        // instead of reusing an earlier instance with an older message.
        removeDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
        sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(),
                responseCode, Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
        showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
    }
    /**
     * Initializing views
     */
    private void intializeViews() {
        mCarNameTextView = (TextView) findViewById(R.id.carname);
        EditCarName = (RelativeLayout) findViewById(R.id.editcarname);
        EditCarName.setOnClickListener(this);
        // sendChangeCarName updates this same shared model after a rename, so the label and the
        // model stay in step.
        mCarNameTextView.setText(CarTab.deviceInfo.carName);
        
        EditImage=(RelativeLayout) findViewById(R.id.editimage);
        EditImage.setOnClickListener(this);
        ImageView show_thumb=(ImageView)findViewById(R.id.thumbnail);
        if(CarTab.deviceInfo.thmb_array!=null){
      
            // decodeByteArray returns null for bytes it cannot decode; the screen then shows no
            // picture.
            bitmapimage=BitmapFactory.decodeByteArray(CarTab.deviceInfo.thmb_array, 0,CarTab.deviceInfo.thmb_array.length);
            
            // Bounds adjustment is turned on only when at least one side is 60 pixels or more: a
            // 40 by 80 image qualifies through its width, and a 40 by 50 one does not.
            if (bitmapimage != null && (bitmapimage.getHeight()>= 60 || bitmapimage.getWidth() >= 60)) { 
                show_thumb.setAdjustViewBounds(true);
            }  
            // The decoded bitmap, null included, goes into the shared model, so a later insertdata
            // writes this picture back unless another one is picked.
            CarTab.deviceInfo.thumbnail=bitmapimage;
            show_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);      
            show_thumb.setImageBitmap(bitmapimage);
            
        }
        RelativeLayout car_history = (RelativeLayout) findViewById(R.id.car_history);
        car_history.setOnClickListener(this);
        
        RelativeLayout systembrand = (RelativeLayout) findViewById(R.id.systemBrand);
        systembrand.setOnClickListener(this);
        
        RelativeLayout car_info = (RelativeLayout) findViewById(R.id.car_info);
        car_info.setOnClickListener(this);
        // The alert row becomes visible and clickable only for plans that pass this check, so the
        // set_alert case in onClick can only fire for those plans.
        if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(CarTab.deviceInfo.planName)) { 
            RelativeLayout set_alert = (RelativeLayout) findViewById(R.id.set_alert);
            set_alert.setVisibility(View.VISIBLE);
            set_alert.setOnClickListener(this);
        }
        
    }

    /**
     * Handles clicks on the views:
     * edit car name
     * set vehicle Image
     * choose the system brand
     * History of the vehicle for purchased products
     * set alert and car info screens
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editcarname:
                // The rename dialog opens only while a network is available, because the server
                // must accept the new name.
                if (AppUtils.checkNetworkStatus(MyVehicle.this)) {
                    showDialog(AppConstants.VEHICLE_NAME_CHANGE_DIALOG);
                }
                break;
            case R.id.editimage:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The picker is started from the parent so that the result reaches the activity
                // group, which hands it back through onCustomActivityResult.
                getParent().startActivityForResult(intent, CHOOSE_PHOTO_REQUEST);
            break;
            case R.id.systemBrand:
                // While the server connection is active, the brand comes from the in-memory model.
                // Otherwise the last stored brand in the cardetails preferences is used, with
                // nobrand as the default.
                if(ServerCommunication.isActive()){
                    brand = CarTab.deviceInfo.brand;
                }else{
                    SharedPreferences preff = getSharedPreferences("cardetails",Context.MODE_PRIVATE);
                    brand = preff.getString("carbrand", "nobrand");
                }
                // The brand field holds the current choice; loginSetUp copies it into
                // CarTab.deviceInfo and stores it.
                showDialog(AppConstants.SYSTEM_BRAND);
                break;
            case R.id.car_history:
                // This is the same plan check that controls the alert row; other plans get a
                // message dialog instead of the history screen.
                if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(CarTab.deviceInfo.planName)) {
                    Intent historyIntent = new Intent(this, LocateHistory.class);
                    AppUtils.getAppUtilsObject().replaceActivity("LocateHistory", AppUtils.CAR_GROUP, historyIntent);
                    
                } else {
                    sDialogMessage =getString(R.string.locate_history_privilege);
                    showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
                }
                
                break;
                
            case R.id.set_alert:
                Intent setAlertIntent = new Intent(getApplicationContext(), SetAlert.class);
                setAlertIntent.putExtra("stringExtra", AppUtils.CAR_GROUP);
                AppUtils.getAppUtilsObject().replaceActivity(
                        "SetAlert", AppUtils.CAR_GROUP, setAlertIntent);
                
                break;
            case R.id.car_info:
                Intent infointent = new Intent(this, CarInfo.class);
               
                AppUtils.getAppUtilsObject().replaceActivity("carinfo", AppUtils.CAR_GROUP, infointent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the new car name to the server and stores it locally on success
     * @param message the new car name
     * @throws ClientProtocolException
     * @throws JSONException
     * @throws IOException
     */
    private void sendChangeCarName(String message) throws ClientProtocolException, JSONException,
            IOException {
        ResponseSummary mResponseSummary = ServerCommunication.getInstance(MyVehicle.this.getApplicationContext())
                .changeVehicleName(CarTab.deviceInfo.assetId, message);
        // A null summary and a non-zero status both end in the error dialog; the null case uses
        // -1, the same code doAction uses for thrown exceptions.
        if (mResponseSummary != null) {
            if (mResponseSummary.mStatusCode == 0) {
                // Status 0 means success. The label, the shared model and the database are updated
                // in that order, and insertdata reads the name from the model that was just set.
                mCarNameTextView.setText(message);
                CarTab.deviceInfo.carName = message;
                insertdata(CarTab.deviceInfo);
            } else {
                showErrorMessage(mResponseSummary.mStatusCode);
            }
        } else {
            showErrorMessage(-1);
        }
    }
    /**
     * Stores the car thumbnail, brand and name in the local database
     * and notifies that the cars changed
     * @return 0, or -1 when the database could not be opened or written (no one is notified then)
     */
    public long insertdata(com.norlera.android.lafontaine.modelclass.DeviceInfo dataObj) {

        Databaseconstants data = null;
        SQLiteDatabase db = null;

        try {
            
            // Opened at DATABASE_VERSION, like every other open of "db".
            data = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
            db = data.getWritableDatabase();
            byte thumbnailBytes[] = null;
            try {
            if (dataObj.thumbnail != null) {
            	
	                ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                // PNG is lossless, so the quality of 100 has no effect. A failed compression
	                // is swallowed and leaves thumbnailBytes null.
	                dataObj.thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
	                thumbnailBytes = baos.toByteArray();
        	    }
            } catch (Exception e) {
            }
            String sqlstatementimage = "insert or replace into thumbnail (thumbnail,air_id,brand) values (?,?,?) ";
            SQLiteStatement sqlimg = db.compileStatement(sqlstatementimage);
            // With no thumbnail, parameter 1 is never bound, and SQLite stores NULL in that
            // column.
            if (dataObj.thumbnail != null) {
                try {

                    if (dataObj.thumbnail != null) {
                        sqlimg.bindBlob(1, thumbnailBytes);

                    }
                } catch (Exception e) {
                }
            }
            // bindString rejects null, so a missing airId, brand or carName throws here or below.
            // The outer catch then makes the method return -1 without notifying anyone.
            sqlimg.bindString(2, dataObj.airId);
            sqlimg.bindString(3,dataObj.brand);
            sqlimg.executeInsert();

            if (db != null)
                db.close();
            // Renames only the cars row whose air_id matches; both values are bound as parameters.
            String sqlstatement = "update cars set name=?";

            sqlstatement += (" where air_id=?");

            db = data.getWritableDatabase();
            SQLiteStatement objSqlstatement = db.compileStatement(sqlstatement);

            try {
                objSqlstatement.bindString(1, dataObj.carName);
                objSqlstatement.bindString(2, dataObj.airId);

                objSqlstatement.executeInsert();
            } catch (Exception e) {
                // Handled below like every other failed write.
                throw e;
            }

        } catch (Exception e1) {
            // The helper and the open connection are both closed before returning -1, whichever
            // step failed.
            e1.printStackTrace();
            if (data != null)
                data.close();
            if (db != null)
                db.close();
            return -1;
        }

        if (data != null)
            data.close();
        if (db != null)
            db.close();

        // Reached only when the writes above did not throw.
        Helper.getInstance(MyVehicle.this).updateCarInfo();
        AppUtils.getAppUtilsObject().sendLoginBroadCast(
                "com.package.NOTIFY_CARS");
        return 0;

    }

    

    /**
     * Result forwarded by the parent activity group; handled like onActivityResult
     */
    @Override
    public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the image picked from the gallery at reduced size,
     * shows it as the car thumbnail and stores it in the database
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or from a cancelled picker, are ignored.
        if (CHOOSE_PHOTO_REQUEST == requestCode && resultCode == RESULT_OK) {
            try {

                // A null intent or an unreadable stream throws into the catch below, which only
                // logs; the shown thumbnail then stays unchanged.
                Uri selectedImageUri = data.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder rounds inSampleSize down to a power of two, so 10 acts as 8: a 4000
                // by 3000 photo is decoded at 500 by 375.
                options.inSampleSize = 10;
                InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(selectedImageUri);
                // decodeStream returns null for data it cannot decode; that null is then shown and
                // written as the thumbnail.
                Bitmap bMap =  BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();
                ((ImageView) findViewById(R.id.thumbnail)).setImageBitmap(bMap);
                CarTab.deviceInfo.thumbnail=bMap;
                insertdata(CarTab.deviceInfo);
                // Sent after insertdata whatever its result, in addition to the NOTIFY_CARS
                // broadcast that insertdata sends on success.
                AppUtils.getAppUtilsObject().sendLoginBroadCast(
                        "com.package.IMAGE_CHANGE");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Method from the CustomActivity interface to complete the Car Name Change
     * @param message the entered car name
     */
    @Override
    public void doAction(String message) {
        // An empty or null name only shows a toast, and nothing is sent.
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this.getApplicationContext(), "Please Enter Car Name", Toast.LENGTH_SHORT).show();

        } else {
            try {
                sendChangeCarName(message);
            } catch (ClientProtocolException e) {
                // Each failure of the request is shown with code -1, the same code used for a
                // missing response.
                showErrorMessage(-1);
                e.printStackTrace();
            } catch (JSONException e) {
                showErrorMessage(-1);
                e.printStackTrace();
            } catch (IOException e) {
                showErrorMessage(-1);
                e.printStackTrace();
            }
            
        }
    }

    /**
     * Unbinds and recycles the images when the activity is finishing
     */
    @Override
    protected void onPause() {
        // Bitmaps are released only when the activity is finishing, not on every pause.
        if (this.isFinishing()) {
            ImageView show_thumb=(ImageView)findViewById(R.id.thumbnail);
            // The view is cleared before recycling so it never draws a recycled bitmap.
            show_thumb.setImageBitmap(null);
            if (bitmapimage != null) { 
                bitmapimage.recycle();
            }
            if(CarTab.deviceInfo.thumbnail!=null){
                CarTab.deviceInfo.thumbnail.recycle();
             }
         }
        super.onPause();
    }

    /**
     * Stores the selected brand for the current car
     */
    @Override
    protected void loginSetUp() {
        // brand was set in onClick before the brand dialog was shown.
        CarTab.deviceInfo.brand = brand;
        insertdata(CarTab.deviceInfo);
        
    }

    @Override
    protected void notifyCars() {
        
    }
}
