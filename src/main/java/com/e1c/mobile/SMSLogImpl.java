package com.e1c.mobile;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Keep;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import textutil.TextBuilderUtils;
import util.CommandBuilder;

/**
 * Reads SMS and MMS records from the message providers and passes each one to native code through
 * rawData.
 */
public class SMSLogImpl
{
	@Keep
	public static void doFindQuery(String where, long rawData)
	{
		// Заполним массив полей сбора данных
		String[] projection = new String[] { "address", "date", "date_sent", "body", "type", "read" };

		// Подготавливаем запрос к провайдеру sms сообщений
		ContentResolver contentResolver = App.sActivity.getContentResolver();
		// where is passed to the provider as given; rows come newest first.
		Cursor smsCursor = contentResolver.query(MessageUris.sms, projection, where, null, "date DESC");
		// Проверяем вернул ли какие-то данные нам провайдер
		if (smsCursor != null)
		{
			// Переходим к первой записи о сообщении
			if (smsCursor.moveToFirst())
			{
				// Пока не дошли до конца
				for (int i = 0; i < smsCursor.getCount(); i++)
				{
					// Получим данные записи для записи в результат
					String address = smsCursor.getString(smsCursor.getColumnIndex("address"));
					long date = smsCursor.getLong(smsCursor.getColumnIndex("date"));
					long date_sent =  smsCursor.getLong(smsCursor.getColumnIndex("date_sent"));
					String body = smsCursor.getString(smsCursor.getColumnIndex("body"));
					int type = smsCursor.getInt(smsCursor.getColumnIndex("type"));
					int read = smsCursor.getInt(smsCursor.getColumnIndex("read"));
					// На устройствах Samsung даты передаются в обратном порядке
					if (isSamsung())
					{
						int TEXT_BOX_TYPE_0 = 0;
						int TEXT_BOX_TYPE_1 = 1;
						int TEXT_BOX_TYPE_2 = 2;
						int TEXT_BOX_TYPE_3 = 3;
						int TEXT_BOX_TYPE_4 = 4;
						int TEXT_BOX_TYPE_5 = 5;
						
						// Перекинем типы полей и их значения для совместимости с другими версиями Android
						switch (type)
						{
						// Provider type codes are remapped: 2→5, 3→1, 4→2, 5→3, 6→4, and
						// everything else, including 1, becomes 0.
						case 2:
							type = TEXT_BOX_TYPE_5;
							break;
						case 3:
							type = TEXT_BOX_TYPE_1;
							break;
						case 4:
							type = TEXT_BOX_TYPE_2;
							break;
						case 5:
							type = TEXT_BOX_TYPE_3;
							break;
						case 6:
							type = TEXT_BOX_TYPE_4;
							break;
						default:
							type = TEXT_BOX_TYPE_0;
							break;
						}

						// Отдаем сформированные данные нативному коду
						addRecordToResult(rawData, address, date_sent, date, body, type, read);
						
					}
					else
					{
						int TEXT_BOX_TYPE_0 = 0;
						int TEXT_BOX_TYPE_1 = 1;
						int TEXT_BOX_TYPE_2 = 2;
						int TEXT_BOX_TYPE_3 = 3;
						int TEXT_BOX_TYPE_4 = 4;
						int TEXT_BOX_TYPE_5 = 5;
						
						// Перекинем типы полей и их значения для совместимости с другими версиями Android
						switch (type)
						{
						case 2:
							type = TEXT_BOX_TYPE_5;
							break;
						case 3:
							type = TEXT_BOX_TYPE_1;
							break;
						case 4:
							type = TEXT_BOX_TYPE_2;
							break;
						case 5:
							type = TEXT_BOX_TYPE_3;
							break;
						case 6:
							type = TEXT_BOX_TYPE_4;
							break;
						default:
							type = TEXT_BOX_TYPE_0;
							break;
						}
						
						// Отдаем сформированные данные нативному коду
						addRecordToResult(rawData, address, date, date_sent, body, type, read);
					}
					// Переходим к следующей записи
					smsCursor.moveToNext();
				}
			}
			// Закрываем курсор как временный объект
			smsCursor.close();
		}
	}
	
	@Keep
	public static boolean isSamsung()
	{
		String manufacturer = Build.MANUFACTURER;
		// Only "samsung" and "Samsung" match; other spellings such as "SAMSUNG" do not.
		return manufacturer.contains("samsung") || manufacturer.contains("Samsung");
	}

