/*
 * Hosts the app's five tabs in an activity group and handles app-wide startup and teardown.
 * onCreate records the root context and the network state, adds the Home, Alerts, Car, Track and
 * More tabs in that order, and cancels the parking-meter notification. A connectivity receiver is
 * registered on each resume and removed on each pause. When the activity finishes, cleanUpMemory
 * tears down the child activities and resets shared singletons and static fields. Two dialogs are
 * also served here: id 0 rotates through demo messages and offers an email request whose body uses
 * a postal code found by a background location lookup, and id 1 shows the static sDialogTitle and
 * sDialogMessage.
 */
package com.norlera.android.lafontaine;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlera.android.lafontaine.track.Track;
import com.norlera.android.lafontaine.track.TrackDatabase;
import com.norlera.android.lafontaine.utils.AlertTabActivityGroup;
import com.norlera.android.lafontaine.utils.AppParser;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CarTabActivityGroup;
import com.norlera.android.lafontaine.utils.ConnectivityReceiver;
import com.norlera.android.lafontaine.utils.CustomTab;
import com.norlera.android.lafontaine.utils.GeoTagAsync;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.TrackActivityGroup;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class RootTab extends ActivityGroup implements TabHost.OnTabChangeListener {

    /**
     * Id of the notification that onCreate cancels.
     */
    public static final int PARKING_METER_NOTIFICATION = 1;
    /**
     * Static so other classes can reach the host; cleanUpMemory clears its tabs and sets it to
     * null.
     */
    public static TabHost tabHost;
    private LocalActivityManager localActivityManager;
    private static final String[] mailto = {
            "contact@vendor.example"
    };
    public static String sDialogTitle;
    public static String sDialogMessage;
    private String[] mDemoString;
    /**
     * Counts how often dialog 0 has been prepared; its remainder by 3 picks the demo message.
     */
    private int mDemoCount = 0;
    Address postalAddress;
    private ConnectivityReceiver connectivityReceiver = null;
    /**
     * Label used in the email body; GetGeoLocation changes it to Postal for a Canadian address.
     */
    String postalCodeLabel = "ZIP";
    /**
     * Set only by a successful location lookup; until then getBody asks the user to type the code.
     */
    String postalCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root context is set on every create, while the application context is filled only
        // when none is held yet.
        AppUtils.sRootActivityContext = this;
        if (ViperApplication.sAppContext == null) {
            ViperApplication.sAppContext = getApplicationContext();
        }
        setContentView(R.layout.root_tab);
        // The network state is read once here; nothing in this class reads it again.
        ViperApplication.sHasNetwork = hasNetwork();
        mDemoString = getResources().getStringArray(R.array.demo_string);
        localActivityManager = getLocalActivityManager();
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup(localActivityManager);

        // Tab for HomeTab
        Intent intent = new Intent().setClass(getApplicationContext(), HomeTab.class);
        // Each tab gets a CustomTab indicator numbered by its position, 0 for Home through 4 for
        // More, in the order the tabs are added.
        TabHost.TabSpec spec = tabHost.newTabSpec("HomeTab")
                .setIndicator(new CustomTab(ViperApplication.sAppContext, 0)).setContent(intent);
        tabHost.addTab(spec);

        // Alert Tab
        intent = new Intent().setClass(getApplicationContext(), AlertTabActivityGroup.class);
        spec = tabHost.newTabSpec("AlertsTab")
                .setIndicator(new CustomTab(ViperApplication.sAppContext, 1))
                .setContent(intent);
        tabHost.addTab(spec);

        // CarTab
        Intent intCar = new Intent();
        intCar.setClass(getApplicationContext(), CarTabActivityGroup.class);
        spec = tabHost.newTabSpec("CarTab").setIndicator(new CustomTab(ViperApplication.sAppContext, 2))
                .setContent(intCar);
        tabHost.addTab(spec);

        Intent intTrack = new Intent();
        // The Track tab's intent is the only one here that carries an action, trackTab.
        intTrack.setAction("trackTab");
        intTrack.setClass(getApplicationContext(), TrackActivityGroup.class);
        spec = tabHost.newTabSpec("Track").setIndicator(new CustomTab(ViperApplication.sAppContext, 3))
                .setContent(intTrack);
        tabHost.addTab(spec);
        
       
        intent = new Intent().setClass(getApplicationContext(), MoreActivityGroup.class);
        spec = tabHost.newTabSpec("More").setIndicator(new CustomTab(ViperApplication.sAppContext, 4))
                .setContent(intent);
        tabHost.addTab(spec);
       
        
        NotificationManager mNoteManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels this app's notification with id 1 whenever the tab host is created.
        mNoteManager.cancel(PARKING_METER_NOTIFICATION);

    }

    private Boolean hasNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        // The result depends only on whether an active network entry exists.
        if (active == null) {
            return (false);
        }
        return (true);
    }

  
    protected void onResume() {
        // A new receiver is made on each resume and unregistered in onPause, so registrations stay
        // paired.
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onResume();
    }

 
    protected void onPause() {
        unregisterReceiver(connectivityReceiver);
        // Teardown runs on pause only when finishing. onDestroy runs it again, and the null checks
        // let that second run skip what is already cleared.
        if (this.isFinishing()) {
            cleanUpMemory();
        }
        super.onPause();
    }

    private void cleanUpMemory() {
        if (localActivityManager != null) {
            // Child activities are paused and then destroyed before the manager reference is
            // dropped.
            localActivityManager.dispatchPause(true);
            localActivityManager.dispatchDestroy(true);
            localActivityManager = null;
        }
        TrackDatabase.destroyTrackDatabase(getApplicationContext());
        Track.mCurrentLoction = null;
        if (tabHost != null) {
            tabHost.clearAllTabs();
        }

        AppParser.destroyAppParser();
        AppUtils.destroyAppUtils();
        ServerCommunication.destroyServerCommnuication();
        Helper.destroyHelper();
        if (ViperApplication.cars != null) {
            ViperApplication.cars.clear();
        }
        // Shared static state is nulled, so a new start has to build it again; onCreate refills
        // sAppContext because it is now null.
        CarTab.deviceInfo = null;
        ViperApplication.sAppContext = null;
        ViperApplication.cars = null;
        AppUtils.sRootActivityContext = null;
        tabHost = null;
        Track.locateData = null;
    }

    
    protected void onDestroy() {
        HomeTab.mContainer = null;
        HomeTab.mHomeAlarmControls = null;
        // The tab host statics are reset before teardown, so a new RootTab starts from these
        // values.
        TabHost.lastTabpressed = 0;
        TabHost.currentTabPressed = 0;
        TabHost.HomeTapClicked = true;
        cleanUpMemory();
        super.onDestroy();
    }

    public void onTabChanged(String tabId) {
    }

    
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                // mDemoCount++ % 3 cycles through 0, 1 and 2, so the fourth showing uses index 0
                // again; demo_string must hold at least three entries.
                int index = mDemoCount++ % 3;
                // The geolocation lookup fills postalCodeLabel and postalCode in the background, which
                // the email body uses when "Tell me more" is pressed.
                new GetGeoLocation(getApplicationContext()).execute();
                ((AlertDialog) dialog).setMessage(mDemoString[index]);
                break;

            // onCreateDialog builds the dialog only once, so the title and message are set again
            // here from the current static values.
            case 1:
                ((AlertDialog) dialog).setTitle(sDialogTitle);
                ((AlertDialog) dialog).setMessage(sDialogMessage);
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    private String getBody() {
        String body = String.format(
                "Email me more info about Alarm.com-powered home security and control systems. "
                        + "Since programs and features can be area-specific, I am also providing my %s Code:\n"
                        + "\nName: <Please insert your name here>", postalCodeLabel);
        // Without a postal code the user is asked to fill it in. postalCodeLabel is "ZIP" until the lookup
        // finishes.
        if (TextUtils.isEmpty(postalCode)) {
            // The first format result becomes part of the next format string. With label ZIP and
            // no code, the line reads ZIP Code: <Please insert your ZIP Code here>.
            body = String.format(body + "\n%s Code: <Please insert your %s Code here>\n"
                    + "\nThank you!", postalCodeLabel, postalCodeLabel);
        } else {
            // With label Postal and code 12345, the line reads Postal Code: 12345.
            body = String.format(body + "\n%s Code: %s\n" + "\nThank you!", postalCodeLabel, postalCode);

        }
        return body;
    }

    
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                // The message starts empty; onPrepareDialog sets the demo text each time the
                // dialog is shown.
                dialog = new AlertDialog.Builder(this).setMessage("")
                        .setPositiveButton("Tell me more", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_EMAIL, mailto);
                                    intent.putExtra(Intent.EXTRA_SUBJECT, "Viper SmartStart Home Control");
                                    intent.putExtra(Intent.EXTRA_TEXT, getBody());
                                    PackageManager pm = getPackageManager();
                                    List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
                                    boolean isConsumed = false;
                                    // prefer the Gmail app when it is installed
                                    for (Iterator<ResolveInfo> iterator = activities.iterator(); iterator.hasNext();) {
                                        ResolveInfo curr = iterator.next();
                                        // Matching is by package-name substring; the first
                                        // matching activity gets the intent, and the loop stops.
                                        if (curr.activityInfo.packageName.contains("com.google.android.gm")) {
                                            isConsumed = true;
                                            intent.setComponent(new ComponentName(curr.activityInfo.packageName,
                                                    curr.activityInfo.name));
                                            startActivity(intent);
                                            break;
                                        }
                                    }
                                    if (!isConsumed) {
                                        // Without a match, the system chooser lists every app that
                                        // handles the send intent.
                                        startActivity(Intent.createChooser(intent, "Title:"));
                                    }
                                } catch (ActivityNotFoundException ex) {

                                }
                            }
                        }).setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            };

                        }).create();
                break;
            case 1:
                dialog = new AlertDialog.Builder(this).setTitle(sDialogTitle).setMessage(sDialogMessage)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            };

                        }).create();
                break;
            default:

                // Unknown ids fall through to the superclass.
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    public class GetGeoLocation extends GeoTagAsync {

        public GetGeoLocation(Context mContext) {
            super(mContext);
        }

        protected void onPostExecute(Location result) {
            // Reset on every result, so only an address from Canada switches it to Postal.
            postalCodeLabel = "ZIP";
            if (result != null) {

                try {
                    // A failed lookup is logged, and postalCode keeps its earlier value.
                    postalAddress = AppUtils.getAppUtilsObject().getPostalCode(result.getLatitude(), result.getLongitude());
                    if (postalAddress != null) {
                        postalCode = postalAddress.getPostalCode();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // postalAddress keeps the last successful lookup, so a failed lookup can still pick "Postal"
            // from an earlier result.
            if ((postalAddress != null) && postalAddress.getCountryName() != null
                    && postalAddress.getCountryName().trim().equalsIgnoreCase("Canada")) {
                postalCodeLabel = "Postal";
            }

            super.onPostExecute(result);
        }

    }

}
