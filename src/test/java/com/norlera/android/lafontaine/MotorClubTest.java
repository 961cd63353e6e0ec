/*
 * Drives the motor-club screens reached from the More tab: member and guest registration, Learn
 * More, roadside calls and the account page that removes a registration. Each test checks the
 * dialogs shown, the rows of motorclubtable in the "db" database and the flags in the
 * "MotorClubRegistered" preferences. register seeds both stores directly, so a test can begin at
 * MotorClubMenu instead of MotorClubMain. rows reads the table back as pipe-joined strings. answer
 * reads and dismisses the latest dialog. startedActivities empties the queue of started intents,
 * so that assertCall sees only the intent from the next click.
 */
package com.norlera.android.lafontaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;

import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.motorclub.GuestBenefits;
import com.norlera.android.lafontaine.motorclub.GuestRegistraion;
import com.norlera.android.lafontaine.motorclub.MotorClubAccount;
import com.norlera.android.lafontaine.motorclub.MotorClubLearnMore;
import com.norlera.android.lafontaine.motorclub.MotorClubMain;
import com.norlera.android.lafontaine.motorclub.MotorClubMenu;
import com.norlera.android.lafontaine.motorclub.MotorClubRegistration;
import com.norlera.android.lafontaine.motorclub.RoadsideAssistance;
import com.norlera.android.lafontaine.motorclub.roadsideAssistanceHotline;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MotorClubTest extends AppHarness {

	@Test
	public void memberRegistrationRefusesABadAirIdThenRegistersTheMember() {
		openMotorClub();
		assertTrue(screen() instanceof MotorClubMain);
		click(screen(), R.id.Button01);
		Activity registration = screen();
		assertTrue(registration instanceof MotorClubRegistration);
		// AB12-CD3 is one character shorter than the AB12-CD34 accepted later, and this refusal
		// must leave both the table and the isRegistered flag untouched.
		type(registration, R.id.EditText04, "AB12-CD3");
		type(registration, R.id.EditText02, "Smith");
		click(registration, R.id.Button01);
		// answer presses the positive button, which dismisses the dialog and leaves the
		// registration screen open for the second try.
		assertEquals("Invalid AirID", answer());
		assertEquals(0, rows().size());
		assertFalse(club().getBoolean("isRegistered", false));

		type(registration, R.id.EditText04, "AB12-CD34");
		click(registration, R.id.Button01);
		assertEquals("Registration Complete", answer());
		assertTrue(screen() instanceof MotorClubMenu);
		// Fields are lastname|membertype|air_id|email; a member types no email, so the last field
		// is null, and rows has already checked the membersince date.
		assertEquals("[Smith|Secure|AB12-CD34|null]", rows().toString());
		assertTrue(club().getBoolean("isRegistered", false));
		assertEquals("AB12-CD34", club().getString("airID", null));
	}

	@Test
	public void guestBenefitsLeadToGuestRegistrationWhichCatchesAnEmptyField() {
		openMotorClub();
		click(screen(), R.id.Button02);
		assertTrue(screen() instanceof GuestBenefits);
		assertEquals("Guest Membership", text(screen(), R.id.TextView01));
		click(screen(), R.id.Button02);
		Activity guest = screen();
		assertTrue(guest instanceof GuestRegistraion);
		type(guest, R.id.EditText01, "Ann");
		type(guest, R.id.EditText03, "ann@mail.example");
		click(guest, R.id.Button01);
		// The last name in EditText02 is still empty, so the dialog appears and no row is written.
		assertEquals("Please provide all information", answer());
		assertEquals(0, rows().size());

		type(guest, R.id.EditText02, "Smith");
		click(guest, R.id.Button01);
		assertEquals("Registration Complete", answer());
		assertTrue(screen() instanceof MotorClubMenu);
		// The guest never types an AirID; one is assigned, here Smit0001, and the same value lands
		// in the row and in the preferences.
		assertEquals("[Smith|Guest|Smit0001|ann@mail.example]", rows().toString());
		assertTrue(club().getBoolean("isRegistered", false));
		assertEquals("Smit0001", club().getString("airID", null));
	}

	@Test
	public void learnMoreTellsAboutTheClubAndMaybeLaterGoesBack() {
		openMotorClub();
		click(screen(), R.id.Button03);
		Activity learnMore = screen();
		assertTrue(learnMore instanceof MotorClubLearnMore);
		assertEquals("About SmartStart Motor Club", text(learnMore, R.id.TextView02));
		assertTrue(text(learnMore, R.id.TextView01).contains("Towing to a nearby garage"));
		// Button03 on Learn More is the "maybe later" path back to MotorClubMain.
		click(learnMore, R.id.Button03);
		assertTrue(screen() instanceof MotorClubMain);
	}

	@Test
	public void roadsideAssistanceHandsThePhoneTheCalls() {
		// The seeded registration makes openMotorClub land on MotorClubMenu rather than
		// MotorClubMain.
		register("Smith", "Secure", "AB12CD34");
		openMotorClub();
		assertTrue(screen() instanceof MotorClubMenu);
		click(screen(), R.id.Button01);
		assertTrue(screen() instanceof RoadsideAssistance);
		// Drops the intents started so far, so the next assertCall reads the one from this click.
		startedActivities();
		click(screen(), R.id.Button02);
		assertEquals("Are you sure you want to call 911?", answer());
		// Confirming 911 only opens the dialer (ACTION_DIAL), while the hotline buttons below
		// place the call directly (ACTION_CALL).
		assertCall(Intent.ACTION_DIAL, "tel:911");

		click(screen(), R.id.Button01);
		Activity hotline = screen();
		assertTrue(hotline instanceof roadsideAssistanceHotline);
		// A Secure member gets the member hotline button enabled; a Guest gets it disabled in the
		// next test.
		assertTrue(hotline.findViewById(R.id.ImageView02).isEnabled());
		click(hotline, R.id.ImageView02);
		assertCall(Intent.ACTION_CALL, "tel:2025550102");
	}

	@Test
	public void aGuestCannotUseTheMemberHotline() {
		register("Smith", "Guest", "Smit0001");
		openMotorClub();
		click(screen(), R.id.Button01);
		click(screen(), R.id.Button01);
		Activity hotline = screen();
		assertTrue(hotline instanceof roadsideAssistanceHotline);
		assertFalse(hotline.findViewById(R.id.ImageView02).isEnabled());
		startedActivities();
		click(hotline, R.id.ImageView01);
		// A guest can still call the number behind ImageView01.
		assertCall(Intent.ACTION_CALL, "tel:2025550101");
	}

	@Test
	public void myAccountShowsTheRegistrationAndChangePlanRemovesIt() {
		register("Smith", "Secure", "AB12CD34");
		openMotorClub();
		click(screen(), R.id.Button03);
		Activity account = screen();
		assertTrue(account instanceof MotorClubAccount);
		assertEquals("Smith", text(account, R.id.TextView01));
		assertEquals("AB12CD34", text(account, R.id.TextView02));
		assertEquals("Secure", text(account, R.id.TextView06));
		// The date shown is the membersince value register stored.
		assertEquals("2024-05-01", text(account, R.id.TextView08));

		click(account, R.id.ImageView01);
		assertEquals("Are you sure?", answer());
		// Confirming "Are you sure?" deletes the row, clears both preferences and returns to
		// MotorClubMain.
		assertTrue(screen() instanceof MotorClubMain);
		assertEquals(0, rows().size());
		assertFalse(club().getBoolean("isRegistered", true));
		assertNull(club().getString("airID", null));
		// The back key goes through MoreActivityGroup's static instance, which leaves the motor
		// club for MoreTab.
		MoreActivityGroup.moreActivityGroup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen() instanceof MoreTab);
	}

	private void openMotorClub() {
		startApp();
		// Tab 4 is the fifth tab, More, which holds the motor_club entry.
		tab(4);
		click(screen(), R.id.motor_club);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The message of the dialog on show, after pressing its first button (Ok/Yes). */
	private static String answer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message is read before the click, because the click dismisses the dialog; idle then
		// lets the work the button triggers run.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		return message;
	}

	private void startedActivities() {
		// The loop body is empty because each call removes one intent from the queue.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	private void assertCall(String action, String uri) {
		// Takes the oldest queued intent; if nothing was started, call is null and the next line
		// fails.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(action, call.getAction());
		assertEquals(uri, call.getDataString());
	}

	private SharedPreferences club() {
		// Mode 0 is MODE_PRIVATE, matching the name the app's motor-club screens use.
		return app.getSharedPreferences("MotorClubRegistered", 0);
	}

	/** What a registration leaves: a club row and the club's preferences. */
	private void register(String lastName, String type, String airId) {
		// Opens the database with the same name and version as rows, so both see the app's table;
		// the insert leaves email null, as a member registration does.
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getWritableDatabase();
		db.execSQL("insert into motorclubtable(lastname,membertype,membersince,air_id) values (?,?,?,?)",
				new Object[] { lastName, type, "2024-05-01", airId });
		db.close();
		// commit writes synchronously, so the flags are in place before the app starts.
		club().edit().putBoolean("isRegistered", true).putString("airID", airId).commit();
	}

	private java.util.List<String> rows() {
		java.util.List<String> rows = new java.util.ArrayList<>();
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getReadableDatabase();
		Cursor c = db.rawQuery("select lastname, membertype, air_id, email, membersince from motorclubtable", null);
		while (c.moveToNext()) {
			// Every membersince must look like 2024-05-01; it is left out of the returned string
			// because a real registration stamps the day it runs.
			assertTrue(c.getString(4).matches("\\d{4}-\\d\\d-\\d\\d"));
			rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
		}
		c.close();
		db.close();
		return rows;
	}
}
