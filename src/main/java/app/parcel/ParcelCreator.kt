/*
 * Rebuilds objects from an Android Parcel in one layout per type code from 0 to 27, and every
 * other code uses one last layout. The same code also picks the typed array that newArray makes.
 * Most codes read a record that has an end offset. Each loop reads a header int, takes its low 16
 * bits as the field number, fills the matching local or skips the field, and checks that the
 * position ends exactly at the offset. It then passes the locals, or their defaults for absent
 * fields, to a constructor. The remaining codes read fixed positional sequences or hand the parcel
 * to a constructor or valueOf. The companion's writer emits the field numbers that code 16 reads
 * back.
 */
package app.parcel

import safeparcel.ParcelReader
import defaults.DefaultLists
import defaults.DefaultValues
import defaults.EmptyValue
import androidx.transition.j_2
import androidx.versionedparcelable.ParcelImpl
import android.accounts.Account
import android.app.PendingIntent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration
import com.google.android.gms.common.internal.GetServiceRequest
import com.google.android.gms.common.internal.MethodInvocation
import com.google.android.gms.common.internal.RootTelemetryConfiguration
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.zat
import com.google.android.gms.common.internal.zav
import com.google.android.gms.common.internal.zax
import com.google.android.gms.common.internal.zzk
import com.google.android.gms.internal.location.zzd
import com.google.android.gms.internal.location.zzdh
import com.google.android.gms.internal.measurement.zzcl
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.zzac
import com.huawei.location.base.activity.entity.ClientInfo
import com.huawei.location.base.activity.entity.MovementEvent
import com.huawei.location.req.LocationRequestInfo
import com.huawei.location.resp.Vw
import com.huawei.location.resp.yn
import com.obvator.welritec.paylibnative.ui.common.view.b_2
import com.obvator.welritec.paylibnative.ui.routing.e_2
import com.obvator.welritec.paylibpayment.api.network.entity.invoice.SmsConfirmConstraints

/**
 * The type is fixed at construction and picks the branch in both methods, so one instance only
 * ever reads and allocates a single kind of object. It must be built with the same code the writer
 * of the stream used.
 */
public class ParcelCreator(public val type : Int ) : Parcelable.Creator<Any?>{

