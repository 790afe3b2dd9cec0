/*
 * Exercises TelephonyToolsImpl under Robolectric: dialing and messaging intents, SMS sent one
 * number at a time, incoming SMS, and call states, including an outgoing call's end taken from a
 * registered call-log table. setUp clears the static activeCalls list, sets a GSM phone and
 * installs a proxy SMS service so that SmsManager can split messages. Tests register the receivers
 * they need on a new instance with an engine id, fire broadcasts and idle the main looper so the
 * receivers run. They then compare the Native calls AppHarness recorded, and each test ends by
 * unregistering.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The telephony job: dialing, SMS out and in, call states and the call end read from the call log. */
@RunWith(RobolectricTestRunner.class)
public class TelephonyToolsImplTest
{
	/** An SMS-DELIVER PDU from +31641600986 with the text "How are you?". */
	private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

	private App app;

	@Before
	public void setUp()
	{
		app = AppHarness.launch();
		// activeCalls is static, so calls left by an earlier test would otherwise be seen here.
		TelephonyToolsImpl.activeCalls.clear();
		// A GSM phone type marks telephony as present; the dial test later switches it to NONE.
		shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// The radio side's SMS service, as far as SmsManager.divideMessage asks it: subscription 1, no IMS.
		Binder binder = new Binder();
		ISms sms = (ISms)Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
			(proxy, method, args) -> method.getName().equals("asBinder") ? binder : method.getReturnType() == int.class ? (Object)1 : (Object)false);
		binder.attachInterface(sms, ISms.class.getName());
		// Registered under the service name isms, where SmsManager looks it up.
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
		// The system sends the SMS broadcasts.
		shadowOf(app.getApplication()).grantPermissions("android.permission.BROADCAST_SMS");
	}

	private static ShadowSmsManager smsManager()
	{
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void dialAndMessageAppsGetTheirIntents() throws Exception
	{
		TelephonyToolsImpl.dialNumber("+100", false);
		// getNextStartedActivity pops intents in start order, so each call here takes the next
		// one.
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getScheme());
		assertTrue(dial.getDataString(), dial.getDataString().endsWith("+100"));

		TelephonyToolsImpl.dialNumber("+100", true);
		assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());

		assertTrue(TelephonyToolsImpl.sendMessage(new String[] {"+1", "+2"}, "hi", null, true));
		// The started intent carries the messaging intent in EXTRA_INTENT.
		Intent sms = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		// Recipients are joined with a semicolon after smsto:.
		assertEquals("smsto:+1;+2", sms.getDataString());
		assertEquals("hi", sms.getStringExtra("sms_body"));

		// An attachment goes to the messaging app as a content URI that it may read.
		File photo = new File(app.getFilesDir(), "photo.jpg");
		Files.write(photo.toPath(), new byte[] {1});
		assertTrue(TelephonyToolsImpl.sendMessage(new String[] {"+1"}, "hi", new String[] {photo.getPath(), "image/jpeg"}, true));
		Intent mms = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		// The file in getFilesDir is exposed under the app's fileprovider authority with the files
		// path.
		assertEquals(Uri.parse("content://com.e1c.mobile.fileprovider/files/photo.jpg"), mms.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).get(0));
		assertTrue((mms.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// Without telephony nothing is dialed.
		shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		TelephonyToolsImpl.dialNumber("+100", false);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void smsGoesToTheNextNumberOnlyWhenTheLastWasSent()
	{
		TelephonyToolsImpl tools = new TelephonyToolsImpl(8);
		// With false as the last argument the message goes through SmsManager, so the sent-status
		// listener must be registered first.
		tools.registerSMSOutListener();

		assertTrue(TelephonyToolsImpl.sendMessage(new String[] {"+1", "+2"}, "hi", null, false));
		ShadowSmsManager.TextMultipartParams first = smsManager().getLastSentMultipartTextMessageParams();
		assertEquals("+1", first.getDestinationAddress());
		assertEquals(Arrays.asList("hi"), first.getParts());
		List<PendingIntent> sent = first.getSentIntents();
		// The intent behind the last part's PendingIntent is replayed below as the radio's report.
		Intent sentIntent = shadowOf(sent.get(sent.size() - 1)).getSavedIntent();

		// A failed send stops the chain; a sent one goes on with the next number, as the radio reports.
		smsManager().clearLastSentMultipartTextMessageParams();
		// An ordered broadcast lets the test set the result code that the receiver reads.
		app.sendOrderedBroadcast(sentIntent, null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(smsManager().getLastSentMultipartTextMessageParams());

		app.sendOrderedBroadcast(sentIntent, null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSmsManager.TextMultipartParams second = smsManager().getLastSentMultipartTextMessageParams();
		assertEquals("+2", second.getDestinationAddress());
		// +2 is the last number, so its send carries no sent intents.
		assertNull(second.getSentIntents());
		tools.unregisterReceivers();
	}

	@Test
	public void receivedSmsReachesTheEngine()
	{
		TelephonyToolsImpl tools = new TelephonyToolsImpl(6);
		tools.registerSMSReceiveListener();

		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// pdus holds raw PDU byte arrays, built here by hex; the 3gpp format selects GSM decoding.
		intent.putExtra("pdus", new Object[] {hex(PDU)});
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> calls = AppHarness.engineCalls("TelephonyToolsImpl.NativeOnSmsReceive(");
		assertEquals(1, calls.size());
		// Only the start of the call is checked; the trailing argument is left free.
		assertTrue(calls.get(0), calls.get(0).startsWith("TelephonyToolsImpl.NativeOnSmsReceive(6, \"+31641600986\", \"How are you?\", "));

		tools.unregisterReceivers();
		// After unregisterReceivers the same broadcast must not reach the engine again, so the
		// count stays 1.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, AppHarness.engineCalls("TelephonyToolsImpl.NativeOnSmsReceive(").size());
	}

	@Test
	public void callStatesAndTheCallEndFromTheCallLogReachTheEngine()
	{
		// A calls table with just the number, date and duration columns the tool is expected to
		// read.
		TableProvider callLog = TableProvider.register(CallLog.AUTHORITY,
			"CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER)");
		TelephonyToolsImpl tools = new TelephonyToolsImpl(3);
		tools.registerCallStateListeners();

		// An incoming call rings, is answered and ends.
		app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+5"));
		// The repeated RINGING must produce no second state.
		app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+5"));
		app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+5"));
		app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+5"));
		shadowOf(Looper.getMainLooper()).idle();
		// RINGING is expected as 0, OFFHOOK as 1 and IDLE as 3, each with 1 as the last value; the
		// second RINGING adds nothing.
		assertEquals(Arrays.asList("0, 1)", "1, 1)", "3, 1)"), states("+5"));
		// The ended call has been removed from activeCalls.
		assertTrue(TelephonyToolsImpl.activeCalls.isEmpty());

		// An outgoing call ends when the call log has it, with a duration.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+6"));
		shadowOf(Looper.getMainLooper()).idle();
		// The outgoing call is kept in activeCalls with its startTime, which the log entries below
		// build on.
		PhoneCall call = (PhoneCall)TelephonyToolsImpl.activeCalls.get(0);
		// One second of looper time lets the tool check the call log; with nothing logged, the
		// call stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("2, 0)"), states("+6"));

		// Another number's call in the log ends nothing.
		ContentValues other = new ContentValues();
		other.put("number", "+7");
		// A log entry after the call's start, but for another number.
		other.put("date", call.startTime + 50);
		other.put("duration", 5);
		callLog.db.insert("calls", null, other);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("2, 0)"), states("+6"));

		ContentValues entry = new ContentValues();
		entry.put("number", "+6");
		entry.put("date", call.startTime + 100);
		entry.put("duration", 42);
		callLog.db.insert("calls", null, entry);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The matching entry, 100 ms after the start, ends the call with state 4.
		assertEquals(Arrays.asList("2, 0)", "4, 0)"), states("+6"));
		assertFalse(TelephonyToolsImpl.activeCalls.contains(call));
		tools.unregisterReceivers();
	}

	private static Intent phoneState(String state, String number)
	{
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
			.putExtra(TelephonyManager.EXTRA_STATE, state)
			.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
	}

	/** The call type and direction of each state that the engine got for the number. */
	private static List<String> states(String number)
	{
		// Keeps what follows the first field after the number: a rest of "X, 0, 1)" gives "0, 1)".
		String prefix = "TelephonyToolsImpl.NativePhoneStateChanged(3, \"" + number + "\", ";
		List<String> calls = AppHarness.engineCalls(prefix);
		for (int i = 0; i < calls.size(); i++)
		{
			String rest = calls.get(i).substring(prefix.length());
			calls.set(i, rest.substring(rest.indexOf(", ") + 2));
		}
		return calls;
	}

	private static byte[] hex(String text)
	{
		// Two hex digits per byte, so a string of length n gives n/2 bytes, and a trailing odd
		// digit is dropped.
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte)Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