	@Keep
	public static void findAllMMS(long rawData)
	{
		// Заполним массив полей сбора данных для MMS
		String[] projection = new String[] { "_id", "date", "date_sent", "msg_box", "read" };
		String sortOrder = "date DESC";
		String where = null;
		// Подготовим запрос к провайдеру mmssms
		ContentResolver contentResolver = App.sActivity.getContentResolver();
		
		Cursor mmsCursor = contentResolver.query(MessageUris.mms, projection, where, null, sortOrder);
		// Проверяем вернул ли какие-то данные нам провайдер
		if (mmsCursor != null)
		{
			// Переходим к первой записи о сообщении
			if (mmsCursor.moveToFirst())
			{
				// Ищем пока не дошли до конца
				for (int i = 0; i < mmsCursor.getCount(); i++)
				{
					int TEXT_BOX_TYPE_0 = 0;
					int TEXT_BOX_TYPE_1 = 1;
					int TEXT_BOX_TYPE_2 = 2;
					int TEXT_BOX_TYPE_3 = 3;
					int TEXT_BOX_TYPE_4 = 4;
					int TEXT_BOX_TYPE_5 = 5;
					
					// Получим данные записи для записи в результат
					final String mmsId = mmsCursor.getString(mmsCursor.getColumnIndex("_id"));
					// Подготовим запрос для получение адреса получателя
					String where_member = CommandBuilder.g("msg_id=", mmsId);
					final Uri addressUri = Uri.parse("content://mms/" + mmsId + "/addr");
					Cursor addrCursor = contentResolver.query(addressUri, null, where_member, null, null);
					// Адреса тут в виде списка
					String[] address = null;
					if (addrCursor != null) 
					{
						// Array entries stay null if moveToFirst fails on a non-empty cursor.
						address = new String[addrCursor.getCount()];
						if (addrCursor.moveToFirst())
						{
							for(int m = 0; m < addrCursor.getCount(); m++)
							{
								String phone = addrCursor.getString(addrCursor.getColumnIndex("address"));
								address[m] = phone;
								addrCursor.moveToNext();
							}
						}
						
						addrCursor.close();
					}
					
					// Получим данные записи для записи в результат				
					long date = mmsCursor.getLong(mmsCursor.getColumnIndex("date"));
					long date_sent = mmsCursor.getLong(mmsCursor.getColumnIndex("date_sent"));
					
					// Подготовим запрос для получение тела сообщения сообщения
					String where_body = CommandBuilder.g("mid=", mmsId);
					String body = "";
					final Uri partUri = Uri.parse("content://mms/part");
					Cursor partCursor = contentResolver.query(partUri, null, where_body, null, null);
					// Получим массив объектов тела сообщения
					if (partCursor != null)
					{
						if (partCursor.moveToFirst())
						{
							for(int m = 0; m < partCursor.getCount(); m++)
							{
								// Тело в части записи
								String partID = partCursor.getString(partCursor.getColumnIndex("_id"));
								// Тип тела
								String type = partCursor.getString(partCursor.getColumnIndex("ct"));
								// Only text/plain parts go into the body, joined in provider
								// order; a part's lines are joined without line separators.
								if ("text/plain".equals(type))
								{
									String data = partCursor.getString(partCursor.getColumnIndex("_data"));
									// A part with _data is read as a stream; otherwise its inline
									// text column is used, and a null there appends "null".
									if (data != null) 
									{
										// Текст части хранится отдельно, читаем его из провайдера
										Uri partURI = Uri.parse("content://mms/part/" + partID);
										StringBuilder builder = TextBuilderUtils.b(body);
										InputStream is = null;
										StringBuilder sb = new StringBuilder();
										try
										{
											is = App.sActivity.getContentResolver().openInputStream(partURI);
											if (is != null)
											{
												InputStreamReader isr = new InputStreamReader(is,"UTF-8");
												BufferedReader reader = new BufferedReader(isr);
												String temp = reader.readLine();
												while (temp != null)
												{
													sb.append(temp);
													temp = reader.readLine();
												}
											}
										}
										catch (IOException e) { }
										finally 
										{
											if (is != null) 
											{
												try
												{
													is.close();
												}
												catch (IOException e) { }
											}
										}
										body = builder.append(sb.toString()).toString();
									}
									else 
									{
										StringBuilder builder = TextBuilderUtils.b(body);
										String text = partCursor.getString(partCursor.getColumnIndex("text"));
										body = builder.append(text).toString();
									}
								}
								
								partCursor.moveToNext();
							}
						}
						partCursor.close();
					}

					// Получим тип записи из данных
					int type = mmsCursor.getInt(mmsCursor.getColumnIndex("msg_box"));
					// Перекинем типы полей и их значения для совместимости с другими версиями Android
					switch (type)
					{
					case 2:
						type = TEXT_BOX_TYPE_5;
						break;
					case 3:
						type = TEXT_BOX_TYPE_1;
						break;
					case 4:
						type = TEXT_BOX_TYPE_2;
						break;
					case 5:
						type = TEXT_BOX_TYPE_3;
						break;
					case 6:
						type = TEXT_BOX_TYPE_4;
						break;
					default:
						type = TEXT_BOX_TYPE_0;
						break;
					}
					// Отдаем сформированные данные нативному коду
					int read = mmsCursor.getInt(mmsCursor.getColumnIndex("read"));
					addMMSRecord(rawData, mmsId, address, date, date_sent, body, type, read);
					mmsCursor.moveToNext();
				}
			}
			// Закрываем курсор как временный объект
			mmsCursor.close();
		}
	}	
	
