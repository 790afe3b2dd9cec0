/*
 * Tests that SMSLogImpl turns provider rows into engine calls. Each test registers a TableProvider
 * with the SMS or MMS tables, fills them, runs a query and compares the recorded SMSLogImpl calls.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** SMSLogImpl reads the SMS and MMS log for the engine. */
@RunWith(RobolectricTestRunner.class)
public class SMSLogImplTest
{
	@Before
	public void setUp()
	{
		AppHarness.launch();
	}

	@Test
	public void smsRecordsComeNewestFirstWithTheEnginesTypes()
	{
		TableProvider sms = TableProvider.register("sms",
			"CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, date_sent INTEGER, body TEXT, type INTEGER, read INTEGER)");
		sms.db.execSQL("INSERT INTO sms (address, date, date_sent, body, type, read) VALUES ('+1', 1000, 900, 'in', 1, 1), ('+2', 2000, 1900, 'out', 2, 0), ('+3', 3000, 0, 'draft', 3, 1)");

		// The selection drops the draft (type 3). Rows come back by date descending, so +2 at 2000
		// precedes +1 at 1000; SMS type 2 is passed as 5 and type 1 as 0.
		SMSLogImpl.doFindQuery("type <> 3", 12);

		assertEquals(Arrays.asList(
				"SMSLogImpl.addRecordToResult(12, \"+2\", 2000, 1900, \"out\", 5, 0)",
				"SMSLogImpl.addRecordToResult(12, \"+1\", 1000, 900, \"in\", 0, 1)"),
			AppHarness.engineCalls("SMSLogImpl."));
	}

	@Test
	public void mmsRecordsJoinTheirAddressesAndTextParts()
	{
		TableProvider mms = TableProvider.register("mms",
			"CREATE TABLE mms (_id INTEGER PRIMARY KEY, date INTEGER, date_sent INTEGER, msg_box INTEGER, read INTEGER)",
			"CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT)",
			"CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, _data TEXT, text TEXT)");
		mms.db.execSQL("INSERT INTO mms VALUES (7, 5000, 4900, 4, 1)");
		// Address +9 belongs to message 8, so only the two addresses of message 7 are passed.
		mms.db.execSQL("INSERT INTO addr (msg_id, address) VALUES (7, '+1'), (7, '+2'), (8, '+9')");
		// Only text/plain parts are joined, in row order: "Hello, " + "world", with the image part
		// left out. msg_box 4 reaches the engine as 2.
		mms.db.execSQL("INSERT INTO part (mid, ct, text) VALUES (7, 'text/plain', 'Hello, '), (7, 'image/png', NULL), (7, 'text/plain', 'world')");

		SMSLogImpl.findAllMMS(13);

		assertEquals(Arrays.asList("SMSLogImpl.addMMSRecord(13, \"7\", <[Ljava.lang.String; length 2>, 5000, 4900, \"Hello, world\", 2, 1)"),
			AppHarness.engineCalls("SMSLogImpl."));
	}
}
