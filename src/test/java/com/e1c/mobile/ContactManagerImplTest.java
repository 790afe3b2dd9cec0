/*
 * Runs ContactManagerImpl's static entry points against a contacts provider built from SQL tables,
 * and checks both the rows written and the engine calls that AppHarness records. setUp launches
 * the app, clears the cached resolver and registers the raw_contacts and data tables. rawContact
 * and row insert fixture rows straight into that database, bypassing the code under test. Each
 * test then calls one operation (add, find, count and delete, read, update, account listing) and
 * compares table columns or the recorded call strings.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The contacts job: ContactManagerImpl's engine calls against a contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerImplTest
{
	private TableProvider contacts;

	@Before
	public void setUp()
	{
		AppHarness.launch();
		// The resolver is kept from the first call on; each test has a new App.
		ContactManagerImpl.contentResolver = null;
		// The data table gets data1 through data15 as TEXT columns, so every value, numbers
		// included, is stored and read back as text.
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, photo_id INTEGER");
		for (int i = 1; i <= 15; i++)
			data.append(", data").append(i).append(" TEXT");
		contacts = TableProvider.register(ContactsContract.AUTHORITY,
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT, aggregation_mode INTEGER, deleted INTEGER DEFAULT 0)",
			// Each raw contact stands alone as its own contact, as with aggregation off.
			"CREATE TRIGGER own_contact AFTER INSERT ON raw_contacts BEGIN UPDATE raw_contacts SET contact_id = new._id WHERE _id = new._id; END",
			data.append(")").toString());
	}

	/**
	 * Returns the SQLite row id, which the trigger also copies into contact_id.
	 */
	private long rawContact(String accountName, String accountType)
	{
		ContentValues values = new ContentValues();
		values.put("account_name", accountName);
		values.put("account_type", accountType);
		return contacts.db.insert("raw_contacts", null, values);
	}

	/**
	 * Takes column and value pairs in turn and stores each value through String.valueOf, so a type
	 * constant such as 2 lands as "2". An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void row(long rawId, String mimeType, Object... columnsAndValues)
	{
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", rawId);
		values.put("mimetype", mimeType);
		for (int i = 0; i < columnsAndValues.length; i += 2)
			values.put((String)columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		contacts.db.insert("data", null, values);
	}

	@Test
	public void addWritesARawContactWithTheEnginesFields()
	{
		long id = ContactManagerImpl.addContact(5, "ivan@example.com", "com.example");

		assertArrayEquals(new String[] {"ivan@example.com"}, contacts.column("raw_contacts", "account_name", "_id=" + id));
		// The selection is null, and only one raw contact exists at this point, so the one-element
		// result also shows that addContact wrote no extra raw contact.
		assertArrayEquals(new String[] {String.valueOf(ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)},
			contacts.column("raw_contacts", "aggregation_mode", null));
		// One data row per kind, in this order: name, organization, nickname, note, photo and
		// event.
		assertEquals(Arrays.asList(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
				CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
				CommonDataKinds.Event.CONTENT_ITEM_TYPE),
			Arrays.asList(contacts.column("data", "mimetype", "raw_contact_id=" + id)));
		// The engine's birthday (0 from the stand-in) is written as a date without time.
		assertArrayEquals(new String[] {"1970-01-01"}, contacts.column("data", "data1", "mimetype='" + CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'"));
		// The engine is asked once per field, for the engine id passed in, here 5.
		assertEquals(1, AppHarness.engineCalls("ContactManagerImpl.GetFirstName(5)").size());
		assertEquals(1, AppHarness.engineCalls("ContactManagerImpl.GetPhoneNumbers(5)").size());

		// Data rows that the provider refuses fail the call: no id of an empty contact comes back.
		contacts.db.execSQL("CREATE TRIGGER refuse BEFORE INSERT ON data BEGIN SELECT RAISE(ABORT, 'refused'); END");
		// The refuse trigger aborts every data insert, so this second add must throw rather than
		// return an id.
		assertThrows(IllegalStateException.class, () -> ContactManagerImpl.addContact(6, "ivan@example.com", "com.example"));
	}

	@Test
	public void findCountAndDeleteWorkOnRawContacts()
	{
		long ivan = rawContact("a", "t");
		long ivanWithPhone = rawContact("a", "t");
		long deleted = rawContact("a", "t");
		// Flagged deleted, so it must be neither counted nor found.
		contacts.db.execSQL("UPDATE raw_contacts SET deleted = 1 WHERE _id = " + deleted);
		for (long id : new long[] {ivan, ivanWithPhone})
			row(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2", "Ivan");
		row(ivanWithPhone, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+100", "data2", 2);

		// Two live raw contacts; the deleted one is left out.
		assertEquals(2, ContactManagerImpl.getContactsCount());
		long[] found = ContactManagerImpl.doFindQuery("mimetype='" + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' AND data2='Ivan'",
			"mimetype='" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND data1='+100'");
		// ivanWithPhone matches both selections yet is absent, so the second selection removes raw
		// contacts from what the first finds: {ivan, ivanWithPhone} minus {ivanWithPhone} gives
		// {ivan}.
		assertArrayEquals(new long[] {ivan}, found);

		ContactManagerImpl.deleteContact(ivan);
		// After deleteContact the count drops from 2 to 1.
		assertEquals(1, ContactManagerImpl.getContactsCount());
	}

	@Test
	public void readSendsEachDataRowToTheEngine()
	{
		long id = rawContact("a", "t");
		row(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2", "Ivan", "data3", "Petrov");
		// A data2 of Phone.TYPE_MOBILE (2) is expected to reach the engine as index 4.
		row(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+1", "data2", CommonDataKinds.Phone.TYPE_MOBILE);
		// A platform type that the table lacks keeps its type as the spec; a custom type keeps its label.
		row(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+2", "data2", CommonDataKinds.Phone.TYPE_ASSISTANT);
		// Type 0 is the custom type, so the label in data3 is sent as a string.
		row(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+3", "data2", 0, "data3", "Dacha");
		// Dates are read as UTC midnight: 1990-05-17 is 7441 days after the epoch, and 7441 ×
		// 86400000 = 642902400000 ms, the value expected in SetBirthday below.
		row(id, CommonDataKinds.Event.CONTENT_ITEM_TYPE, "data1", "1990-05-17", "data2", CommonDataKinds.Event.TYPE_BIRTHDAY);
		row(id, CommonDataKinds.Event.CONTENT_ITEM_TYPE, "data1", "2010-06-01", "data2", CommonDataKinds.Event.TYPE_ANNIVERSARY);
		// A custom relation labelled Other is still expected as an index call, AddRelationI with
		// 14, not as a label.
		row(id, CommonDataKinds.Relation.CONTENT_ITEM_TYPE, "data1", "Anna", "data2", 0, "data3", "Other");
		// data5 carries the IM protocol: PROTOCOL_SKYPE is expected back as the name SKYPE, and
		// TYPE_HOME as index 2.
		row(id, CommonDataKinds.Im.CONTENT_ITEM_TYPE, "data1", "ivan.p", "data2", CommonDataKinds.Im.TYPE_HOME, "data5", CommonDataKinds.Im.PROTOCOL_SKYPE);

		assertTrue(ContactManagerImpl.getContactData(9, id));

		List<String> calls = AppHarness.engineCalls("ContactManagerImpl.");
		// Each expected call carries engine id 9 and ends with the column that the value came
		// from. Only membership is checked, not order or count.
		for (String expected : new String[] {
			"SetFirstName(9, \"Ivan\", \"StructuredName.GIVEN_NAME\")",
			"SetLastName(9, \"Petrov\", \"StructuredName.FAMILY_NAME\")",
			"AddPhoneNumberI(9, 4, \"+1\", \"Phone.NUMBER\")",
			"AddPhoneNumberSpec(9, 3, \"+2\", \"Phone.NUMBER\", 19)",
			"AddPhoneNumberS(9, \"Dacha\", \"+3\", \"Phone.NUMBER\")",
			"SetBirthday(9, 642902400000, \"Event.START_DATE\")",
			"AddEvent(9, \"Anniversary\", 1275350400000, \"Event.START_DATE\")",
			"AddRelationI(9, 14, \"Anna\", \"Relation.NAME\")",
			"AddIMI(9, 2, \"SKYPE\", \"ivan.p\", \"Im.DATA\")"})
			assertTrue(expected + " in " + calls, calls.contains("ContactManagerImpl." + expected));
	}

	@Test
	public void updateRewritesOnlyTheKindsItWrites()
	{
		long id = rawContact("a", "t");
		row(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2", "Ivan");
		row(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+1", "data2", 2);
		row(id, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, "data1", "7");

		ContactManagerImpl.updateContact(4, id);

		// After the update the name row's data2 is empty and the phone row is gone. The group
		// membership row, a kind that updateContact does not write, keeps its data1 of 7.
		assertArrayEquals(new String[] {"7"}, contacts.column("data", "data1", "mimetype='" + CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'"));
		assertArrayEquals(new String[] {""}, contacts.column("data", "data2", "mimetype='" + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'"));
		assertEquals(0, contacts.column("data", "data1", "mimetype='" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'").length);
	}

	@Test
	public void accountsListEachAccountOnceWithTheLocalOneLast()
	{
		// Two raw contacts on the same account, with that account also registered in
		// AccountManager, must still yield the account only once.
		long id = rawContact("ivan@example.com", "com.example");
		rawContact("ivan@example.com", "com.example");
		shadowOf(AccountManager.get(App.sActivity)).addAccount(new Account("ivan@example.com", "com.example"));
		shadowOf(AccountManager.get(App.sActivity)).addAccount(new Account("work", "org.example"));

		// Both calls use engine id 3: getContactAccounts lists accounts by index, and
		// getContactAccount reports the account of raw contact id.
		ContactManagerImpl.getContactAccounts(3);
		ContactManagerImpl.getContactAccount(3, id);

		// Indexes 0, 1 and 2: the device accounts in order, then the fixed local account last.
		assertEquals(Arrays.asList(
				"ContactManagerImpl.InsertAccountToArray(3, 0, \"ivan@example.com\", \"com.example\")",
				"ContactManagerImpl.InsertAccountToArray(3, 1, \"work\", \"org.example\")",
				"ContactManagerImpl.InsertAccountToArray(3, 2, \"localNameAccount\", \"localTypeAccount\")"),
			AppHarness.engineCalls("ContactManagerImpl.InsertAccountToArray("));
		assertEquals(Arrays.asList("ContactManagerImpl.SetContactAccount(3, \"ivan@example.com\", \"com.example\")"),
			AppHarness.engineCalls("ContactManagerImpl.SetContactAccount("));
	}
}
