/*
 * Sets up Google Play on the Robolectric device for tests. install() puts Play services and the
 * Play Store into the shadow package manager as enabled system packages at VERSION, both signed
 * with one certificate read by reflection from the Play services client library. It then registers
 * three bindable services (location, in-app review, billing) with the shadow application, so
 * binding to them hands back their binders. Last, it clears the static singletons of
 * GoogleApiManager and GmsClientSupervisor, so the instances made before this install are dropped.
 * locationService and billingService are shared static state that each install overwrites.
 */
package com.e1c.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.android.vending.review.InAppReviewServiceStandIn;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.location.internal.GoogleLocationManagerServiceStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The Android host's part of Google Play: Play services and the Play Store installed as a device
 * has them, as system packages signed with the certificate that the served clients check (read from
 * play-services-basement's own list) at a version they accept.
 */
public final class PlayHost
{
	public static final String PLAY_SERVICES = "com.google.android.gms";
	public static final String PLAY_STORE = "com.android.vending";
	/** A Play services release of late 2024: newer than any served client requires (maps: 13400000). */
	public static final int VERSION = 244933000;

	/** Play services' location service, as the last install registered it. */
	public static GoogleLocationManagerServiceStandIn locationService;
	/** The Play Store's billing service, as the last install registered it: a test adds its products. */
	public static InAppBillingServiceStandIn billingService;

	private PlayHost()
	{
	}

	/** Installs Play services and the Play Store (again, where a test has changed them). */
	public static void install()
	{
		// The test's Application: the package manager and every bind registration below belong to
		// it.
		Context context = RuntimeEnvironment.getApplication();
		// Read once and used for both packages, so Play services and the Play Store carry the same
		// single signature.
		Signature google = googleCertificate();
		for (String name : new String[] {PLAY_SERVICES, PLAY_STORE})
		{
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.versionCode = VERSION;
			info.signatures = new Signature[] {google};
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			// The system and installed flags, together with enabled, make the packages look
			// preinstalled rather than user-installed.
			info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
			info.applicationInfo.enabled = true;
			// Each package gets its own ApplicationInfo, made fresh on every call, so nothing from
			// an earlier install is shared.
			shadowOf(context.getPackageManager()).installPackage(info);
		}
		registerLocationService(context);
		registerReviewService(context);
		registerBillingService(context);
		// Runs after the services are registered, so the cleared client singletons are made again
		// only against this install's bindings.
		newAppProcess();
	}

	/** Play services' location service, for binding with its start action. */
	private static void registerLocationService(Context context)
	{
		// The registration below is keyed by this intent, which carries the start action and Play
		// services' package.
		Intent bind = new Intent(GoogleLocationManagerServiceStandIn.ACTION).setPackage(PLAY_SERVICES);
		ComponentName component = new ComponentName(PLAY_SERVICES, GoogleLocationManagerServiceStandIn.class.getName());
		// setupService creates the service and runs its onCreate, so onBind is called on a created
		// service. The instance stays in locationService for tests to inspect.
		locationService = Robolectric.setupService(GoogleLocationManagerServiceStandIn.class);
		shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(bind, component, locationService.onBind(bind));
	}

	/** The Play Store's in-app review service, for binding. */
	private static void registerReviewService(Context context)
	{
		Intent review = new Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE").setPackage(PLAY_STORE);
		shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(review,
				new ComponentName(PLAY_STORE, InAppReviewServiceStandIn.class.getName()), new InAppReviewServiceStandIn(context));
	}

	/** The Play Store's billing service, found by its bind action and bound by its component. */
	private static void registerBillingService(Context context)
	{
		// Made before the intents so the static field points at the very instance bound below; a
		// test adds its products to this same object.
		billingService = new InAppBillingServiceStandIn(context);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PLAY_STORE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = PLAY_STORE;
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		// Lets a query for services by the bind action resolve to the Play Store package and the
		// billing service's class name.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(bind, info);
		ComponentName component = new ComponentName(PLAY_STORE, info.serviceInfo.name);
		// The binding is registered for a copy of the bind intent with the resolved component set,
		// so it matches an explicit intent with action, package and component. The bare action
		// intent is used only for resolving.
		shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(bind).setComponent(component), component, billingService);
	}

	/**
	 * The app's process starts anew at each launch: the served clients' process-wide manager and
	 * binding supervisor (their own static instances) are made again, bound to Play services as it is
	 * installed now.
	 */
	private static void newAppProcess()
	{
		try
		{
			// An owner's static fields of its own type, or a subtype, hold its process-wide
			// instances; other static fields, such as constants, are left alone.
			for (Class<?> owner : new Class<?>[] {GoogleApiManager.class, GmsClientSupervisor.class})
				for (Field field : owner.getDeclaredFields())
					if (Modifier.isStatic(field.getModifiers()) && owner.isAssignableFrom(field.getType()))
					{
						field.setAccessible(true);
						// The field is static, so the target is null; writing null drops the
						// instance made before this install.
						field.set(null, null);
					}
		}
		catch (IllegalAccessException e)
		{
			// A field that can't be written ends setup with an unchecked exception, even if
			// earlier fields were already cleared.
			throw new IllegalStateException(e);
		}
	}

	/** Takes Play services and the Play Store off the device. */
	public static void uninstall()
	{
		// Only the packages are deleted. The service bindings and the static locationService and
		// billingService stay as the last install left them.
		for (String name : new String[] {PLAY_SERVICES, PLAY_STORE})
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(name);
	}

	// The first certificate of the basement's list of Google's package certificates
	private static Signature googleCertificate()
	{
		try
		{
			// The static field zza of zzm is read as an array and its element 0 is used. zzf,
			// invoked reflectively on that element, gives the byte array that becomes the
			// Signature.
			Field list = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
			list.setAccessible(true);
			Object first = ((Object[]) list.get(null))[0];
			Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
			bytes.setAccessible(true);
			return new Signature((byte[]) bytes.invoke(first));
		}
		catch (ReflectiveOperationException e)
		{
			// A missing class, field or method ends setup with IllegalStateException carrying the
			// reflective cause.
			throw new IllegalStateException(e);
		}
	}
}
