/*
 * Copies contacts between the Android contacts provider and a native contact model reached through
 * JNI, where each contact and each list element is a long handle. Writing goes through addContact
 * or updateContact, and both end in writeDataRows. That method reads the native getters, maps
 * native type indexes to platform codes through the tables here, and inserts all data rows in one
 * batch. Reading goes through getContactData, which queries one raw contact's Data rows,
 * dispatches each row by MIME type through mimeHandlers, and uses findTypeIndex to turn platform
 * codes back into native indexes before calling the native Add/Set methods. Search, counting,
 * deletion and account listing query RawContacts or Data directly, all through one ContentResolver
 * cached from App.sActivity.
 */
package com.e1c.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.Keep;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
class ContactManagerImpl {

    /**
     * Maps a Data row's MIME type string to a Deeplink whose kind selects the branch in
     * getContactData. It is filled once in the static block, and a MIME type missing from it makes
     * that row be skipped.
     */
    public static final HashMap mimeHandlers;

    /**
     * Tell whether a list element handle carries a free-text type label (true) or a numeric native
     * type index (false). writeDataRows uses this to choose between TYPE_CUSTOM plus LABEL and a
     * mapped platform type.
     */
    private static native boolean     isElementStringType(long element);
    private static native boolean     isImElementStringType(long element);
    /**
     * Readers of the native contact. The long[] methods return handles of list elements, and the
     * element getters take one of those handles rather than a contact handle. writeDataRows treats
     * Long.MIN_VALUE from GetBirthday or GetEventElementValue as no date.
     */
    private static native long[]      GetPhoneNumbers(long contact);
    private static native String      GetElementValue(long contact);
    private static native int         GetElementTypeInteger(long contact);
    private static native int         GetElementTypeSpec(long contact);
    private static native String      GetElementTypeString(long contact);
    private static native long[]      GetEmails(long contact);
    private static native long[]      GetAddresses(long contact);
    private static native Address     GetAddressElementValue(long contact);
    private static native long[]      GetIMs(long contact);
    private static native String      GetImElementImType(long contact);
    private static native String      GetImElementId(long contact);
    private static native int         GetImElementTypeInteger(long contact);
    private static native String      GetImElementTypeString(long contact);
    private static native long[]      GetURLs(long contact);
    private static native long[]      GetRelations(long contact);
    private static native long[]      GetEvents(long contact);
    private static native long        GetEventElementValue(long contact);
    private static native String      GetFirstName(long contact);
    private static native String      GetMiddleName(long contact);
    private static native String      GetLastName(long contact);
    private static native String      GetDepartment(long contact);
    private static native String      GetSuffix(long contact);
    private static native String      GetPrefix(long contact);
    private static native String      GetOrganization(long contact);
    private static native String      GetJobTitle(long contact);
    private static native String      GetNote(long contact);
    private static native String      GetNickName(long contact);
    private static native String      GetPhoneticFirstName(long contact);
    private static native String      GetPhoneticMiddleName(long contact);
    private static native String      GetPhoneticLastName(long contact);
    private static native byte[]      GetPhoto(long contact);
    private static native long        GetBirthday(long contact);

    /**
     * Record an account name and type on the native contact. InsertAccountToArray stores one
     * account at position num of the list that getContactAccounts builds.
     */
    private static native void SetAccountData(long contact, String account, String type);
    private static native void InsertAccountToArray(long contact, int num, String name, String type);

    private static native void AddPhoneNumberSpec(long contact, int type, String label, String nString, int spec);
    private static native void AddPhoneNumberI(long contact, int type, String val, String nString);
    private static native void AddPhoneNumberS(long contact, String label, String val, String nString);
    private static native void AddEmailI(long contact, int type, String val, String nString);
    private static native void AddEmailS(long contact, String label, String val, String nString);
    private static native void AddAddressI(long contact, int type, Address val, String nString);
    private static native void AddAddressS(long contact, String label, Address val, String nString);
    private static native void AddIMI(long contact, int type, String domain, String name, String nString);
    private static native void AddIMS(long contact, String label, String domain, String name, String nString);
    private static native void AddURLI(long contact, int type, String val, String nString);
    private static native void AddURLS(long contact, String label, String val, String nString);
    private static native void AddRelationI(long contact, int type, String rel, String nString);
    private static native void AddRelationS(long contact, String label, String rel, String nString);
    private static native void AddEvent(long contact, String label, long val, String nString);

    /**
     * Single-valued setters for the native contact, called by getContactData from the name,
     * nickname, organization, note, photo and birthday rows.
     */
    private static native void SetFirstName(long contact, String val, String nString);
    private static native void SetMiddleName(long contact, String val, String nString);
    private static native void SetLastName(long contact, String val, String nString);
    private static native void SetDepartment(long contact, String val, String nString);
    private static native void SetOrganization(long contact, String val, String nString);
    private static native void SetJobTitle(long contact, String val, String nString);
    private static native void SetNote(long contact, String val, String nString);
    private static native void SetNickName(long contact, String val, String nString);
    private static native void SetPhoneticFirstName(long contact, String val, String nString);
    private static native void SetPhoneticMiddleName(long contact, String val, String nString);
    private static native void SetPhoneticLastName(long contact, String val, String nString);
    private static native void SetPhoto(long contact, byte[] photo, String nString);
    private static native void SetBirthday(long contact, long val, String nString);
    private static native void SetSuffix(long contact, String val, String nString);
    private static native void SetPrefix(long contact, String val, String nString);
    private static native void SetContactAccount(long contact, String account, String type);

    // Platform type codes, indexed by the native type number
    public static final int relationTypes[] = {
            0, 8, 5, 9, 13, 2, 3, 6, 14, 10, 7, 1, 4, 12
    };
    /**
     * Each position is a native phone type index, and its value is the platform Phone.TYPE code.
     * Index 3 gives 7, Phone.TYPE_OTHER, which writeDataRows tests when a spec type is present.
     * Index 5 holds 0 because that native type is written as TYPE_CUSTOM with the label "IPhone",
     * and findTypeIndex maps that label back to 5. Index 0 is also 0 and is paired with the
     * "TypeUndefined" label.
     */
    public static final int phoneTypes [] = {
            0, 3, 1, 7, 2, 0, 12, 5, 4, 13, 17
    };
    /**
     * Email types by native index. findTypeIndex searches from position 1 onward, so a platform
     * code never matches position 0.
     */
    public static final int emailTypes [] = {
            0, 2, 1, 4, 3
    };
    /**
     * Same layout as emailTypes, for postal addresses. Position 0 is the undefined type, written
     * as 0 with a "TypeUndefined" label.
     */
    public static final int addressTypes[] = {
            0, 2, 1, 3
    };
    /**
     * Same layout for instant-messaging types. typeAt with an index past position 3 yields 0.
     */
    public static final int imTypes[] = {
            0, 2, 1, 3
    };
    /**
     * Website types by native index. Positions 1 to 7 hold seven distinct platform codes.
     */
    public static final int urlTypes[] = {
            0, 5, 4, 1, 7, 2, 3, 6
    };