	/**
	 * Reverse of the record mapping: 1→3, 2→4, 3→5, 4→6, 5→2; anything else gives "1".
	 */
	@Keep
	private static String getAndroidSMSType(int type)
	{
		// Перекинем типы полей и их значения для совместимости с другими версиями Android
		String SMS_TYPE = "1";
		switch (type)
		{
		case 1:
			SMS_TYPE = "3";
			break;
		case 2:
			SMS_TYPE = "4";
			break;
		case 3:
			SMS_TYPE = "5";
			break;
		case 4:
			SMS_TYPE = "6";
			break;
		case 5:
			SMS_TYPE = "2";
		};
		return SMS_TYPE;
	}
	
	@Keep
	private static void loadAttachments(String mms_id, long rawData)
	{	
		// Подготовим запрос для получение тела сообщения сообщения
		ContentResolver contentResolver = App.sActivity.getContentResolver();	
		String where_body = CommandBuilder.g("mid=", mms_id);
		final Uri partUri = Uri.parse("content://mms/part");
		Cursor partCursor = contentResolver.query(partUri, null, where_body, null, null);
		// Получим массив объектов тела сообщения
		if (partCursor != null)
		{
			if (partCursor.moveToFirst())
			{
				for(int m = 0; m < partCursor.getCount(); m++)
				{
					// Тело в части записи
					String partID = partCursor.getString(partCursor.getColumnIndex("_id"));
					// тип
					String type = partCursor.getString(partCursor.getColumnIndex("ct"));
					// A part with a null content type throws here.
					if (!type.equals("text/plain"))
					{
						// Это вложение
						String data = partCursor.getString(partCursor.getColumnIndex("_data"));
						if (data != null) 
						{
			 				byte[] attachData = null;
							InputStream in = null;
							try
							{
								Uri partURI = Uri.parse("content://mms/part/" + partID);
								in = App.sActivity.getContentResolver().openInputStream(partURI);
								if (in != null)
								{
									ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
									final byte[] buffer = new byte[1024];
									int len = 0;
								    while((len = in.read(buffer, 0 ,1024)) != -1)
								    	byteBuffer.write(buffer, 0, len);
								    byteBuffer.flush();
								    attachData = byteBuffer.toByteArray();
								}
							}
							catch (IOException e) { }
							finally 
							{
								if (in != null) 
								{
									try
									{
										in.close();
									}
									catch (IOException e) { }
								}
							}
							
							// attachData stays null if the stream cannot be opened or fails;
							// native code still receives the record.
							addMMSAttachment(rawData, type, attachData);
						}
					}
					partCursor.moveToNext();
				}
			}
			partCursor.close();
		}
	}
	
	private static native void addRecordToResult(long rawData, String address, long date, long dateSend, String body, int _type, int isRead);
	private static native void addMMSRecord(long rawData, String mmsID, String[] address, long date, long date_sent, String body, int _type, int isRead);
	private static native void addMMSAttachment(long rawData, String mime, byte[] attach);
}
