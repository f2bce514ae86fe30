/*
 * Reads contacts, SMS messages and the call log from Android content providers into model lists,
 * writes those lists as JSON array files, and parses such files back so they can be inserted into
 * the providers again. Each data kind has four steps. A read method queries a provider, and a
 * write…Json method stores the list in a new file named by StorageHelper.resolveFile and returns
 * its absolute path, or "" when it writes nothing. A load method parses such a file into a list,
 * and a restore method inserts each entry. The keys each writer emits are the ones its loader
 * reads, so the two must change together. All methods are static and no state is kept between
 * calls.
 */
package braromex.gpaddyshare.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupHelper {

	/**
	 * Returns a FileSelection for each contact that has a phone number, filled with its id,
	 * display name, and all phone numbers and email addresses from the Phone and Email data
	 * tables. The list is sorted by lower-cased name. A null activity gives an empty list.
	 */
	public static List<braromex.gpaddyshare.model.FileSelection> readContacts(Activity activity) {
		if (activity == null) {
			return new ArrayList<braromex.gpaddyshare.model.FileSelection>();
		}
		List<braromex.gpaddyshare.model.FileSelection> contacts = new ArrayList<braromex.gpaddyshare.model.FileSelection>();
		ContentResolver cr = activity.getContentResolver();
         Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                 null, null, null, null);

         if (cur.getCount() > 0) {
         	while (cur.moveToNext()) {
         		braromex.gpaddyshare.model.FileSelection contact = new braromex.gpaddyshare.model.FileSelection();
             String id = cur.getString(
                     cur.getColumnIndex(ContactsContract.Contacts._ID));
             String name = cur.getString(cur.getColumnIndex(
                     ContactsContract.Contacts.DISPLAY_NAME));

             // HAS_PHONE_NUMBER comes back as text and is parsed; a value of 0 skips the contact
             // entirely.
             if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                     ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {


                 if (name != "") {
                 	contact.setName(name) ;
                 	contact.setId(id);
                 	 // This query and the email query below select only the rows whose CONTACT_ID
                 	 // equals this contact's id. A contact with two numbers therefore gets both in
                 	 // its phone list.
                 	 Cursor pCur = cr.query(
                             ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                             null,
                             ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                             new String[]{id}, null);
                     while (pCur.moveToNext()) {
                         String phone = pCur.getString(pCur.getColumnIndex(
                                 ContactsContract.CommonDataKinds.Phone.NUMBER));
                         
                         contact.addPhone(phone) ;

                     }

                     pCur.close();

                    
                     Cursor emailCur = cr.query(
                             ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                             null,
                             ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                             new String[]{id}, null);
                     while (emailCur.moveToNext()) {
                         // This would allow you get several email addresses
                     	String email = emailCur.getString(emailCur.getColumnIndex(
                               ContactsContract.CommonDataKinds. Email.DATA));
                     	
                     	emailCur.getString(emailCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Email.TYPE));
                     	
                     	contact.addEmail(email);

                        
                     }
                     emailCur.close();
                 
                     contacts.add(contact) ;

                 }

             }
           }
         	cur.close();
         }
         // Both names are lower-cased before comparing, so "bob" and "Alice" compare as "bob" and
         // "alice", and Alice sorts first.
         Collections.sort(contacts, new Comparator<braromex.gpaddyshare.model.FileSelection>() {
  			
  			@Override
  			public int compare(braromex.gpaddyshare.model.FileSelection lhs,
  					braromex.gpaddyshare.model.FileSelection rhs) {
  				return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
  			}

  			

  		});
         return contacts ;
	}


	/**
	 * Looks the number up through the PhoneLookup filter URI and returns the display name of the
	 * first matching row. The finally block closes the cursor on every path, including the early
	 * return.
	 */
	public static String lookupContactName(Context context, String phoneNumber) {
	    Cursor cursor = null;
	    try {
	       // Uri.encode escapes characters such as spaces and '+', so the whole number forms a
	       // single path segment of the filter URI.
	       Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
	       cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

	       if (cursor != null && cursor.moveToFirst()) {
	       String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	        if (contactName != null) {
	         return contactName;
	        }
	      }
	    } finally {
	      if(cursor!=null && !cursor.isClosed()) {
	       cursor.close();
	      }
	    }

	    // Used when there is no match, no cursor or a null name: the number passed in is returned
	    // as the display text.
	    return phoneNumber;
	   }
	
	
	/**
	 * Reads the file into one string and returns a TransferRecord for each array element, in file
	 * order. Lines are joined without their line breaks, which loses nothing because writeSmsJson
	 * writes everything on one line. A missing file gives an empty list. A missing key throws
	 * JSONException, and a read error throws IOException.
	 */
	public static List<braromex.gpaddyshare.model.TransferRecord> loadSms(String filepath) throws  IOException, JSONException {
		List<braromex.gpaddyshare.model.TransferRecord> smses = new ArrayList<braromex.gpaddyshare.model.TransferRecord>() ;
		File file = new File(filepath) ;
		if (file.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(filepath));
			StringBuffer sb = new StringBuffer() ;
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line) ;
			}
			br.close();
			// The joined text must be a single JSON array; an empty file or a lone object throws
			// JSONException here.
			JSONArray list = new JSONArray(sb.toString()) ;
			for (int i = 0; i < list.length(); i ++) {
				// Each element must be a JSON object; any other element makes this cast throw
				// ClassCastException.
				JSONObject json = (JSONObject) list.get(i) ;
				int type = json.getInt("type") ;
				int error_code = json.getInt("error") ;
				String address = json.getString("msgaddress")  ;
				String body  = json.getString("msgbody") ;
				long date = json.getLong("msgdate") ;
				int read = json.getInt("read") ;
				if (address == null) {
					address = "" ;
				}
				if (body == null) {
					body = "" ;
				}
				braromex.gpaddyshare.model.TransferRecord record = new braromex.gpaddyshare.model.TransferRecord() ;
				
			
				// Field mapping mirrors writeSmsJson.
				record.setType(type);
				record.setErrorCode(error_code);
				record.setAddress(address);
				record.setBody(body);
				record.setTimestamp(date);
				record.setRead(read);
				

				smses.add(record)  ;

			}
		} else {
			smses = new ArrayList<braromex.gpaddyshare.model.TransferRecord>() ;
		}
		return smses ;
	}
	
	
	
	public static List<braromex.gpaddyshare.model.TransferRecord> readSms(Context context) {
		if (context == null) {
			return new ArrayList<braromex.gpaddyshare.model.TransferRecord>() ;
		}
		List<braromex.gpaddyshare.model.TransferRecord> smses = new ArrayList<braromex.gpaddyshare.model.TransferRecord>() ;
		 Uri myMessage= Uri.parse( "content://sms/" ) ;
		 ContentResolver cr = context.getContentResolver();
		 Cursor c =cr.query(myMessage, null, null, null, "date desc");
         // Read the sms data and store it in the list
         if(c != null)
             while (c.moveToNext()) {
                 String address =  c.getString(c.getColumnIndex(Telephony.TextBasedSmsColumns.ADDRESS));
              
                 long id = c.getLong(c.getColumnIndex(Telephony.Sms._ID));
                 String body  = c.getString(c.getColumnIndex(Telephony.TextBasedSmsColumns.BODY)) ;
                 long date = c.getLong(c.getColumnIndex(Telephony.TextBasedSmsColumns.DATE)) ;
                 int type = c.getInt(c.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE)) ;
                 // sim_id exists only on some devices. Any exception while reading it leaves
                 // sub_id at 0 instead of dropping the message.
                 int sub_id= 0 ;

					try {
						sub_id = c.getInt(c.getColumnIndex("sim_id"));
					} catch (Exception ex) {
						
					}
                 int error_code = c.getInt(c.getColumnIndex(Telephony.TextBasedSmsColumns.ERROR_CODE)) ;
					// The constructor arguments are positional: id, a fixed 0, address, body,
					// date, type, SIM id, error code.
					braromex.gpaddyshare.model.TransferRecord message = new braromex.gpaddyshare.model.TransferRecord(id, 0, address, body, date, type, sub_id, error_code) ;

                 smses.add(message);
                
             }
         c.close();


         return smses ;
	}
	
	
	/**
	 * Inserts the contacts one at a time in list order. Each contact is its own batch inside
	 * insertContact, and that method catches its own errors, so one failed contact does not stop
	 * the rest.
	 */
	public static void restoreContacts(Context context, List<braromex.gpaddyshare.model.FileSelection> contacts) {
		for (int i = 0 ; i < contacts.size(); i ++) {
			insertContact(context, contacts.get(i)) ;
		}
	}
	
	
	/**
	 * Copies the record's address, body, timestamp, read flag and type into the matching provider
	 * columns. Any exception is swallowed, so one bad record does not stop restoreSms.
	 * Telephony.Sms.getDefaultSmsPackage first appeared in KitKat, hence the TargetApi annotation.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void insertSms(Context context, braromex.gpaddyshare.model.TransferRecord record) {
		final String myPackageName = context.getPackageName();
		// the message is only written when this app is the default SMS app
		boolean isDefaultSmsApp = myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context));
		
		try {
			if (isDefaultSmsApp) {
				ContentValues values = new ContentValues();
				 values.put(Telephony.TextBasedSmsColumns.ADDRESS,  record.getAddress());
				 values.put(Telephony.TextBasedSmsColumns.BODY, record.getBody());
				 // epoch milliseconds, as the provider's date column holds
				 values.put(Telephony.TextBasedSmsColumns.DATE, record.getTimestamp());
				 values.put(Telephony.TextBasedSmsColumns.READ, record.getRead());
				 values.put(Telephony.TextBasedSmsColumns.TYPE, record.getType());
				 
				 // getSmsSimColumn runs a fresh provider query on each call, so this block queries
				 // the SMS table up to three times per message.
				 if (getSmsSimColumn(context) != null) {
					 if (!getSmsSimColumn(context).equals("")) {
						 // On a samsung or asus device a SIM id of 0 stores 0 and any other id
						 // stores 1. On other devices a SIM id of 0 stores 1 and any other id
						 // stores 2. The manufacturer match is case-sensitive.
						 if (Build.MANUFACTURER.equals("samsung") || Build.MANUFACTURER.equals("asus")) {
						    	values.put(getSmsSimColumn(context), record.getSimId() == 0 ? 0: 1);
						 } else {
							 values.put(getSmsSimColumn(context), record.getSimId() != 0? 2: 1);
						 }
					 }
				 } 
				 
			         // insert returns the new row's URI, and notifyChange on that URI lets
			         // observers of the SMS provider see the new message.
			         Uri message = context.getContentResolver().insert(
			                 Uri.parse("content://sms/"), values);
			         context.getContentResolver().notifyChange(message, null);
				
			}
		} catch(Exception e){
			
		}
		
	}
	
	
	/**
	 * Calls insertSms for each record in order. Records are skipped silently when this app is not
	 * the default SMS app, and nothing reports how many were written.
	 */
	public static void restoreSms(Context context, List<braromex.gpaddyshare.model.TransferRecord> records) {
		for (int i = 0 ; i < records.size(); i ++) {
			insertSms(context, records.get(i)) ;
		}
	}
	
	
	/**
	 * Reads every call-log row, in CallLog.Calls.DEFAULT_SORT_ORDER, into FileInfo records holding
	 * id, type, date, number and cached name. A null context gives an empty list.
	 */
	public static List<braromex.gpaddyshare.model.FileInfo> readCallLog(Context context) {
		if (context == null) {
			return new ArrayList<braromex.gpaddyshare.model.FileInfo>() ;
		}
		List<braromex.gpaddyshare.model.FileInfo> records = new ArrayList<braromex.gpaddyshare.model.FileInfo>() ;
		
		Cursor managedCursor = context.getContentResolver() .query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		
		
		// Column indexes are looked up once before the loop and reused for every row.
		int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
        // The _ID column is read into the id field and written to JSON as "id", not the call
        // duration.
        int id = managedCursor.getColumnIndex( CallLog.Calls._ID );
        int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
        int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
        int namefield = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME) ;
        while ( managedCursor.moveToNext() )
        {
        	try {
        		String phNum = managedCursor.getString( number );
        		String callName = managedCursor.getString(namefield) ;
                String callDate = managedCursor.getString( date );
                long callId = managedCursor.getLong( id );
                int callType = managedCursor.getInt( type );
                braromex.gpaddyshare.model.FileInfo record = new braromex.gpaddyshare.model.FileInfo() ;
                record.setId(callId);
                record.setType(callType);
                // DATE is read as text and parsed with Long.parseLong. A null or non-numeric value
                // throws, and the per-row catch drops only that row.
                record.setDate(Long.parseLong(callDate));
                record.setNumber(phNum);
                record.setName(callName);
                records.add(record)  ;
        	} catch (Exception ex) {
        		
        	}
            
        }
        managedCursor.close() ;
		
        
		
		
		
		return records ;
		
	}
	
	
	/**
	 * Inserts one call-log row per record, carrying its number, date and type. The other columns
	 * get fixed values: duration 0, NEW set to 1, an empty cached name and label, and cached
	 * number type 0. The whole loop sits in one try, so the first failing insert ends the
	 * remaining inserts, which differs from restoreContacts and restoreSms.
	 */
	public static void restoreCallLog(Context context, List<braromex.gpaddyshare.model.FileInfo> records) {
		try {
			for (int i = 0; i < records.size(); i ++) {
				ContentValues values = new ContentValues() ;
				values.put(CallLog.Calls.NUMBER, records.get(i).getNumber());
				values.put(CallLog.Calls.DATE, records.get(i).getDate()) ;
				values.put(CallLog.Calls.DURATION, 0) ;
				values.put(CallLog.Calls.TYPE,  records.get(i).getType());
				values.put(CallLog.Calls.NEW, 1) ;
				values.put(CallLog.Calls.CACHED_NAME, "") ;
				values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0) ;
				values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "") ;
			    context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);


			}
		} catch (Exception ex) {
			ex.printStackTrace() ;
		}


	}
	

	/**
	 * Parses a file from writeContactsJson into FileSelection objects in file order. Each element
	 * needs all four keys, otherwise JSONException is thrown. The email and phone values arrive as
	 * single comma-joined strings. A missing file gives an empty list.
	 */
	public static List<braromex.gpaddyshare.model.FileSelection> loadContacts(String filePath) throws IOException, JSONException {
		List<braromex.gpaddyshare.model.FileSelection> contacts = new ArrayList<braromex.gpaddyshare.model.FileSelection>() ;
		File file = new File(filePath) ;
		if (file.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(filePath));
			StringBuffer sb = new StringBuffer() ;
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line) ;
			}
			br.close();
			JSONArray list = new JSONArray(sb.toString()) ;
			for (int i = 0; i < list.length(); i ++) {
				JSONObject json = (JSONObject) list.get(i) ;
				String email = json.getString("email") ;
				String name  = json.getString("name") ;
				String phone = json.getString("phone") ;
				String id = json.getString("id") ;
				braromex.gpaddyshare.model.FileSelection contact = new braromex.gpaddyshare.model.FileSelection() ;
				// Emails and phones are read back under the keys written by writeContactsJson.
				contact.setEmails(email);
				contact.setName(name); 
				contact.setPhones(phone) ;
				contact.setId(id) ;
				contacts.add(contact) ;

			}
		} else {
			contacts = new ArrayList<braromex.gpaddyshare.model.FileSelection>() ;
		}
		return contacts ;
	}
	
	/**
	 * Writes the contacts as a JSON array and returns the file's absolute path. The file name is
	 * the current time in milliseconds, then "-braromex.", then the CONTACT DataType label. The
	 * file is placed where StorageHelper.resolveFile puts it. A null or empty list writes nothing
	 * and returns "".
	 */
	public static String writeContactsJson(List<braromex.gpaddyshare.model.FileSelection> contacts) {
		if (contacts == null || contacts.size() == 0) {
			return "" ;
		} else {
			String filename = System.currentTimeMillis() +"-braromex."+  braromex.gpaddyshare.category.DataType.CONTACT.getLabel() ;
			File file = new File(braromex.gpaddyshare.util.StorageHelper.resolveFile(filename)) ;
			// A failed createNewFile is only logged. The PrintWriter below then either creates the
			// file itself, or fails and makes the method return "".
			if(!file.exists()) {
				try {
					file.createNewFile() ;
				} catch (IOException e) {
				
					e.printStackTrace();
				}
				
			}
			PrintWriter pw = null ;
			try {
				// If the writer cannot be opened, "" is returned as for an empty list.
				pw  = new PrintWriter(file) ;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return "" ;
			}
			// The array is assembled by hand: "[" comes first, then each object's toString, a
			// comma after every index but the last, and finally "]".
			pw.print("[");
			for (int i = 0 ; i < contacts.size(); i ++) {
				braromex.gpaddyshare.model.FileSelection contact = contacts.get(i) ;
				JSONObject json = new JSONObject() ;
				try {
					json.put("name", contact.getName()) ;
					// comma-separated, as loadContacts splits them (a List would be written as "[a, b]")
					json.put("email", android.text.TextUtils.join(",", contact.getEmails())) ;
					json.put("id", contact.getId()) ;
					json.put("phone", android.text.TextUtils.join(",", contact.getPhones())) ;
				} catch (JSONException e) {
					json = null ;
					e.printStackTrace();
				}
				if (json != null) {
					pw.print(json.toString());
					// For three contacts, commas follow indexes 0 and 1 only, which gives [a,b,c].
					if (i != (contacts.size() - 1)) {
						pw.print(",");
					}
				}
			}
			pw.print("]");
			pw.flush();
			pw.close();
			return file.getAbsolutePath() ;
		}
	}
	
	
	
	/**
	 * Writes the messages as a JSON array and returns the file's absolute path. Each object uses
	 * the keys msgdate, read, msgbody, msgaddress, error and type, which are the keys loadSms
	 * reads. The file name is the current time, "-braromex." and the SMS DataType label. A null or
	 * empty list returns "".
	 */
	public static String writeSmsJson(List<braromex.gpaddyshare.model.TransferRecord> messages) {
		String filename = System.currentTimeMillis() +"-braromex."+  braromex.gpaddyshare.category.DataType.SMS.getLabel() ;
		File file = new File(braromex.gpaddyshare.util.StorageHelper.resolveFile(filename)) ;
		if(!file.exists()) {
			try {
				file.createNewFile() ;
			} catch (IOException e) {
			
				e.printStackTrace();
			}
			
		}
		PrintWriter pw = null ;
		try {
			pw  = new PrintWriter(file) ;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return "" ;
		}
		pw.print("[");
		if (messages == null || messages.size() == 0) {
			
			return "" ;
		} else {
			for (int i = 0 ; i < messages.size(); i ++) {
				braromex.gpaddyshare.model.TransferRecord message = messages.get(i) ;
				JSONObject json = new JSONObject() ;
				try {
					json.put("msgdate", message.getTimestamp()) ;
					json.put("read", message.getRead()) ;
					json.put("msgbody", message.getBody()) ;
					json.put("msgaddress", message.getAddress()) ;
					json.put("error", message.getErrorCode()) ;
					json.put("type", message.getType()) ;
				} catch (JSONException e) {
					json = null ;
					e.printStackTrace();
				}
				if (json != null) {
					pw.print(json.toString());
					if (i != (messages.size() - 1)) {
						pw.print(",");
					}
				}
			}
			pw.print("]");
			pw.flush();
			pw.close();
			return file.getAbsolutePath() ;
		}
	}
	
	
	
	/**
	 * Writes the call records as a JSON array and returns the file's absolute path. The keys are
	 * name, id, number, time and type. The file name is the current time, "-braromex." and the
	 * HISTORY DataType label. The method returns "" for a null or empty list, or when the file
	 * cannot be opened.
	 */
	public static String writeCallLogJson(List<braromex.gpaddyshare.model.FileInfo> calls) {
		if (calls == null || calls.size() == 0) {
			return "" ;
		} else {
		
			String filename = System.currentTimeMillis() +"-braromex."+  braromex.gpaddyshare.category.DataType.HISTORY.getLabel() ;
			File file = new File(braromex.gpaddyshare.util.StorageHelper.resolveFile(filename)) ;
			if(!file.exists()) {
				try {
					file.createNewFile() ;
				} catch (IOException e) {
				
					e.printStackTrace();
				}
				
			}
			PrintWriter pw = null ;
			try {
				pw  = new PrintWriter(file) ;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return "" ;
			}
			pw.print("[");
			for (int i = 0 ; i < calls.size(); i ++) {
				braromex.gpaddyshare.model.FileInfo call = calls.get(i) ;
				JSONObject json = new JSONObject() ;
				try {
					// org.json removes a key whose value is null. A call with no cached name is
					// therefore written without "name", and loadCallLog accepts that.
					json.put("name",  call.getName()) ;
					json.put("id", call.getId()) ;
					json.put("number", call.getNumber()) ;
					json.put("time", call.getDate()) ;
					json.put("type", call.getType()) ;
				} catch (JSONException e) {
					json = null ;
					e.printStackTrace();
				}
				if (json != null) {
					pw.print(json.toString());
					if (i != (calls.size() - 1)) {
						pw.print(",");
					}
				}
			}
			pw.print("]");
			pw.flush();
			pw.close();
			return file.getAbsolutePath() ;
		}
	}
	
	


	/**
	 * Parses a file from writeCallLogJson into FileInfo records in file order. Name and number
	 * fall back to "" when they are missing, but id, time and type are required, and a missing one
	 * throws JSONException out of the method. A missing file gives an empty list.
	 */
	public static List<braromex.gpaddyshare.model.FileInfo> loadCallLog(String filepath) throws IOException, JSONException {
		List<braromex.gpaddyshare.model.FileInfo> list = new ArrayList<braromex.gpaddyshare.model.FileInfo>();
		File file = new File(filepath) ;
		if (file.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(filepath));
			StringBuffer sb = new StringBuffer() ;
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line) ;
			}
			br.close();
			JSONArray array = new JSONArray(sb.toString()) ;
			for (int i = 0; i < array.length(); i ++) {
				JSONObject json = (JSONObject) array.get(i) ;
				String name = "" ;
				String number = "";
				// If "number" is missing, the throw happens before "name" is read, so both stay ""
				// even when a name was saved.
				try {
					// the number first: a call from an unknown number has no "name"
					number = json.getString("number");
					name = json.getString("name");
				} catch (Exception ex) {
					
				}
				braromex.gpaddyshare.model.FileInfo record = new braromex.gpaddyshare.model.FileInfo() ;
				record.setName(name);
				record.setId(json.getInt("id")) ;
				record.setNumber(number) ;
				record.setDate(json.getLong("time")) ;
				record.setType(json.getInt("type")) ;
				
			
				list.add(record)  ;

			}
			list.size() ;
		} else {
			list = new ArrayList<braromex.gpaddyshare.model.FileInfo>() ;
		}
		
		return list ;
	}
	
	
	/**
	 * Builds and applies one batch for a single contact. The first operation creates a raw contact
	 * with a null account type and name. Every later row points back to the id that operation
	 * produces through withValueBackReference(..., 0). At most four phone numbers and three email
	 * addresses are stored, and any further ones are dropped.
	 */
	private static void insertContact(Context context, braromex.gpaddyshare.model.FileSelection sf) {
		
		String name = sf.getName() ;
		// The removals below work on these copies, not on the lists that sf returns.
		List<String> phones = new ArrayList<String> () ;
		phones.addAll(sf.getPhones()) ;
		List<String> emails = new ArrayList<String>() ;
		emails.addAll(sf.getEmails()) ;
		String rawId = sf.getId() ;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// This is operation 0, so the back-reference index 0 used by every row below resolves to
		// this raw contact's new id.
		ops.add(ContentProviderOperation.newInsert(
		        ContactsContract.RawContacts.CONTENT_URI)
		    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
		    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
		    .build());
		
		
		// This row reuses the structured name MIME type; the provider gives it its own _ID, as the
		// saved id may already belong to a data row on this phone.
		if (rawId != null) {
			ops.add(ContentProviderOperation.newInsert(
			        ContactsContract.Data.CONTENT_URI)
			    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
			    .withValue(ContactsContract.Data.MIMETYPE,
			        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).build());
		}

		if (name != null) {
			ops.add(ContentProviderOperation.newInsert(
			        ContactsContract.Data.CONTENT_URI)
			    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
			    .withValue(ContactsContract.Data.MIMETYPE,
			        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
			    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
			    	name).build());
		}

		
		// Each phone block takes index 0 of the copy and then removes it. For phones [p1, p2], p1
		// is stored as TYPE_MOBILE, p2 as TYPE_HOME, and the later blocks see an empty list.
		if (phones.size() != 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE,
			    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
			.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phones.get(0))
			.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
			    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
			.build());
			
			phones.remove(0) ;
		}
		
		if (phones.size() != 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE,
			    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
			.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phones.get(0))
			.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
			    ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
			.build());
			 phones.remove(0) ;
		}

		if (phones.size() != 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE,
			    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
			.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phones.get(0))
			.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
			    ContactsContract.CommonDataKinds.Phone.DATA2)
			.build());

			 phones.remove(0) ;
		}
		
		if (phones.size() != 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE,
			    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
			.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phones.get(0))
			.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
			    ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
			.build());

			 phones.remove(0) ;
		}
		
		
		
		
		// Emails are consumed the same way: the first is stored as TYPE_WORK, the second as
		// TYPE_HOME, the third as TYPE_OTHER.
		if (emails.size() != 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE,
			    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
			.withValue(ContactsContract.CommonDataKinds.Email.DATA, emails.get(0))
			.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
			.build());
			emails.remove(0);
		}
		
		if (emails.size() != 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE,
			    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
			.withValue(ContactsContract.CommonDataKinds.Email.DATA, emails.get(0))
			.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
			.build());
			emails.remove(0);
		}
		
		
		if (emails.size() != 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE,
			    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
			.withValue(ContactsContract.CommonDataKinds.Email.DATA, emails.get(0))
			.withValue(ContactsContract.CommonDataKinds.Email.TYPE,ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
			.build());
			emails.remove(0);
		}

		  try
		   {
		    // Any failure, for example missing contacts permission, is only logged, and the caller
		    // carries on with the next contact.
		    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		    return  ;
		   }
		   catch (Exception e)
		   {
		    e.printStackTrace();
		    return ;
		   }

	}

	// Name of the SIM column in the SMS table, or "" when there is none
	private static String getSmsSimColumn(Context ctx) {
		int count = 0 ; 
		Cursor c = null ;
		String sim_col = "" ;
		try {
			c =  ctx.getContentResolver().query(Uri.parse( "content://sms/" ), null, null, null, null);
			  count = c.getColumnCount();
			String[] columnNames = c.getColumnNames();
			for (int i = 0 ; i < count; i ++) { 
				String col = columnNames[i] ;
				if (col.equals("sim_id")) {
					sim_col = "sim_id" ;
					break ;
				} else if (col.equals("sim_slot")) {
					sim_col = "sim_slot" ;
					break ;
				} else if (col.equals("sub_id")) {
					sim_col = "sub_id" ;
					break ;
				}
			}
		} catch (Exception ex) {
			
		} finally {
			// The cursor is closed whether the scan found a column, found none, or threw.
			if (c != null) {
				c.close() ;
			}
		}
		return sim_col ;
	}
}