    /**
     * Protocol names, each at the position equal to its platform Im protocol code, from
     * Im.PROTOCOL_AIM (0) to Im.PROTOCOL_NETMEETING (8). writeDataRows matches a native protocol
     * name against them ignoring case, and getContactData turns a stored code back into its name
     * by indexing here.
     */
    public static final  String[] imProtocols = new String[] {
            "AIM",
            "MSN",
            "YAHOO",
            "SKYPE",
            "QQ",
            "GOOGLE TALK",
            "ICQ",
            "JABBER",
            "NETMEETING"
    };


    /**
     * Patterns for Event.START_DATE. Positions 1 and 3 are the write patterns: a full date, and
     * month-day without a year. When reading, getContactData tries all four in order.
     */
    public static final String dateFormats[] = new String[] {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", // "Full date-time", "Date"
            "--MM-dd HH:mm:ss", "--MM-dd" // "Time/month", "Month"
    };

    // TYPE_BIRTHDAY = 3;

    public static final String defaultEventLabels[] = new String[] {
            // EVENT_ANNIVERSARY = 1;
            "Anniversary",
            // EVENT_OTHER = 2;
            "Other"
    };

    /**
     * Russian counterparts of defaultEventLabels, in the same order. In either array, position i
     * is the label for platform event type i+1. The default locale's language picks the array both
     * when writing and when reading events.
     */
    public static final String eventLabelsRu[] = new String[] {
            // EVENT_ANNIVERSARY = 1;
            "Юбилей",
            "Другой"
    };

    /**
     * Maps a native type index to a platform type code. An index outside the table yields 0, which
     * is TYPE_CUSTOM for every data kind used here. For example, typeAt(4, phoneTypes) is 2 and
     * typeAt(20, phoneTypes) is 0.
     */
    public static int typeAt(int type, int types[]) {
        if(type < 0 || type >= types.length) {
            return 0;
        }
        return types[type];
    }

    // Returns the native type index, -1 for a custom label, -111 for a platform type without a native index
    public static int findTypeIndex(int type, String typeName, int types[]) {
        // Platform type 0 is TYPE_CUSTOM, so the label decides the result. The two marker labels
        // written by writeDataRows return their native index, and any other label gives -1, which
        // sends the caller down the label path. "IPhone" is recognized only for the phone table,
        // which is checked by reference, not by contents.
        if(type == 0)  {
            if(types == phoneTypes && "IPhone".equals(typeName)) {
                return 5;
            }

            if("TypeUndefined".equals(typeName)) {
                return 0;
            }

            type = -1;
        } else {
            // A non-custom code is searched from position 1, and the first position holding it
            // wins; Website type 1, for example, is found at position 3. A code absent from the
            // table gives -111, and callers differ in how they treat that value.
            for(int i = 1; i < types.length; ++i) {
                if(type == types[i])
                    return i;
            }
            return -111;
        }

        return  type;
    }

    /**
     * Column list for getContactData, built once in the static block. Several kinds share column
     * names (many keep their main value in data1), so each name is listed once and rows of every
     * kind are read through the same projection.
     */
    public static String[] projection;

    /**
     * Appends key only if it is not already present, keeping the first-seen order of the columns.
     */
    static public void addUnique(String key, ArrayList<String> list) {
        if( !list.contains(key) )
            list.add(key);
    }

    static public ContentResolver contentResolver;

    /**
     * Caches the resolver on first use, so App.sActivity must be set before any provider call
     * here. The photo branch of getContactData asks App.sActivity for a resolver directly instead
     * of using this cache.
     */
    static public ContentResolver getResolver() {
        if(contentResolver == null) {
            contentResolver = App.sActivity.getContentResolver();
        }
        return contentResolver;
    }

    /**
     * Raw Data and RawContacts column names, looked up by position in getFieldName. The table has
     * 24 entries, which matches the bound checked there, and several positions share data1.
     */
    public static final String[] fieldNames = new String[] {
            "data2",
            "data5",
            "data3",
            "data7",
            "data8",
            "data9",
            "data1",
            "data4",
            "data6",
            "data1",
            "data5",
            "data4",
            "data1",
            "data1",
            "data1",
            "data1",
            "data1",
            "data1",
            "data1",
            "data1",
            "data1",
            "account_type",
            "account_name",
            "data15"
    };

