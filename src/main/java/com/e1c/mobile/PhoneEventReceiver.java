/*
 * Broadcast receiver whose kind picks its job. Kind 0 joins incoming SMS parts into one message
 * and dispatches it. Any other kind tracks calls from outgoing-call and phone-state broadcasts in
 * the shared TelephonyToolsImpl.activeCalls list, which BackgroundTask's polling also reads.
 * Ringing adds an incoming call, off-hook schedules a state change for an incoming call, and idle
 * ends the call with the matching number. Every time used is the wall clock at the moment the
 * broadcast arrives.
 */
package com.e1c.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.Iterator;

public final class PhoneEventReceiver extends BroadcastReceiver
{
	public final TelephonyToolsImpl tools;
	public final int kind;

	public PhoneEventReceiver(TelephonyToolsImpl tools, int kind)
	{
		super();
		this.kind = kind;
		this.tools = tools;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		switch (kind)
		{
			case 0:
				if (TelephonyToolsImpl.supportTelephony())
                {
                    final BaseBundle extras = intent.getExtras();
                    if (extras != null)
                    {
                        // Each element of the pdus extra is one message part as a byte array. The
                        // bodies are joined in order, and the sender is taken from the first part.
                        final Object[] pdus = (Object[])extras.get("pdus");
                        if (pdus != null && pdus.length != 0)
                        {
                            final SmsMessage[] messages = new SmsMessage[pdus.length];
                            final StringBuilder body_builder = new StringBuilder();
                            for (int i = 0; i < pdus.length; i++)
                            {
                                messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                                body_builder.append(messages[i].getMessageBody());
                            }
                            final String from = messages[0].getOriginatingAddress();
                            String body = body_builder.toString();
                            final TelephonyToolsImpl tel = tools;
                            final long message_time = new Date().getTime();
                            // Dispatched only when the tools hold a non-zero handle, with the
                            // receive time rather than the message's own timestamp.
                            if (tel.nativeHandle != 0) TelephonyToolsImpl.dispatchSmsReceive(tel.nativeHandle, from, body, message_time);
                        }
                    }
                }
                break;

			default:
				final long receive_time = new Date().getTime();
				final String call_action = intent.getAction();
				final BaseBundle extras = intent.getExtras();
				if (call_action != null && extras != null)
				{
                    final TelephonyToolsImpl tel = tools;
                    // Outgoing calls skip the telephony support check and are tracked and reported
                    // as type 2, direction 0.
                    if (call_action.equals(Intent.ACTION_NEW_OUTGOING_CALL))
                    {
                        final String number = extras.getString(Intent.EXTRA_PHONE_NUMBER);
                        final PhoneCall call = new PhoneCall(tel, tel.nativeHandle, number, receive_time, 2, 0);
                        TelephonyToolsImpl.activeCalls.add(call);
                        call.report();
                    }
					else if (TelephonyToolsImpl.supportTelephony())
					{
						if (call_action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
						{
							final String state = extras.getString(TelephonyManager.EXTRA_STATE);
							final String number = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
							if (state != null)
							{
								if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
								{
									// A ringing broadcast without a number is ignored. A number
									// already in the list ends the whole receive, so each number
									// is added at most once, as type 0, direction 1.
									if (number != null && !number.isEmpty())
									{
										Iterator<PhoneCall> active_iter = TelephonyToolsImpl.activeCalls.iterator();
										while (active_iter.hasNext())
										{
											// Number is already tracked
											if (active_iter.next().number.equals(number)) return;
										}
										PhoneCall call = new PhoneCall(tel, tel.nativeHandle, number, receive_time, 0, 1);
										TelephonyToolsImpl.activeCalls.add(call);
										call.report();
									}
								}
								else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
								{
									// With a number, the first type-0 call with that number gets
									// the scheduled state change. Without one, the first type-0
									// call of any number does.
									if (number != null && !number.isEmpty())
									{
										Iterator<PhoneCall> active_iter = TelephonyToolsImpl.activeCalls.iterator();
										while (active_iter.hasNext())
										{
											PhoneCall call = active_iter.next();
											if (call.number.equals(number) && call.callType == 0)
											{
												TelephonyToolsImpl.scheduleCallState(call, receive_time);
												break;
											}
										}
									}
									else
									{
										Iterator<PhoneCall> active_iter = TelephonyToolsImpl.activeCalls.iterator();
										while (active_iter.hasNext())
										{
											PhoneCall call = active_iter.next();
											if (call.callType == 0)
											{
												TelephonyToolsImpl.scheduleCallState(call, receive_time);
												break;
											}
										}
									}
								}
								else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
								{
									// An idle broadcast without a number changes nothing.
									// Otherwise the first tracked call with that number is stamped
									// with the receive time and ended.
									if (number != null && !number.isEmpty())
									{
										Iterator<PhoneCall> active_iter = TelephonyToolsImpl.activeCalls.iterator();
										while (active_iter.hasNext())
										{
											PhoneCall call = active_iter.next();
											if (call.number.equals(number))
											{
												call.endTime = receive_time;
												TelephonyToolsImpl.endCall(call);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				break;
		}
	}
}
