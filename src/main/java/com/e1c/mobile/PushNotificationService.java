/*
 * Schedules, shows and cancels local notifications and records received ones, with part of the
 * logic in native code. A local notification whose trigger time lies ahead is sent as an
 * AlarmManager broadcast to LocalNotificationReceiver; one that is already due goes to native code
 * when the activity is started, or is posted at once otherwise. A counter under "lastid" in the
 * "notifications" preferences gives each scheduled PendingIntent its own request code, and
 * cancelLocalNotifications walks that counter to cancel them all. Active notifications are
 * cancelled by matching a key in their JSON "data" extra.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Keep;

import com.e1c.mobile.common.NotificationUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationService extends NotificationUtils {
	
	public static native boolean NativeCheckNotification( String data, String base );
	
	public static native void NativeStoreNotification( String base, String ns, String time,
    	String data, boolean local );
	
	public static native void NativeFake();
	
	/**
	 * Returns null on success or when context, message or base is missing, and the exception's
	 * localized message if anything throws. frequency is the trigger time in ms since the epoch,
	 * and sefrequency is the repeat interval in seconds.
	 */
	@Keep
	@SuppressLint("ApplySharedPref")
    public static String addLocalNotification( Context context, String message, String time,
    	String data, String base, long frequency, long sefrequency, String sound, int snumber ) {
    	try {
            if( context == null || message == null || message.isEmpty() ||
                base == null || base.isEmpty() ) {
                return null;
            }
            
            int nid = newNotificationId();
            
            long millis_from_epoch = Calendar.getInstance().getTimeInMillis();
            
            SharedPreferences settings = context.getSharedPreferences(
            	"notifications", 0 );
            // The counter is bumped and committed before anything is scheduled; a stored 4 becomes
            // 5, and request code 5 is used.
            int lastPendingId = settings.getInt(
            	"lastid", 0 );
            
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("lastid", lastPendingId+1 );
            editor.commit();
            
            // Only a time strictly later than now uses the alarm; a time at or before now is
            // handled immediately.
            if( frequency > millis_from_epoch ) {
        		Intent intent = new Intent( context, LocalNotificationReceiver.class );
            
        		intent.putExtra("text", message );
        		intent.putExtra( "base", base );
            
        		if( data != null && !data.isEmpty() ) {
        			intent.putExtra( "data", data );
        		}

        		if( time != null && !time.isEmpty() ) {
        			intent.putExtra( "title", time );
        		}
            
        		intent.putExtra( "sound", sound );
        		intent.putExtra( "badge", snumber );
            
        		intent.setPackage(context.getPackageName());

        		int flags = 0;
        		// Below API 23 no flags are passed.
        		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
        			flags |= PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        		}
        		// Distinct request codes keep each scheduled alarm from replacing an earlier one.
        		PendingIntent pIntent = PendingIntent.getBroadcast(
        			context, lastPendingId+1, intent, flags );
            
        		AlarmManager alarmManager = (AlarmManager)context.getSystemService( 
        			 Context.ALARM_SERVICE);
            
        		// A positive sefrequency repeats the alarm every sefrequency seconds after the
        		// first trigger; zero or less fires once.
        		if( sefrequency > 0) {
        			alarmManager.setRepeating(
        				AlarmManager.RTC_WAKEUP, 
            			frequency, 
            			sefrequency*1000, 
            			pIntent );
        		} else {
        			alarmManager.set( AlarmManager.RTC_WAKEUP, frequency, pIntent );
        		}
            } else {
            	// With the activity started, the notification goes to native processing instead of
            	// the status bar.
            	if( App.sActivity.started ) {
            		NativeProcessNotification( base, message, time, data, true, false );
            	} else {
            		Intent intent = new Intent( context, App.class );
            		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                
            		intent.putExtra( "local", true );
            		intent.putExtra( "text", message );
            		intent.putExtra( "base", base );
            		
            		if( data != null && !data.isEmpty() ) {
            			intent.putExtra( "data", data );
            		}
            		
            		if( time != null && !time.isEmpty() ) {
            			intent.putExtra( "title", time );
            		}
            		
            		intent.putExtra( "sound", sound );
            		intent.putExtra( "badge", snumber );
                
            		int flags = 0;
            		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            			flags |= PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            		}
            		
            		// Tapping the posted notification brings App forward with the same extras plus
            		// local set to true.
            		PendingIntent activity = PendingIntent.getActivity(
            				context, lastPendingId+1, intent, flags );
            		
            		postNotification( context, message, time, sound,
            				snumber, base, activity, nid, 1,
                    data, true );
            	}
            }
    	} catch( Exception e ) {
    		return e.getLocalizedMessage();
    	}
    	
    	return null;
    }
	
	@Keep
	@SuppressLint("ApplySharedPref")
	public static void cancelLocalNotifications( Context context ) {
        if( context == null ) {
            return;
        }
        
        SharedPreferences settings = context.getSharedPreferences(
        		"notifications", 0 );
        int lastPendingId = settings.getInt(
        	"lastid", 0 );
        SharedPreferences.Editor editor = settings.edit();
        // Removing the key resets the counter, so the next scheduled notification gets request
        // code 1.
        editor.remove( "lastid" );
        editor.commit();
        
        AlarmManager alarmManager = (AlarmManager)context.getSystemService( 
    		Context.ALARM_SERVICE);
        
        Intent intent = new Intent( context, LocalNotificationReceiver.class );
        intent.setPackage(context.getPackageName());

        // Codes 0 through lastid are rebuilt with the same receiver and package; extras play no
        // part in PendingIntent matching, so each matches a scheduled one. For example, a lastid
        // of 3 cancels codes 0 to 3.
        for( int i = 0; i <= lastPendingId; ++i ) {
            int flags = 0;
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                flags |= PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pIntent = PendingIntent.getBroadcast(
              context, i, intent, flags );
            alarmManager.cancel( pIntent );
            pIntent.cancel();
        }
    }

    @Keep
    @SuppressLint("ApplySharedPref")
    public static void cancelNotifications( Context context,
    	String key, String value ) {
        if ( context == null ) {
            return;
        }

        // getActiveNotifications needs API 23, so older systems cancel nothing.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            return;
        }

        NotificationManager nmgr = (NotificationManager) context.getSystemService(
        	Context.NOTIFICATION_SERVICE);

        StatusBarNotification[] sbns = nmgr.getActiveNotifications();

        for ( StatusBarNotification sbn : sbns ) {
            Notification n = sbn.getNotification();
            Bundle b = n.extras;
            
            String data = b.getString("data");
            if ( data != null ) {
                try {
                    // Notifications whose data extra isn't valid JSON are skipped.
                    JSONObject jsonData = new JSONObject( data );
                    if ( jsonData.has( key ) && jsonData.getString(key).equals(value) ) {
                        nmgr.cancel( sbn.getId() );
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Keep
    @SuppressLint("ApplySharedPref")
    public static void cancelNotificationsWithCheck( Context context,
    	String key ) {
        if ( context == null ) {
            return;
        }

        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            return;
        }

        NotificationManager nmgr = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE );

        StatusBarNotification[] sbns = nmgr.getActiveNotifications();

        for ( StatusBarNotification sbn : sbns ) {
            Notification n = sbn.getNotification();
            Bundle b = n.extras;

            String data = b.getString("data");
            String base = b.getString("base", "");
            if ( data != null ) {
                try {
                    JSONObject jsonData = new JSONObject( data );
                    // Here native code decides the match from the key's value and the
                    // notification's base extra, which is empty when absent.
                    if ( jsonData.has( key ) && NativeCheckNotification(jsonData.getString(key), base) ) {
                        nmgr.cancel( sbn.getId() );
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    public static void storeReceivedNotification( Intent intent ) {
    	if( intent == null ) {
    		return;
    	}
    	
    	Bundle e_extras = intent.getExtras();
        if ( e_extras == null || e_extras.isEmpty() ) {
    		return;
    	}
        
        String message = e_extras.getString( "text" );
        if( message == null || message.isEmpty() ) {
        	return;
        }
        
    	 String time = e_extras.getString( "title", "" );
    	 String base = e_extras.getString( "base", "" );
         String data = e_extras.getString( "data", "" );
         
         // The local flag must be present; without it nothing is stored.
         if( e_extras.get( "local" ) == null ) {
        	 return;
         }
         
         boolean local = e_extras.getBoolean( "local" );
         
         NativeStoreNotification( base, message, time, data, local );
    }
    
    @Keep
    @SuppressLint("ApplySharedPref")
    public static void setECSSetting( int type, boolean value ) {
    	SharedPreferences sharedPref = App.sActivity.getApplicationContext().getSharedPreferences(
			"notifications", Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = sharedPref.edit();
    	
    	// Types 0 to 3 each pick one of four flags; any other type commits no change.
    	switch( type ) {
    		case 0: {
    			editor.putBoolean("ecsntfsound",value);
    		}; break;
    		
    		case 1: {
    			editor.putBoolean("ecsntfvibro",value);
    		}; break;
    		
    		case 2: {
    			editor.putBoolean("ecsvideosound",value);
    		}; break;
    		
    		case 3: {
    			editor.putBoolean("ecsvideovibro",value);
    		}; break;
    	} 
    	
    	editor.commit();
    }
}