    static {
        {
            // Built in a local list so that duplicate names can be dropped before the array is
            // made.
            ArrayList<String> columns = new ArrayList<>();
            addUnique(ContactsContract.Data.MIMETYPE, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredName.PREFIX, columns);
            addUnique(ContactsContract.CommonDataKinds.Nickname.NAME, columns);
            addUnique(ContactsContract.CommonDataKinds.Organization.COMPANY, columns);
            addUnique(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, columns);
            addUnique(ContactsContract.CommonDataKinds.Organization.TITLE, columns);
            addUnique(ContactsContract.CommonDataKinds.Note.NOTE, columns);
            addUnique(ContactsContract.CommonDataKinds.Photo.PHOTO, columns);
            addUnique(ContactsContract.CommonDataKinds.Phone.LABEL, columns);
            addUnique(ContactsContract.CommonDataKinds.Phone.TYPE, columns);
            addUnique(ContactsContract.CommonDataKinds.Phone.NUMBER, columns);
            addUnique(ContactsContract.CommonDataKinds.Email.LABEL, columns);
            addUnique(ContactsContract.CommonDataKinds.Email.TYPE, columns);
            addUnique(ContactsContract.CommonDataKinds.Email.ADDRESS, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredPostal.CITY, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredPostal.REGION, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredPostal.STREET, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, columns);
            addUnique(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, columns);
            addUnique(ContactsContract.CommonDataKinds.Im.LABEL, columns);
            addUnique(ContactsContract.CommonDataKinds.Im.TYPE, columns);
            addUnique(ContactsContract.CommonDataKinds.Im.DATA, columns);
            addUnique(ContactsContract.CommonDataKinds.Im.PROTOCOL, columns);
            addUnique(ContactsContract.CommonDataKinds.Website.LABEL, columns);
            addUnique(ContactsContract.CommonDataKinds.Website.TYPE, columns);
            addUnique(ContactsContract.CommonDataKinds.Website.URL, columns);
            addUnique(ContactsContract.CommonDataKinds.Event.TYPE, columns);
            addUnique(ContactsContract.CommonDataKinds.Event.START_DATE, columns);
            addUnique(ContactsContract.CommonDataKinds.Event.LABEL, columns);
            addUnique(ContactsContract.CommonDataKinds.Relation.LABEL, columns);
            addUnique(ContactsContract.CommonDataKinds.Relation.TYPE, columns);
            addUnique(ContactsContract.CommonDataKinds.Relation.NAME, columns);
            addUnique(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID, columns);
            addUnique(ContactsContract.Contacts.PHOTO_ID, columns);
            // The array order follows the addUnique calls. getContactData looks columns up by
            // name, so it does not depend on this order.
            projection = columns.toArray( new String[columns.size()] );
        }

        // Twelve MIME types, each with a distinct kind from 0 to 11. The switch in getContactData
        // has cases 0 to 10 and sends kind 11, the Im type, to its default branch. The same twelve
        // types appear in the selections of getContactData and updateContact, so a type added here
        // has to be added there as well.
        mimeHandlers = new HashMap();
        mimeHandlers.put(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, new Deeplink(3));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, new Deeplink(4));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, new Deeplink(5));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, new Deeplink(6));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, new Deeplink(7));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, new Deeplink(8));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, new Deeplink(9));
        mimeHandlers.put(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, new Deeplink(10));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, new Deeplink(11));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, new Deeplink(0));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, new Deeplink(1));
        mimeHandlers.put(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE, new Deeplink(2));
    }

    /**
     * Thin wrappers over the native writers. Their argument order differs: some take the contact
     * handle first and others last, so each call has to be checked against its signature.
     */
    public static void addRelationOfType(int type, String value, long contactIndex) {
        AddRelationI(contactIndex, type, value, "Relation.NAME");
    }

    public static void setFamilyName(long contactIndex, String value) {
        SetLastName(contactIndex, value, "StructuredName.FAMILY_NAME");
    }

    public static void addRelationNamed(long contactIndex, String label, String value) {
        AddRelationS(contactIndex, label, value, "Relation.NAME");
    }

    public static void setPhoneticFirstName(long contactIndex, String value) {
        SetPhoneticFirstName(contactIndex, value, "StructuredName.PHONETIC_GIVEN_NAME");
    }

    public static void setPhoneticMiddleName(long contactIndex, String value) {
        SetPhoneticMiddleName(contactIndex, value, "StructuredName.PHONETIC_MIDDLE_NAME");
    }

    public static void setPhoneticLastName(long contactIndex, String value) {
        SetPhoneticLastName(contactIndex, value, "StructuredName.PHONETIC_FAMILY_NAME");
    }

    public static void setSuffix(long contactIndex, String value) {
        SetSuffix(contactIndex, value, "StructuredName.SUFFIX");
    }

    public static void setPrefix(long contactIndex, String value) {
        SetPrefix(contactIndex, value, "StructuredName.PREFIX");
    }

    public static void setNickname(long contactIndex, String value) {
        SetNickName(contactIndex, value, "Nickname.NAME");
    }

    public static void setOrganization(long contactIndex, String value) {
        SetOrganization(contactIndex, value, "Organization.COMPANY");
    }

    public static void setDepartment(long contactIndex, String value) {
        SetDepartment(contactIndex, value, "Organization.DEPARTMENT");
    }

    public static void setJobTitle(long contactIndex, String value) {
        SetJobTitle(contactIndex, value, "Organization.TITLE");
    }

    public static void setNote(long contactIndex, String value) {
        SetNote(contactIndex, value, "Note.NOTE");
    }

    /**
     * The photo may be null when getContactData could not read a display photo; it is passed on as
     * is.
     */
    public static void setPhoto(long contactIndex, byte[] photo) {
        SetPhoto(contactIndex, photo, "Phone.PHOTO");
    }

    /**
     * Used for a platform phone type that has no native index. index is the native index found for
     * Phone.TYPE_OTHER, and spec is the raw platform type, which writeDataRows restores on the way
     * back.
     */
    public static void addPhoneWithSpec(long contactIndex, String number, int index, int spec) {
        AddPhoneNumberSpec(contactIndex, index, number, "Phone.NUMBER", spec);
    }

    public static void addPhoneNumberByIndex(int index, String number, long contactIndex) {
        AddPhoneNumberI(contactIndex, index, number, "Phone.NUMBER");
    }

    public static void setFirstName(long contactIndex, String value) {
        SetFirstName(contactIndex, value, "StructuredName.GIVEN_NAME");
    }

    public static void addPhoneNumberByLabel(long contactIndex, String label, String number) {
        AddPhoneNumberS(contactIndex, label, number, "Phone.NUMBER");
    }

    public static void addEmailByIndex(int index, String email, long contactIndex) {
        AddEmailI(contactIndex, index, email, "Email.DATA");
    }

    public static void addEmailByLabel(long contactIndex, String label, String email) {
        AddEmailS(contactIndex, label, email, "Email.DATA");
    }

    public static void addAddressByIndex(long contactIndex, int index, Address address) {
        AddAddressI(contactIndex, index, address, "StructuredPostal.FORMATTED_ADDRESS");
    }

    public static void addAddressByLabel(long contactIndex, String label, Address address) {
        AddAddressS(contactIndex, label, address, "StructuredPostal.FORMATTED_ADDRESS");
    }

    public static void addImByIndex(int index, String protocol, String value, long contactIndex) {
        AddIMI(contactIndex, index, protocol, value, "Im.DATA");
    }

    public static void setMiddleName(long contactIndex, String value) {
        SetMiddleName(contactIndex, value, "StructuredName.MIDDLE_NAME");
    }

    public static void addImByName(long contactIndex, String label, String protocol, String value) {
        AddIMS(contactIndex, label, protocol, value, "Im.DATA");
    }

    public static void addUrlByIndex(int index, String url, long contactIndex) {
        AddURLI(contactIndex, index, url, "Website.URL");
    }

    public static void addUrlByLabel(long contactIndex, String label, String url) {
        AddURLS(contactIndex, label, url, "Website.URL");
    }

    /**
     * Takes milliseconds since the epoch, as getContactData parses them in UTC from
     * Event.START_DATE.
     */
    public static void setBirthday(long contactIndex, long time) {
        SetBirthday(contactIndex, time, "Event.START_DATE");
    }

    public static void addEvent(long contactIndex, long time, String label) {
        AddEvent(contactIndex, label, time, "Event.START_DATE");
    }

    // Contact related

    @Keep
    static public long addContact(long idOfContact, String accName, String accTypeName) {
        // The raw contact row is inserted on its own, so its id can be parsed from the returned
        // URI and used as RAW_CONTACT_ID in every data row.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accTypeName);
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, accName);
        // Disabling aggregation keeps the provider from merging this raw contact with other raw
        // contacts into one aggregate contact.
        values.put( ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
        long newRawContactId = ContentUris.parseId(getResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values));
        // If writeDataRows throws, the raw contact row inserted above stays in the provider
        // without data rows.
        writeDataRows(idOfContact, newRawContactId);
        return newRawContactId;
    }

    /**
     * Starts an insert into the Data table that is already bound to the raw contact; every row in
     * writeDataRows begins here.
     */
    public static ContentProviderOperation.Builder insertBuilder(long newRawContactId) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValue(ContactsContract.Contacts.Data.RAW_CONTACT_ID, newRawContactId);
    }
    /**
     * Reads every field of native contact idOfContact and queues one Data insert per value for raw
     * contact newRawContactId. The order is name, organization, nickname, note, optional photo,
     * optional birthday, then phones, emails, addresses, IMs, websites, relations and events. Both
     * addContact and updateContact use it, and updateContact first deletes the old rows of these
     * twelve MIME types, so each call has to write a complete set.
     */
    public static void writeDataRows(long idOfContact, long newRawContactId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        {
            // The name, organization, nickname and note rows are queued unconditionally, even when
            // every native value is null, so each written contact gets one row of each of these
            // four kinds.
            ops.add( insertBuilder(newRawContactId)
                    .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, GetFirstName(idOfContact))
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, GetMiddleName(idOfContact))
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, GetLastName(idOfContact))
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, GetPhoneticFirstName(idOfContact))
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, GetPhoneticMiddleName(idOfContact))
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, GetPhoneticLastName(idOfContact))
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, GetSuffix(idOfContact))
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, GetPrefix(idOfContact))
                    .build());
        }

        { // Organization: name, department, job title
            ops.add(insertBuilder(newRawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, GetOrganization(idOfContact))
                    .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, GetDepartment(idOfContact))
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, GetJobTitle(idOfContact))
                    .build());
        }

        // Nickname:
        {
            ops.add(insertBuilder(newRawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, GetNickName(idOfContact))
                    .build());
        }

        // Note
        {
            ops.add(insertBuilder(newRawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, GetNote(idOfContact))
                    .build());
        }

        // Photo
        {
            // A null photo means no photo row at all. The bytes go into data15, the column that
            // holds a Photo row's image and the last entry of fieldNames.
            byte[] photo = GetPhoto(idOfContact);
            if(photo != null) {
                ops.add(insertBuilder(newRawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue("data15", photo)
                        .build());
            }
        }

        { // birthday
            // Long.MIN_VALUE from the native side means there is no birthday, and no row is
            // written.
            long timeValue = GetBirthday(idOfContact);
            if(timeValue != Long.MIN_VALUE) {
                Date dateObj = new Date(timeValue);
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateObj);
                // Formatting in UTC keeps the date text from shifting with the device time zone.
                // The Calendar above uses the default zone and is consulted only for the year.
                SimpleDateFormat dateFormat = new SimpleDateFormat(" HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                // A calendar year of 1600 selects the month-day pattern, so such a birthday is
                // written without a year, for example "--05-17". Any other year gives a full date
                // such as "1990-05-17".
                String format = cal.get(Calendar.YEAR) == 1600 ? dateFormats[2+1] : dateFormats[1];

                dateFormat.applyPattern( dateFormat.format(cal.getTime()).equalsIgnoreCase("00:00:00")
                        ? format.concat(" HH:mm:ss") : format);

                // The row uses Event.TYPE_BIRTHDAY, which getContactData recognizes and sends to
                // setBirthday rather than addEvent.
                ops.add(insertBuilder(newRawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, dateFormat.format(dateObj))
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                        .build());
            }

        }

        // Add phone numbers
        {
            // Each element handle becomes one phone row; an empty array adds none.
            long [] phones = GetPhoneNumbers(idOfContact);
            for(long phone: phones) {
                ContentProviderOperation.Builder builder = insertBuilder(newRawContactId)
                        .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, GetElementValue(phone));
                // A free-text type is written as TYPE_CUSTOM, with the text stored as the label.
                if(isElementStringType(phone)) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, GetElementTypeString(phone));
                } else {
                    // spec is a raw platform type stored by addPhoneWithSpec. It replaces the
                    // mapped type only when the native index maps to Phone.TYPE_OTHER. For
                    // example, d = 3 and spec = 19 give typeAt(3) = 7, so 19 is written, which
                    // restores a platform type that had no native index. A spec of -1 leaves the
                    // mapped type.
                    final int spec = GetElementTypeSpec(phone);
                    final int d = GetElementTypeInteger(phone);
                    int type = typeAt(d, phoneTypes);
                    if( spec != -1 && type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER ) {
                        type = spec;
                    }

                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type);
                    // Indexes 5 and 0 both map to type 0, so a marker label is written to tell
                    // them apart; findTypeIndex reads these labels back as 5 and 0.
                    if(d == 5) {
                        builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "IPhone");
                    } else if(d == 0) {
                        builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "TypeUndefined");
                    }
                }
                ops.add(builder.build());
            }
        }

        // Email
        {
            // Emails follow the phone pattern, without a spec value.
            long [] emails = GetEmails(idOfContact);
            for(long email: emails) {
                ContentProviderOperation.Builder builder = insertBuilder(newRawContactId)
                        .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, GetElementValue(email));

                if(isElementStringType(email)) {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
                    builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, GetElementTypeString(email));
                } else {
                    final int d = GetElementTypeInteger(email);
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, typeAt(d, emailTypes));
                    if(d == 0) {
                        // Phone.LABEL is the column name data3, the same column that Email.LABEL
                        // names, so the marker lands in the email's label column.
                        builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "TypeUndefined");
                    }
                }

                ops.add( builder.build() );
            }
        }

        // Address:
        {
            // Each address row carries the structured fields of the native Address.
            long [] addresses = GetAddresses(idOfContact);
            for(long address: addresses) {
                ContentProviderOperation.Builder builder = insertBuilder(newRawContactId)
                        .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

                // The five fields written here are the same five that getContactData sets when it
                // rebuilds an Address, so exactly these fields survive a round trip.
                Address addr = GetAddressElementValue(address);
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addr.getLocality())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addr.getAdminArea())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addr.getPostalCode())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addr.getCountryName())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addr.getThoroughfare());

                if(isElementStringType(address)) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, GetElementTypeString(address));
                } else {
                    final int d = GetElementTypeInteger(address);
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, typeAt(d, addressTypes));
                    if(d == 0) {
                        // As with emails, Phone.LABEL names data3, which is also
                        // StructuredPostal.LABEL.
                        builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "TypeUndefined");
                    }
                }

                ops.add(builder.build());
            }
        }

        // IMs
        {
            long [] ims = GetIMs(idOfContact);
            for(long im: ims) {
                // A native protocol name that equals an imProtocols entry (ignoring case) becomes
                // that entry's position; the fourth entry, for example, gives code 3. Any other
                // name stays PROTOCOL_CUSTOM (-1) and is written to CUSTOM_PROTOCOL below.
                final String customProto = GetImElementImType(im);
                int iImType = ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM;

                for(int i= ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM;
                    i <= ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING; ++i)
                {
                    if( imProtocols[i].equalsIgnoreCase(customProto) ) {
                        iImType = i;
                        break;
                    }
                }

                // PROTOCOL is stored as the text of the code, which getContactData parses back
                // with Integer.parseInt.
                ContentProviderOperation.Builder builder = insertBuilder(newRawContactId)
                        .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Im.DATA, GetImElementId(im))
                        .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, String.valueOf(iImType));

                // CUSTOM_PROTOCOL is set only when the protocol name matched no entry.
                if(iImType == ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM) {
                    builder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, customProto);
                }

                // IM elements use their own native predicates and getters, but the custom and
                // marker-label handling matches the phone rows.
                if(isImElementStringType(im)) {
                    builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM);
                    builder.withValue(ContactsContract.CommonDataKinds.Im.LABEL, GetImElementTypeString(im));
                } else {
                    final int d = GetImElementTypeInteger(im);
                    builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, typeAt(d, imTypes));
                    if(d == 0) {
                        builder.withValue(ContactsContract.CommonDataKinds.Im.LABEL, "TypeUndefined");
                    }
                }

                ops.add(builder.build());
            }
        }

        // URLs
        {
            // Website rows follow the same pattern as emails, with urlTypes.
            long [] urls = GetURLs(idOfContact);
            for(long url: urls) {
                ContentProviderOperation.Builder builder = insertBuilder(newRawContactId)
                        .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Website.URL, GetElementValue(url));

                if(isElementStringType(url)) {
                    builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM);
                    builder.withValue(ContactsContract.CommonDataKinds.Website.LABEL, GetElementTypeString(url));
                } else {
                    final int d = GetElementTypeInteger(url);
                    builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, typeAt(d, urlTypes));
                    if(d == 0) {
                        builder.withValue(ContactsContract.CommonDataKinds.Website.LABEL, "TypeUndefined");
                    }
                }

                ops.add(builder.build());
            }
        }

        // Relations
        {
            // Relations differ from the other lists in that native index 0 gets no marker label.
            long [] relations =  GetRelations(idOfContact);
            for(long relation: relations) {
                ContentProviderOperation.Builder builder = insertBuilder(newRawContactId)
                        .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Relation.NAME, GetElementValue(relation));

                if(isElementStringType(relation)) {
                    builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM);
                    builder.withValue(ContactsContract.CommonDataKinds.Relation.LABEL, GetElementTypeString(relation));
                } else {
                    // typeIndex holds the platform relation type, not a native index. Every native
                    // index that maps to 0 is written as TYPE_CUSTOM with the locale's word for
                    // other; this covers index 0 and indexes past the table, such as 14. For
                    // example, native 14 gives 0 from typeAt, which writes the label "Other" in a
                    // non-Russian locale, and getContactData reads that back as
                    // addRelationOfType(14, ...).
                    final int typeIndex = typeAt(GetElementTypeInteger(relation), relationTypes);
                    if(typeIndex == 0) {
                        builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM);
                        builder.withValue(ContactsContract.CommonDataKinds.Relation.LABEL,
                                (Locale.getDefault().getLanguage().equalsIgnoreCase("ru") ? "Другой" : "Other"));
                    } else {
                        builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, typeIndex);
                    }
                }

                ops.add(builder.build());
            }
        }

        // Events:
        {
            // Each event handle yields at most one row; Long.MIN_VALUE and the empty date below
            // are skipped.
            final long [] events = GetEvents(idOfContact);
            for(long event: events) {
                long time = GetEventElementValue(event);
                if(time == Long.MIN_VALUE)
                    continue;
                Date dateObj = new Date(time);

                Calendar cal = Calendar.getInstance();
                cal.setTime(dateObj);

                // Skips the empty date value: year 1, January 1, zero time
                if( cal.get(Calendar.YEAR) == 1 && cal.get(Calendar.MONTH) == 0 &&
                    cal.get(Calendar.DATE) == 1 && cal.get(Calendar.HOUR) == 0 &&
                    cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0)
                {
                    continue;
                }

                // As with the birthday, formatting in UTC keeps the written date independent of
                // the device zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat(" HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Here the test is a range: years after 1600 keep the full date, while year 1600
                // or earlier drops the year and is written with the month-day pattern. The
                // birthday branch tests for year 1600 exactly.
                String format = cal.get(Calendar.YEAR) > 1600 ? dateFormats[1] : dateFormats[2+1];
                if( dateFormat.format(cal.getTime()).equalsIgnoreCase("00:00:00") ) {
                    format+=" HH:mm:ss";
                }
                dateFormat.applyPattern(format);

                ContentProviderOperation.Builder builder = insertBuilder(newRawContactId)
                        .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, dateFormat.format(dateObj));

                // The native label also decides the event type, by a case-insensitive comparison
                // with the current locale's labels. So "other" in a non-Russian locale becomes
                // type 2, TYPE_OTHER, with no LABEL column. A label in the other language, or any
                // other text, stays TYPE_CUSTOM and is stored as LABEL.
                String elementLabel = GetElementTypeString(event);
                int type = ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM;

                {
                    String [] labels;

                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                        labels = eventLabelsRu;
                    } else {
                        labels = defaultEventLabels;
                    }

                    for(int i = 0; i < labels.length; ++i)
                        if (labels[i].equalsIgnoreCase(elementLabel))
                        {
                            type = i+1; // 1 - anniversary, 2 - other
                            break;
                        }
                }

                builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, type);
                if( type == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM )
                    builder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, elementLabel);

                ops.add(builder.build());
            }
        }

        // All inserts go in one batch. A failed batch reaches the caller, so no raw contact id is
        // handed back as if its data rows had been written.
        try {
            getResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Looks up a raw contact's account name and type by row id and passes them to native contact
     * contactIndex. With no matching row, the native contact is left unchanged.
     */
    @Keep
    static public void getContactAccount(long contactIndex, long rowIDofaccount) {
        try(Cursor account = getResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE },
                "_id=" + "?", // Contact account
                new String[] {String.valueOf(rowIDofaccount)},
                null))
        {
            if (account != null) {
                if(account.moveToFirst()) {
                    // Both columns are in the projection, so getColumnIndex finds them by name.
                    String accTypeName = account.getString(account.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                    String accNameCont = account.getString(account.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                    SetContactAccount(contactIndex, accNameCont, accTypeName);
                }
            }
        }
    }

    /**
     * Builds the accounts list for native contact contactId from three sources in order: the
     * accounts of every raw contact in the provider, the accounts returned by AccountManager, and
     * the local pseudo-account. Duplicates are dropped using AccountEntry's equals, and the
     * remaining entries are pushed to native positions 0, 1, 2 and so on.
     */
    @Keep
    static public void getContactAccounts(long contactId) {
        ArrayList<AccountEntry> accounts = new ArrayList<AccountEntry>(); // there may be more than one account

        // The query has no selection and returns one row per raw contact, so an account repeats
        // once for each of its contacts; the dedupe step below removes these repeats.
        try(Cursor account = getResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE},
                null,
                null,
                null))
        {
            if (account != null) {
                if(account.moveToFirst()) {
                    do {
                        String contName = account.getString(account.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                        String contTypeName = account.getString(account.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

                        accounts.add(new AccountEntry(contName, contTypeName));
                    } while (account.moveToNext());
                }
            }
        }

        {
            // Adds accounts known to AccountManager, even ones that no raw contact uses yet.
            AccountManager manager = AccountManager.get(App.sActivity);
            Account[] deviceAccounts = manager.getAccounts();
            for(Account acc: deviceAccounts) {
                accounts.add(new AccountEntry(acc.name, acc.type));
            }
        }

        // getLocalContactAccount writes the same name and type pair, so both paths report the
        // local account identically.
        accounts.add( new AccountEntry("localNameAccount", "localTypeAccount" ) ); // local storage

        // Linear dedupe keeps the first occurrence, so provider accounts stay ahead of device
        // accounts and the local entry comes last unless it appeared earlier.
        ArrayList<AccountEntry> unique = new ArrayList<AccountEntry>();
        for(AccountEntry entry: accounts) {
            if( !unique.contains(entry) )
                unique.add(entry);
        }

        // i runs over the deduplicated list, so the native positions have no gaps.
        for(int i = 0; i < unique.size(); ++i) {
            AccountEntry entry = unique.get(i);
            InsertAccountToArray(contactId, i, entry.name, entry.type);
        }
    }

    /**
     * Fills native contact contactIndex from the Data rows of raw contact id. It returns true if
     * at least one row of the twelve MIME types exists, even when no row could be converted.
     */
    @Keep
    static public boolean getContactData(long contactIndex, long id) {
        boolean success = false;

        // Construct cursor
        try(Cursor data = getResolver().query(ContactsContract.Data.CONTENT_URI,
                projection,
                ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=?" + " AND (" + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "\'" + " OR " + ContactsContract.Contacts.Data.MIMETYPE +
                        "=" + "\'" + ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE + "\')", // mime-types
                new String[] { String.valueOf(id) }, // constraints
                ContactsContract.Contacts.Data.MIMETYPE + " " +"ASC"))
        {
            // Rows come sorted by MIME type, so all rows of one kind are handled together, in the
            // order the provider returns them within that kind.
            if (data != null) {
                if (data.moveToFirst()) {
                    final int mimeTypeIndex = data.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE);
                    do {
                        // success is set before dispatch, so a row whose branch bails out, such as
                        // an event with an unparseable date, still counts.
                        success = true;
                        // A MIME type with no entry in mimeHandlers skips the row.
                        Deeplink deeplink = (Deeplink) mimeHandlers.get( data.getString(mimeTypeIndex) );
                        if(deeplink == null)
                            continue;

                        switch(deeplink.kind) {
                            case 0: { // URLs
                                final String label = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL));
                                // Only -1 takes the label path. Every other result, -111 included,
                                // is passed on as a native index.
                                final int index = findTypeIndex( data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE)),
                                        label, urlTypes);

                                if(index != -1) {
                                    addUrlByIndex(index,
                                            data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL)),
                                            contactIndex);
                                } else {
                                    addUrlByLabel(contactIndex, label, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL)));
                                }

                                break;
                            }

                            case 1:  { // Event
                                // START_DATE is text. It is parsed into UTC milliseconds by trying
                                // each dateFormats pattern in order and stopping at the first one
                                // that parses.
                                final String elementValue = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                long timeData = Long.MIN_VALUE;
                                SimpleDateFormat dateFormat = new SimpleDateFormat();
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                                Date dateObj = null;
                                // j is advanced before the break test. dateObj ends up as the
                                // first successful parse, or null when no pattern parses.
                                for(int j = 0; j != dateFormats.length;) {
                                    final String format = dateFormats[j++];
                                    try {
                                        dateFormat.applyPattern(format);
                                        dateObj = dateFormat.parse(elementValue);
                                    } catch(ParseException e) {
                                        dateObj = null;
                                    }

                                    if(j < 4 && dateObj != null)
                                        break;
                                }

                                // As a last try, the locale's short date format is used, also in
                                // UTC.
                                if(dateObj == null) {
                                    dateFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance(DateFormat.SHORT);
                                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    try {
                                        dateObj = dateFormat.parse(elementValue);
                                    } catch(ParseException e) {
                                    }
                                }

                                // When nothing parses, the row is skipped, but success stays true.
                                if(dateObj == null) {
                                    break;
                                }

                                timeData = dateObj.getTime();
                                // Platform birthday rows go to setBirthday; every other event type
                                // goes through addEvent with a label.
                                if(data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)) == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                    setBirthday(contactIndex, timeData);
                                } else {
                                    String elementLabel;
                                    final int type = data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                                    if(type == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM) {
                                        elementLabel = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));
                                    } else {
                                        String [] labels;
                                        if(Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                                            labels = eventLabelsRu;
                                        } else {
                                            labels = defaultEventLabels;
                                        }
                                        // For a built-in type, the label comes from the current
                                        // locale's array at position type-1. Type 1 gives
                                        // "Anniversary" or its Russian counterpart and type 2
                                        // gives "Other" or its counterpart, and writeDataRows maps
                                        // these labels back to the same types.
                                        elementLabel = labels[type-1];
                                    }
                                    addEvent(contactIndex, timeData, elementLabel);
                                }
                                break;
                            }
                            case 2: // Relation
                            {
                                final String label = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Relation.LABEL));
                                // Both -1 (a custom label) and -111 (a platform relation type
                                // missing from relationTypes) fall through to the label checks.
                                // The two literal labels are the ones writeDataRows stores for
                                // native index 14, so they go back to 14; any other label becomes
                                // a named relation.
                                final int typeIndex = findTypeIndex( data.getInt(
                                        data.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE)), label, relationTypes);
                                if(typeIndex != -1 && typeIndex != -111) {
                                    addRelationOfType(typeIndex,
                                            data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME)),
                                            contactIndex);
                                } else if(label.equalsIgnoreCase("Другой") || label.equalsIgnoreCase("Other"))  {
                                    addRelationOfType(14,
                                            data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME)),
                                            contactIndex);
                                } else { // custom label
                                    addRelationNamed(contactIndex, label,
                                            data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME)));
                                }
                                break;
                            }
                            case 3: { // Name
                                // Any of these columns may be null; each value is handed to the
                                // native setter as read.
                                setFirstName(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                                setMiddleName(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
                                setFamilyName(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));

                                setPhoneticFirstName(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)));
                                setPhoneticMiddleName(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)));
                                setPhoneticLastName(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)));

                                setSuffix(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)));
                                setPrefix(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX)));
                                break;
                            }
                            case 4: { // Nickname
                                setNickname(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME)));
                                break;
                            }
                            case 5: { // Organization
                                setOrganization(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                                setDepartment(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT)));
                                setJobTitle(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)));
                                break;
                            }
                            case 6: { // Note
                                setNote(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
                                break;
                            }
                            case 7: { // Photo
                                byte[] phoneRawPhoto = null;
                                // The photo is read from the full-size display photo of the
                                // raw contact with this id, not from the PHOTO column in the cursor
                                // row. On an IOException, a null photo is passed on.
                                Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                                        id), ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);

                                // A raw contact without a display photo makes the open fail with
                                // FileNotFoundException, which is an IOException, so it takes the
                                // null-photo path.
                                try(AssetFileDescriptor fotoSubDesc = App.sActivity.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                                    FileInputStream fotoISub = fotoSubDesc.createInputStream()
                                ) {
                                    // The buffer is sized from the descriptor's declared length
                                    // and filled by a single read call.
                                    phoneRawPhoto = new byte[(int) fotoSubDesc.getLength()];
                                    fotoISub.read(phoneRawPhoto); // read bytes to phoneRawPhoto array
                                } catch(IOException e) {
                                    phoneRawPhoto = null;
                                }

                                setPhoto(contactIndex, phoneRawPhoto);
                                break;
                            }
                            case 8: { // PhoneNumber
                                final String label = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                                final int type = data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                // Phone types take three paths. A known code or a marker label
                                // gives a native index, and a custom label gives -1 and the label
                                // path. A platform code missing from phoneTypes, such as 19, gives
                                // -111; it is stored with the index of Phone.TYPE_OTHER plus the
                                // raw code as spec, and writeDataRows turns that back into 19.
                                final  int index = findTypeIndex( type, label, phoneTypes);

                                if(index != -1) {
                                    if (index != -111) {
                                        addPhoneNumberByIndex(index,
                                                data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), contactIndex);
                                    } else {
                                        // TYPE_OTHER is 7, found at position 3 of phoneTypes, so
                                        // customIndex is 3.
                                        final int customIndex = findTypeIndex(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, label, phoneTypes);
                                        addPhoneWithSpec(contactIndex, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), customIndex, type);
                                    }
                                } else {
                                    addPhoneNumberByLabel(contactIndex, label,
                                            data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                }
                                break;
                            }
                            case 9: { // Email
                                final String label = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                                // Emails use the same two-way split as websites: only -1 takes the
                                // label path.
                                final int index = findTypeIndex( data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)),
                                        label, emailTypes);

                                if(index != -1) {
                                    addEmailByIndex(index,
                                            data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)), contactIndex);
                                } else {
                                    addEmailByLabel(contactIndex, label, data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                                }
                                break;
                            }
                            case 10: { // Postal
                                // The Address has a null locale and is filled with the five fields
                                // that writeDataRows writes; the rest stay unset.
                                Address address = new Address(null);
                                address.setLocality(data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
                                address.setAdminArea(data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));
                                address.setPostalCode(data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
                                address.setCountryName(data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
                                address.setThoroughfare(data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));

                                final String label = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                                // Same split as emails, with addressTypes.
                                final int index = findTypeIndex( data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)), label, addressTypes);

                                if(index != -1) {
                                    addAddressByIndex(contactIndex, index, address);
                                } else {
                                    addAddressByLabel(contactIndex, label, address);
                                }

                                break;
                            }
                            default: { // IM
                                // The default branch handles kind 11, the Im rows. PROTOCOL is
                                // stored as text and parsed as an int. The value -1 is
                                // PROTOCOL_CUSTOM, whose name comes from CUSTOM_PROTOCOL; codes 0
                                // to 8 index imProtocols.
                                final int protoIndex = Integer.parseInt(data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL)));

                                String protoName;
                                if( protoIndex == -1) {
                                    protoName = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));
                                } else {
                                    protoName = imProtocols[protoIndex];
                                }

                                final String label = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Im.LABEL));
                                // Same index/label split as emails, with imTypes.
                                final int index = findTypeIndex( data.getInt(data.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE)), label, imTypes);

                                if(index != -1) {
                                    addImByIndex(index,
                                            protoName,
                                            data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA)),
                                            contactIndex);
                                } else {
                                    addImByName(contactIndex, label,
                                            protoName,
                                            data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA))
                                    );
                                }
                                break;
                            }
                        }
                    } while (data.moveToNext());
                }
            }
        }

        return success;
    }

    /**
     * Counts the raw contacts of every account whose DELETED flag is 0. No rows are read; only the
     * cursor's count is used.
     */
    @Keep
    static public int getContactsCount() {
        int result = 0;

        try(Cursor contact = getResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.Data._ID }, // get row id
                ContactsContract.RawContacts.DELETED+ "='0'", // doesn't contain deleted contacts
                null,
                null))
        {
            if (contact != null) {
                result = contact.getCount();
            }
        }

        return result;
    }

    @Keep
    static public String getFieldName(int idx) {
        // Indexes outside 0 to 23 fall back to position 0, so a bad index returns "data2" instead
        // of throwing; getFieldName(30), for example, is "data2".
        if ( idx < 0 || idx >= 24)
            idx = 0;
        return fieldNames[idx];
    }

    @Keep
    static public void getLocalContactAccount(long idOfContact) {
        // Sets the local pseudo-account on the native contact without touching the provider.
        SetAccountData(idOfContact, "localNameAccount", "localTypeAccount");
    }

    /**
     * Replaces the data of raw contact contactID with the values of native contact contactIndex.
     * Rows of the twelve handled MIME types are deleted in one batch, and writeDataRows then
     * inserts a fresh set. Rows of other MIME types and the raw contact's account are left as they
     * are, and if no raw contact has that id, nothing changes.
     */
    @Keep
    static public void updateContact(long contactIndex, long contactID) {
        // This query only checks that a raw contact exists for the raw contact id. The
        // cursor's row values are not used.
        try (Cursor contact = getResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts._ID + "=" + "?",
                new String[]{String.valueOf(contactID)},
                null)) {
            if (contact != null) {
                if (contact.moveToFirst()) {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                    // The selection lists the same twelve MIME types as getContactData and
                    // mimeHandlers, so every row this class reads is removed before the rewrite.
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=" + "?" + " AND (" +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE+ "\'" + " OR " +
                            ContactsContract.Contacts.Data.MIMETYPE+ "=" + "\'" + ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE+ "\')",
                            new String[] {String.valueOf(contactID)}) // To which contact 'minus' contact data
                        .build());

                    // An exception from the delete batch is caught here, and writeDataRows still
                    // runs afterwards.
                    try {
                        getResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    } catch (Exception e) {
                        String m = e.getMessage();
                    }

                    // The cursor is closed before the second batch so it is not held open during
                    // it. Under Closeable's contract, the second close by try-with-resources has
                    // no effect.
                    contact.close();

                    // writeDataRows throws IllegalStateException if its insert batch fails, and by
                    // then the delete above has already been applied.
                    writeDataRows(contactIndex, contactID);
                } else {
                    contact.close();
                }
            }
        }
    }

    @Keep
    static public void deleteContact(long id) {
        // Deletes the raw contact whose _id equals id; Data._ID and RawContacts._ID both name the
        // column _id. Without the sync-adapter flag on the URI, the provider marks the row as
        // deleted rather than removing it at once, and getContactsCount leaves such rows out.
        getResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.Data._ID + "=" + "?",
                new String[] {String.valueOf(id)});
    }

    // Finds raw contact ids matching the first selection and not matching the second one
    @Keep
    static public long[] doFindQuery(String query1, String query2) {
        // This stays null if any step below throws, so callers get null for a failed search and an
        // empty array for a search with no hits.
        long [] rawContactIds = null;

        try {
            // Holds distinct raw contact ids in first-seen order, so a contact with several
            // matching data rows appears once. query1 is used as a raw selection with no
            // arguments, and a null query1 selects every Data row.
            ArrayList<Long> vfoundContacts = new ArrayList<Long>();

            // Constructing cursor
            try (Cursor search = getResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.Data.RAW_CONTACT_ID},
                    query1, null, null)) {
                if (search != null) {
                    if (search.moveToFirst()) {
                        int rawIDIndex = search.getColumnIndex(ContactsContract.Contacts.Data.RAW_CONTACT_ID);
                        do {
                            long cursorStringIDByName1 = search.getLong(rawIDIndex);
                            if (!vfoundContacts.contains(cursorStringIDByName1)) {
                                vfoundContacts.add(cursorStringIDByName1);
                            }
                        } while (search.moveToNext());
                    }
                }
            }

            // Constructing cursor
            if (query2 != null && !query2.isEmpty()) {
                // This query runs only for a non-null, non-empty query2. For example, query1 rows
                // with raw ids 5, 7, 5 and 9 give [5, 7, 9], and query2 rows with id 7 then leave
                // [5, 9].
                try (Cursor search = getResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.Contacts.Data.RAW_CONTACT_ID},
                        query2, null, null)) {
                    if (search != null) {
                        if (search.moveToFirst()) {
                            int rawIDIndex = search.getColumnIndex(ContactsContract.Contacts.Data.RAW_CONTACT_ID);
                            do {
                                long cursorStringIDByPhone = search.getLong(rawIDIndex);
                                // The Long cast selects List.remove(Object), so the id is removed
                                // by value. Each id was added once, so one removal drops it
                                // completely, and ids not in the list are ignored.
                                vfoundContacts.remove((Long) cursorStringIDByPhone);
                            } while (search.moveToNext());
                        }
                    }
                }
            }

            // Unboxes the list into the primitive array that the native caller receives.
            rawContactIds = new long[vfoundContacts.size()];
            for (int i = 0; i < rawContactIds.length; ++i)
                rawContactIds[i] = vfoundContacts.get(i);
        } catch(Exception e)  {
            String msg = e.getMessage();
        }

        return rawContactIds;
    }
}