    /**
     * Positional branches use !! on the parcel at their first read, so a null parcel throws
     * NullPointerException there. Codes 5, 17 and 18 pass the parcel on unchecked to a
     * constructor, and header-based codes give it straight to ParcelReader.readHeader.
     */
    public override fun createFromParcel(p0: Parcel?): Any? {
        val parcel = p0

        // Shared scratch int, reset to 0 on each call. Branches 1, 3, 4, 8, 10, 11, 12, 14 and 27
        // use it for one of their fields, so an absent field yields 0. Branch 9 declares its own
        // em that hides this one.
        var em: Int = 0

        when(type){
            0 -> {
                // Positional layout with no header: two longs then an int, read in exactly the
                // order the writer must have used. Swapping any two reads misreads all three
                // values.
                val L: Long = parcel!!.readLong()
                val L2: Long = parcel.readLong()
                val R: Int = parcel.readInt()

                return com.obvator.welritec.paylibnative.ui.core.longpolling.a_2(L, L2, R)
            }
            1 -> {
                // The returned value is used as the absolute offset where the record ends. The
                // loop reads fields while the position is below it, and assertEnd checks it
                // afterwards.
                val k: Int = ParcelReader.readHeader(parcel)
                // Fields missing from the record keep these defaults: 0 for both ints, and null
                // for the string and the PendingIntent.
                var m = 0
                var u: String? = null
                var o : PendingIntent? = null

                // Fields may arrive in any order, because each iteration dispatches on the field
                // number alone.
                while(parcel!!.dataPosition() < k){

                    val header: Int = parcel.readInt()

                    val fieldId: Char = header.toChar()

                    // The whole header, not just the field number, is passed to each reader helper
                    // along with the parcel, so the helper can consume that field's payload.
                    if(fieldId == '\u0001'){
                        m = ParcelReader.readInt(parcel, header)
                    } else if (fieldId == '\u0002'){
                        em = ParcelReader.readInt(parcel,header)
                    } else if (fieldId == '\u0003'){
                        o = ParcelReader.readParcelable<PendingIntent>(
                             parcel,
                            header,
                            PendingIntent.CREATOR
                        )

                    } else if (fieldId == '\u0004'){
                        u = ParcelReader.readString(parcel, header)
                    } else {
                        // Any field number other than 1 to 4 is passed over here rather than read
                        // into one of the locals.
                        ParcelReader.skipUnknownField(parcel,header)
                    }

                }
                // Called after the loop in every header-based branch, so the constructor only runs
                // once the position has been checked against the end offset.
                ParcelReader.assertEnd(parcel, k)

                // Arguments follow field numbers 1 to 4 in order.
                return ConnectionResult(m,em,o ,u)
            }
            2 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var m = 0
                var str2: String? = null
                // l2 starts at -1, so a Feature record without field 3 gets -1 rather than 0.
                var l2: Long = -1

                while(parcel!!.dataPosition() < k){

                    val header: Int = parcel.readInt()

                    when(header.toChar()){
                        '\u0001' -> str2 = ParcelReader.readString(parcel,header)
                        '\u0002' -> m = ParcelReader.readInt(parcel,header)
                        '\u0003' -> l2 = ParcelReader.readLong(parcel,header)

                        else -> ParcelReader.skipUnknownField(parcel,header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // The string from field 1 comes first, then the int from field 2 and the long from
                // field 3.
                return Feature(str2, m, l2)
            }
            3 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var str: String? = null

                while(parcel!!.dataPosition() < k){

                    val header: Int = parcel.readInt()
                    when(header.toChar()){
                        '\u0001' -> em = ParcelReader.readInt(parcel, header)
                        '\u0002' -> str = ParcelReader.readString(parcel, header)

                        else -> ParcelReader.skipUnknownField(parcel,header)
                    }
                }
                ParcelReader.assertEnd(parcel,k)
                // Field 1 supplies the shared em and field 2 the string. Both default to 0 and
                // null when absent.
                return Scope(em, str)
            }
            4 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var str: String? = null
                var o: PendingIntent? = null
                // This local named ConnectionResult hides the class name inside this branch. That
                // is why the CREATOR for field 4 is written with the fully qualified class name.
                var ConnectionResult: ConnectionResult? = null

                while(parcel!!.dataPosition() < k){
                    val header: Int = parcel.readInt()
                    when(header.toChar()){
                        '\u0001' -> em = ParcelReader.readInt(parcel,header)
                        '\u0002' -> str = ParcelReader.readString(parcel,header)
                        '\u0003' -> o = ParcelReader.readParcelable<PendingIntent>(
                            parcel,
                            header,
                            PendingIntent.CREATOR
                        )

                        '\u0004' -> ConnectionResult = ParcelReader.readParcelable<ConnectionResult>(
                            parcel, header, com.google.android.gms.common.ConnectionResult.CREATOR)

                        else -> ParcelReader.skipUnknownField(parcel,header)
                    }
                }
                ParcelReader.assertEnd(parcel,k)
                // Arguments follow field numbers 1 to 4 in order.
                return Status(em, str, o, ConnectionResult)
            }
            5 -> {
                // LocationRequestInfo reads its own fields from the parcel, so its layout is
                // defined by that class, not here.
                return LocationRequestInfo(parcel)
            }
            6 -> {
                // The Vw built with 0 gets, in property a, a list made by createTypedArrayList
                // with yn.CREATOR. Android returns null for that list when the stored count is
                // negative.
                val yt = Vw(0)

                return yt.apply { a = parcel!!.createTypedArrayList(yn.CREATOR) }
            }
            7 ->{
                // Positional layout for the Location held in a: an optional provider string, time,
                // elapsed-realtime nanos, one skipped byte, then latitude, longitude, altitude,
                // speed, bearing and accuracy. After those come the API-dependent accuracy floats
                // and an extras bundle.
                val result: yn? = yn()

                // The provider string is read and used to build the Location only when the new yn
                // has no Location in a yet.
                if(result!!.a == null){
                    val str: String? = parcel!!.readString()
                    result!!.a = Location(str)
                }

                result!!.a!!.time = parcel!!.readLong()
                result!!.a!!.elapsedRealtimeNanos = parcel!!.readLong()
                // This byte is read and dropped so that the doubles after it are read from their
                // own offset.
                parcel!!.readByte()

                result!!.a.latitude = parcel!!.readDouble()
                result!!.a.longitude = parcel!!.readDouble()
                result!!.a.altitude = parcel!!.readDouble()
                result!!.a.speed = parcel!!.readFloat()
                result!!.a.bearing = parcel!!.readFloat()
                result!!.a.accuracy = parcel!!.readFloat()

                // On API 26 and above, three more floats are read. The stream must therefore
                // contain them exactly when the reading device is on API 26 or later; otherwise
                // the bundle read starts at the wrong offset.
                if (Build.VERSION.SDK_INT >= 26){
                    result!!.a!!.verticalAccuracyMeters = parcel!!.readFloat()
                    result!!.a!!.speedAccuracyMetersPerSecond = parcel!!.readFloat()
                    result!!.a!!.bearingAccuracyDegrees = parcel!!.readFloat()
                }

                    // The bundle is read with the class loader of yn, so Parcelable values inside
                    // the extras can be resolved later.
                    var readBundle = parcel!!.readBundle(yn::class.java.classLoader)
                    result!!.a!!.extras = readBundle

                return result
            }
            8 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                // The list stays null unless field 2 is present.
                var methodInvocations: ArrayList<MethodInvocation>? = null
                while (parcel!!.dataPosition() < k) {
                    val header: Int = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> em = ParcelReader.readInt(parcel, header)
                        '\u0002' -> methodInvocations = ParcelReader.readTypedList(parcel, header, MethodInvocation.CREATOR)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)

                // The shared em from field 1 and the MethodInvocation list from field 2 are passed
                // in field order.
                return TelemetryData(em, methodInvocations)
            }
            9 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var str: String? = null
                var str2: String? = null

                // This branch declares its own em, which hides the shared one. em6 defaults to -1
                // while the other ints and both longs default to 0.
                var sh: Long = 0
                var sh2: Long = 0
                var em = 0
                var em2 = 0
                var em3 = 0
                var em5 = 0
                var em6 = -1


                while (parcel!!.dataPosition() < k) {
                    val header: Int = parcel.readInt()
                    // Nine fields: ints 1 to 3, longs 4 and 5, strings 6 and 7, and ints 8 and 9.
                    // The literals '\b' and '\t' are the chars for 8 and 9.
                    when (header.toChar()) {
                        '\u0001' -> em = ParcelReader.readInt(parcel, header)
                        '\u0002' -> em2 = ParcelReader.readInt(parcel, header)
                        '\u0003' -> em3 = ParcelReader.readInt(parcel, header)
                        '\u0004' -> sh = ParcelReader.readLong(parcel, header)
                        '\u0005' -> sh2 = ParcelReader.readLong(parcel, header)
                        '\u0006' -> str = ParcelReader.readString(parcel, header)
                        '\u0007' -> str2 = ParcelReader.readString(parcel, header)
                        '\b' -> em5 = ParcelReader.readInt(parcel, header)
                        '\t' -> em6 = ParcelReader.readInt(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Arguments are passed in field-number order, 1 to 9.
                return MethodInvocation(em, em2, em3, sh, sh2, str, str2, em5, em6)
            }
            10 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var em2: Int = 0
                var account: Account? = null
                // Despite its name, this local holds a GoogleSignInAccount read from field 4. It
                // hides the ConnectionResult class inside this branch.
                var ConnectionResult: GoogleSignInAccount? = null
                while (parcel!!.dataPosition() < k) {
                    val header: Int = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> em = ParcelReader.readInt(parcel, header)
                        '\u0002' -> account = ParcelReader.readParcelable<Account>(parcel, header, Account.CREATOR)
                        '\u0003' ->em2 = ParcelReader.readInt(parcel, header)
                        '\u0004' -> ConnectionResult = ParcelReader.readParcelable<GoogleSignInAccount>(parcel, header, GoogleSignInAccount.CREATOR)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Arguments are passed in field-number order: the shared em, then the Account, the
                // second int and the sign-in account.
                return zat(em, account, em2, ConnectionResult)
            }
            11 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var iBinder: IBinder? = null
                var ConnectionResult: ConnectionResult? = null
                var flag: Boolean = false
                // This local named after SmsConfirmConstraints is a plain boolean from field 5.
                // Like the local ConnectionResult, it hides a class name, which is why the CREATOR
                // for field 3 is fully qualified.
                var SmsConfirmConstraints: Boolean = false
                while (parcel!!.dataPosition() < k) {
                    val header: Int = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> em = ParcelReader.readInt(parcel, header)
                        '\u0002' -> iBinder = ParcelReader.readBinder(parcel, header)
                        '\u0003' -> ConnectionResult = ParcelReader.readParcelable(parcel,header,com.google.android.gms.common.ConnectionResult.CREATOR)
                        '\u0004' -> flag = ParcelReader.readBoolean(parcel, header)
                        '\u0005' -> SmsConfirmConstraints = ParcelReader.readBoolean(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Arguments are passed in field-number order 1 to 5. Both booleans default to
                // false and the binder to null.
                return zav(em, iBinder, ConnectionResult, flag, SmsConfirmConstraints)
            }
            12 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var em2: Int = 0
                var em3: Int = 0
                // Field 4 is an array of Scope read through Scope.CREATOR, and it stays null when
                // absent.
                var emArr: Array<Scope>? = null
                while(parcel!!.dataPosition() < k){
                    val header: Int = parcel.readInt()
                    when(header.toChar()) {
                        '\u0001' -> em = ParcelReader.readInt(parcel, header)
                        '\u0002' -> em2 = ParcelReader.readInt(parcel, header)
                        '\u0003' -> em3 = ParcelReader.readInt(parcel, header)
                        '\u0004' -> emArr = ParcelReader.readTypedArray(parcel, header, Scope.CREATOR) as Array<Scope>?
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                    // Arguments follow field numbers 1 to 4: three ints, then the Scope array.
                    return zax(em, em2, em3, emArr)
            }
            13 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var flag: Boolean = false
                var flag2: Boolean = false
                // All three ints default to 0 and both booleans to false when their fields are
                // missing.
                var m = 0
                var em2 = 0
                var em3 = 0

                while(parcel!!.dataPosition() < k){
                    val header: Int = parcel.readInt()
                    when(header.toChar()){
                        '\u0001' -> m = ParcelReader.readInt(parcel,header)
                        '\u0002' -> flag = ParcelReader.readBoolean(parcel, header)
                        '\u0003' -> flag2 = ParcelReader.readBoolean(parcel, header)
                        '\u0004' -> em2 = ParcelReader.readInt(parcel, header)
                        '\u0005' -> em3 = ParcelReader.readInt(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Arguments are passed in field-number order 1 to 5.
                return RootTelemetryConfiguration(m, flag, flag2, em2, em3)
            }
            14 -> {
                // k is declared nullable here, so it is unwrapped with !! both in the loop test
                // and in assertEnd.
                val k: Int? = ParcelReader.readHeader(parcel)
                var bundle: Bundle? = null
                var featArr: Array<Feature>? = null
                var configuration: ConnectionTelemetryConfiguration? = null

                while (parcel!!.dataPosition() < k!!) {

                    val header = parcel!!.readInt()
                    when(header.toChar()) {
                        '\u0001' -> bundle = ParcelReader.readBundle(parcel,header)
                        '\u0002' -> featArr = ParcelReader.readTypedArray(parcel, header, Feature.CREATOR) as Array<Feature>?
                        '\u0003' -> em = ParcelReader.readInt(parcel,header)
                        '\u0004' -> configuration = ParcelReader.readParcelable<ConnectionTelemetryConfiguration>(parcel ,header, ConnectionTelemetryConfiguration.CREATOR)
                        else -> ParcelReader.skipUnknownField(parcel,header)
                    }
                }
                ParcelReader.assertEnd(parcel, k!!)
                // The object is built with no arguments and then filled through apply. Properties
                // a to d receive fields 1 to 4, with the shared em taking field 3.
                return zzk().apply {   a = bundle
                                        b = featArr
                                        c = em
                                        d = configuration
                }
            }
            15 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var root: RootTelemetryConfiguration? = null
                var SmsConfirmConstraints: Boolean = false
                var flag: Boolean = false
                var iArr: IntArray? = null
                var m: Int = 0
                var iArr2: IntArray? = null

                while(parcel!!.dataPosition() < k){
                    val header: Int = parcel.readInt()
                    when(header.toChar()){
                        '\u0001' -> root = ParcelReader.readParcelable<RootTelemetryConfiguration>(parcel,header,RootTelemetryConfiguration.CREATOR)
                        '\u0002' -> SmsConfirmConstraints = ParcelReader.readBoolean(parcel,header)
                        '\u0003' -> flag = ParcelReader.readBoolean(parcel, header)
                        '\u0004' -> {
                            // Int arrays are read by hand. readSize gives the field's byte length,
                            // and after createIntArray the position is moved to start plus size,
                            // so the next header is read at the field's real end. For example,
                            // size 12 (a count of 2 and two ints) ends 12 bytes past start. Size 0
                            // leaves the array null.
                            val size: Int = ParcelReader.readSize(parcel, header)
                            val position: Int = parcel.dataPosition()
                            if(size != 0){
                                iArr = parcel.createIntArray()
                                parcel.setDataPosition(position + size)
                            } else {
                                iArr = null
                            }
                        }
                        '\u0005' -> m = ParcelReader.readInt(parcel,header)
                        '\u0006' -> {
                            // Field 6 repeats the size-and-reposition steps of field 4 for the
                            // second int array.
                            val size: Int = ParcelReader.readSize(parcel, header)
                            val position: Int = parcel.dataPosition()
                            if(size != 0){
                                iArr2 = parcel.createIntArray()
                                parcel.setDataPosition(position + size)
                            } else {
                                iArr2 = null
                            }
                        }
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }

                }
                ParcelReader.assertEnd(parcel, k)
                // Arguments are passed in field-number order 1 to 6, with both int arrays
                // nullable.
                return ConnectionTelemetryConfiguration(root, SmsConfirmConstraints, flag, iArr, m, iArr2)
            }
            16 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                // The Scope array, bundle and both Feature arrays start from these values, so any
                // field that is absent passes them on rather than null. featureArr2 starts from
                // the same default as featureArr.
                var emArr: Array<Scope>? = GetServiceRequest.o
                var bundle: Bundle? = Bundle()
                var featureArr: Array<Feature>? = GetServiceRequest.p
                var featureArr2: Array<Feature>? = featureArr
                var str: String? = null
                var iBinder: IBinder? = null
                var account: Account? = null
                var str2: String? = null
                var em2: Int = 0
                var em3: Int = 0
                var em4: Int = 0
                var flag: Boolean = false
                var em5: Int = 0
                var flag2: Boolean = false

                while(parcel!!.dataPosition() < k){
                    val header: Int = parcel.readInt()
                    // Fields 1 to 8 and 10 to 15 are read, and field 9 has no branch, so it goes
                    // to skipUnknownField. '\n' and '\r' are the chars for 10 and 13. These
                    // numbers match what writeGetServiceRequest emits.
                    when(header.toChar()){
                        '\u0001' -> em2  = ParcelReader.readInt(parcel, header)
                        '\u0002' -> em3 = ParcelReader.readInt(parcel, header)
                        '\u0003' -> em4 =  ParcelReader.readInt(parcel, header)
                        '\u0004' -> str = ParcelReader.readString(parcel, header)
                        '\u0005' -> iBinder =  ParcelReader.readBinder(parcel, header)
                        '\u0006' -> emArr = ParcelReader.readTypedArray(parcel, header, Scope.CREATOR) as Array<Scope>?
                        '\u0007' -> bundle =  ParcelReader.readBundle(parcel, header)
                        '\b' -> account =  ParcelReader.readParcelable<Account>(parcel, header, Account.CREATOR)
                        '\n' -> featureArr =  ParcelReader.readTypedArray(parcel, header, Feature.CREATOR) as Array<Feature>?
                        '\u000b' -> featureArr2 = ParcelReader.readTypedArray(parcel, header, Feature.CREATOR) as Array<Feature>?
                        '\u000c' -> flag =  ParcelReader.readBoolean(parcel, header)
                        '\r' -> em5 = ParcelReader.readInt(parcel, header)
                        '\u000e' -> flag2 = ParcelReader.readBoolean(parcel, header)
                        '\u000f' -> str2 = ParcelReader.readString(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Arguments are passed in field-number order, 1 to 15 without 9.
                return GetServiceRequest(em2, em3, em4, str, iBinder, emArr, bundle, account, featureArr, featureArr2, flag, em5, flag2, str2)


            }
            17 -> {
                // ParcelImpl reads its own contents from the parcel as given.
                return ParcelImpl(parcel)
            }
            18 -> {
                // ClientInfo reads its own fields from the parcel as given.
                return ClientInfo(parcel)
            }
            19 -> {
                // Positional layout: a string then an int, read in that order.
                var str: String? = parcel!!.readString()
                var em2: Int = parcel.readInt()

                return MovementEvent(str, em2 )
            }
            20 -> {
                // A null name throws NullPointerException before any name is compared.
                var str: String? = parcel!!.readString()

                if(str == null){
                    throw NullPointerException("Name is null")
                }

                // The screen is stored by enum constant name and passed on as its 1-based index.
                var screenType : Int = if (str == "LOADING") {
                    1
                } else if (str == "INVOICE_DETAILS") {
                    2
                } else if (str == "MANUAL_UPDATE") {
                    3
                } else if (str == "PAYMENT") {
                    4
                } else if (str == "BANKS") {
                    5
                } else if (str == "CARDS") {
                    6
                } else if (str == "WEB") {
                    7
                } else if (str == "DEEPLINK_RESULT") {
                    8
                } else if (str == "NONE") {
                    9
                } else {
                    // Any name outside the nine listed throws IllegalArgumentException carrying
                    // the unknown name.
                    throw IllegalArgumentException(
                        "No enum constant com.obvator.welritec.paylibnative.ui.routing.b.".plus(
                            str
                        )
                    )
                }
                // The nested Parcelable that follows the name is resolved with the class loader of
                // the routing a_2 class. The result may be null.
                var cls = parcel.readParcelable<b_2>(com.obvator.welritec.paylibnative.ui.routing.a_2::class.java.classLoader)

                return com.obvator.welritec.paylibnative.ui.routing.a_2(screenType, cls)
            }
            21 -> {
                // The value is looked up by its stored name, so renaming a constant of e_2 makes
                // older parcels fail to read.
                return e_2.valueOf(parcel!!.readString())
            }
            22 -> {
                // Positional layout. The first int is read as a flag: any non-zero value, such as
                // 2, gives true, and only 0 gives false.
                var readInt = parcel!!.readInt()
                var z = readInt != 0

                var readInt2 = parcel!!.readInt()
                var readInt3 = parcel!!.readInt()
                var readInt4 = parcel!!.readInt()
                var readLong = parcel!!.readLong()
                var readInt5 = parcel!!.readInt()
                var readString = parcel!!.readString()
                var readInt6 = parcel!!.readInt()
                // Arguments are passed in read order: the flag, three ints, the long, an int, the
                // string and the last int.
                return SmsConfirmConstraints(
                    z,
                    readInt2, readInt3, readInt4, readLong, readInt5, readString, readInt6
                )
            }
            23 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var d = 0.0
                var d2 = 0.0
                var j = 0L
                var str: String? = null
                var n0 = 0
                var sh: Short = 0
                var f = 0.0f
                var n1 = 0
                // n2 defaults to -1, while the other numbers default to 0 and the string to null.
                var n2 = -1

                while (parcel!!.dataPosition() < k) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> str = ParcelReader.readString(parcel, header)
                        '\u0002' -> j = ParcelReader.readLong(parcel, header)
                        '\u0003' -> {
                            // Field 3 occupies a full 4-byte int, and ensureSize is called with 4
                            // before reading. toShort keeps only the low 16 bits, so 65537 becomes
                            // 1.
                            ParcelReader.ensureSize(parcel, header, 4)
                            sh = parcel.readInt().toShort()
                        }
                        '\u0004' -> {
                            // Both double fields are checked with ensureSize for 8 bytes before
                            // readDouble is called.
                            ParcelReader.ensureSize(parcel, header, 8)
                            d = parcel.readDouble()
                        }
                        '\u0005' -> {
                            ParcelReader.ensureSize(parcel, header, 8)
                            d2 = parcel.readDouble()
                        }
                        '\u0006' -> f = ParcelReader.readFloat(parcel, header)
                        '\u0007' -> n0 = ParcelReader.readInt(parcel, header)
                        '\b' -> n1 = ParcelReader.readInt(parcel, header)
                        '\t' -> n2 = ParcelReader.readInt(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Argument order is not field order: string 1, int 7, short 3, doubles 4 and 5,
                // float 6, long 2, then ints 8 and 9.
                return zzdh(str, n0, sh, d, d2, f, j, n1, n2)
            }
            24 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                val defaultValue: EmptyValue = DefaultValues.DEFAULT_VALUE
                var str: String? = null
                var str2: String? = null
                var str3: String? = null

                var m = 0
                var m2 = 0
                var m3 = 0
                // The feature list starts as DefaultLists.DEFAULT_LIST and is replaced only when
                // field 8 is present.
                var featureList: List<Feature>? = DefaultLists.DEFAULT_LIST

                // The nested zzd from field 7 stays null when absent.
                var inner: zzd? = null


                while (parcel!!.dataPosition() < k) {

                    var header = parcel!!.readInt()
                    when (header.toChar()) {
                        '\u0001' -> m = ParcelReader.readInt(parcel, header)
                        '\u0002' -> m2 = ParcelReader.readInt(parcel, header)
                        '\u0003' -> str = ParcelReader.readString(parcel, header)
                        '\u0004' -> str2 = ParcelReader.readString(parcel, header)
                        '\u0005' -> m3 = ParcelReader.readInt(parcel, header)
                        '\u0006' -> str3 = ParcelReader.readString(parcel, header)
                        '\u0007' -> inner = ParcelReader.readParcelable<zzd>(parcel,header,zzd.CREATOR)
                        '\b' -> featureList = ParcelReader.readTypedList<Feature>(parcel,header,Feature.CREATOR)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Arguments are ints 1 and 2, strings 3, 4 and 6, int 5, the feature list from
                // field 8, and last the nested object from field 7.
                return com.google.android.gms.internal.location.zzd(m, m2, str, str2, str3, m3, featureList, inner)
            }
            25 -> {
                val k = ParcelReader.readHeader(parcel)
                var str: String? = null
                var str2: String? = null
                var str3: String? = null
                var bundle: Bundle? = null
                var str5: String? = null

                var flag = false
                var j = 0L
                // Both longs default to 0, the flag to false, and the strings and bundle to null.
                var j2 = 0L



                while (parcel!!.dataPosition() < k) {

                    var header = parcel!!.readInt()
                    when (header.toChar()) {
                        '\u0001' -> j2 = ParcelReader.readLong(parcel, header)
                        '\u0002' -> j = ParcelReader.readLong(parcel, header)
                        '\u0003' -> flag = ParcelReader.readBoolean(parcel, header)
                        '\u0004' -> str = ParcelReader.readString(parcel, header)
                        '\u0005' -> str2 = ParcelReader.readString(parcel, header)
                        '\u0006' -> str3 = ParcelReader.readString(parcel, header)
                        '\u0007' -> bundle = ParcelReader.readBundle(parcel, header)
                        '\b' -> str5 = ParcelReader.readString(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Arguments are passed in field-number order 1 to 8.
                return zzcl(j2, j, flag, str, str2, str3, bundle, str5)
            }
            26 -> {
                val k = ParcelReader.readHeader(parcel)
                // Both ints default to 1 and both longs to -1 when their fields are absent.
                var n = 1
                var n2 = 1
                var j = -1L
                var j2 = -1L


                while (parcel!!.dataPosition() < k) {

                    var header = parcel!!.readInt()
                    when (header.toChar()) {

                        '\u0001' -> n2 = ParcelReader.readInt(parcel, header)
                        '\u0002' -> n = ParcelReader.readInt(parcel, header)
                        '\u0003' -> j2 = ParcelReader.readLong(parcel, header)
                        '\u0004' -> j = ParcelReader.readLong(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Argument order differs from field order: field 3, field 1, field 4, then field
                // 2.
                return com.google.android.gms.location.zzac(j2, n2, j, n)

            }
            27 -> {
                val k: Int = ParcelReader.readHeader(parcel)
                var geofences: ArrayList<zzdh>? = null
                var str: String? = null
                var string: String? = ""
                while(parcel!!.dataPosition() < k){
                    val header:Int = parcel!!.readInt()
                    when (header.toChar()){
                        '\u0001' -> geofences = ParcelReader.readTypedList(parcel,header, zzdh.CREATOR)
                        '\u0002' -> em = ParcelReader.readInt(parcel,header)
                        '\u0003' -> string = ParcelReader.readString(parcel,header)
                        '\u0004' -> str = ParcelReader.readString(parcel,header)
                        else -> ParcelReader.skipUnknownField(parcel,header)
                    }
                }
                ParcelReader.assertEnd(parcel,k)
                // Arguments are the geofence list from field 1, the shared em from field 2, the
                // string from field 3 and str from field 4.
                return GeofencingRequest(geofences, em, string, str)
            }
            else -> {
                // Every type code outside 0 to 27 reaches this branch and is read as a
                // LocationAvailability record.
                val k: Int = ParcelReader.readHeader(parcel)
                // Defaults for absent fields: m is 1000, m2 and n are 1, and loc is 0.
                var m = 1000
                var loc: Long = 0
                var n = 1
                var m2 = 1
                var emArr: Array<zzac>? = null

                while (parcel!!.dataPosition() < k) {
                    var header = parcel!!.readInt()
                    when (header.toChar()) {
                        '\u0001' -> m2 = ParcelReader.readInt(parcel, header)
                        '\u0002' -> n = ParcelReader.readInt(parcel, header)
                        '\u0003' -> loc = ParcelReader.readLong(parcel, header)
                        '\u0004' -> m = ParcelReader.readInt(parcel, header)
                        '\u0005' -> emArr = ParcelReader.readTypedArray(parcel, header, zzac.CREATOR) as Array<zzac>?
                        '\u0006' -> ParcelReader.readBoolean(parcel, header)
                        else -> ParcelReader.skipUnknownField(parcel, header)
                    }
                }
                ParcelReader.assertEnd(parcel, k)
                // Argument order differs from field order: field 4, field 1, field 2, field 3,
                // then the array from field 5.
                return LocationAvailability(m, m2, n, loc, emArr)
            }
        }
    }

        /**
         * Returns a null-filled array typed to the class that createFromParcel builds for the same
         * code. Both when blocks must list the same codes with the same classes, and here too, any
         * code outside 0 to 27 maps to LocationAvailability. A negative size makes arrayOfNulls
         * throw.
         */
        public override fun newArray(size: Int): Array<out Any?> {

        return when(type){
            0 -> arrayOfNulls<com.obvator.welritec.paylibnative.ui.core.longpolling.a_2>(size)
            1 -> arrayOfNulls<ConnectionResult>(size)
            2 -> arrayOfNulls<Feature>(size)
            3 -> arrayOfNulls<Scope>(size)
            4 -> arrayOfNulls<Status>(size)
            5 -> arrayOfNulls<LocationRequestInfo>(size)
            6 -> arrayOfNulls<Vw>(size)
            7 -> arrayOfNulls<yn>(size)
            8 -> arrayOfNulls<TelemetryData>(size)
            9 -> arrayOfNulls<MethodInvocation>(size)
            10 -> arrayOfNulls<zat>(size)
            11 -> arrayOfNulls<zav>(size)
            12 -> arrayOfNulls<zax>(size)
            13 -> arrayOfNulls<RootTelemetryConfiguration>(size)
            14 -> arrayOfNulls<zzk>(size)
            15 -> arrayOfNulls<ConnectionTelemetryConfiguration>(size)
            16 -> arrayOfNulls<GetServiceRequest>(size)
            17 -> arrayOfNulls<ParcelImpl>(size)
            18 -> arrayOfNulls<ClientInfo>(size)
            19 -> arrayOfNulls<MovementEvent>(size)
            20 -> arrayOfNulls<com.obvator.welritec.paylibnative.ui.routing.a_2>(size)
            21 -> arrayOfNulls<e_2>(size)
            22 -> arrayOfNulls<SmsConfirmConstraints>(size)
            23 -> arrayOfNulls<zzdh>(size)
            24 -> arrayOfNulls<zzd>(size)
            25 -> arrayOfNulls<zzcl>(size)
            26 -> arrayOfNulls<zzac>(size)
            27 -> arrayOfNulls<GeofencingRequest>(size)
            else -> arrayOfNulls<LocationAvailability>(size)
        }
    }

    public companion object{
        /**
         * JvmStatic exposes the writer as a static method on ParcelCreator for Java callers as
         * well as Kotlin ones.
         */
        @JvmStatic
        public fun writeGetServiceRequest(getServiceRequest: GetServiceRequest, parcel: Parcel, flags: Int) {
            // The value returned by this opening call is handed to the closing j_2.q call at the
            // end. Every field write must sit between those two calls.
            val writeHeader: Int = j_2.p(20293, parcel)
            // Each plain int field is written as a j_2.r call with its field number and 4,
            // followed by the int itself. Code 16 reads fields 1 to 3 back with readInt.
            j_2.r(parcel, 1, 4)
            parcel.writeInt(getServiceRequest.a)
            j_2.r(parcel, 2, 4)
            parcel.writeInt(getServiceRequest.b)
            j_2.r(parcel, 3, 4)
            parcel.writeInt(getServiceRequest.c)
            j_2.k(parcel, 4, getServiceRequest.d)
            j_2.i(parcel, 5, getServiceRequest.e)
            // The caller's flags are passed along to the array and Parcelable writes for fields 6,
            // 8, 10 and 11.
            j_2.n(parcel, 6, getServiceRequest.f, flags)
            j_2.g(parcel, 7, getServiceRequest.g)
            j_2.j(parcel, 8, getServiceRequest.h, flags)
            // Field numbers jump from 8 to 10, so no field 9 is written; this matches the missing
            // field 9 branch in code 16.
            j_2.n(parcel, 10, getServiceRequest.i, flags)
            j_2.n(parcel, 11, getServiceRequest.j, flags)
            j_2.r(parcel, 12, 4)
            // The boolean for field 12 goes out as an int 1 or 0, and code 16 reads it back with
            // readBoolean.
            parcel.writeInt(if (getServiceRequest.k) 1 else 0)
            j_2.r(parcel, 13, 4)
            parcel.writeInt(getServiceRequest.l)
            val z = getServiceRequest.m
            j_2.r(parcel, 14, 4)
            // Field 14 is written the same way as field 12, as 1 or 0, and becomes flag2 when code
            // 16 reads it.
            parcel.writeInt(if (z) 1 else 0)
            j_2.k(parcel, 15, getServiceRequest.n)
            // Closing call that receives the value from the opening call. It comes after field 15,
            // the highest field number written.
            j_2.q(writeHeader, parcel)
        }
    }


}
