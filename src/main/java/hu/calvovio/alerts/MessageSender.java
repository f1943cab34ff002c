/*
 * Background task that pushes stored sentences to the server through a shared ServerConnection.
 * The background step sends every unprocessed row of the sentence store, pausing a second before
 * each; with none and fallback allowed it resends the newest row under a fresh package number.
 * Each sentence may be rewritten as SOS or check-in and, until a device-info flag is set, tagged
 * with device details. A reply is accepted when its fifth field is OK and its trailing checksum
 * matches, which marks the row processed; any failure clears success, which decides the toast
 * after the run.
 */
package hu.calvovio.alerts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import hu.calvovio.R;
import hu.calvovio.provider.SentenceContract;

import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class MessageSender extends AsyncTask<Void, Void, Void>
{
	/**
	 * Supplies the context, the package-number store and transmit for every send in this task.
	 */
	final ServerConnection connection;

	MessageSender(final ServerConnection connection, boolean skipFallback, MessageType messageType)
	{
		super();
		
		this.connection = connection;
		this.skipFallback = skipFallback;
		this.type = messageType;
	}
	
	@Override
	protected final Void doInBackground(final Void... params)
	{
		return this.sendUnsent();
	}

	@Override
	protected final void onPostExecute(final Void result)
	{
		super.onPostExecute(result);
		
		// success starts true, so a run that sent nothing, because fallback was skipped, still
		// shows the SOS or check-in toast.
		if(MessageType.SOS.equals(type) && success)
			Toast.makeText(this.connection.context, connection.context.getString(R.string.sos_message_sent), Toast.LENGTH_SHORT).show();
		else if(MessageType.CHECK_IN.equals(type) && success)
			Toast.makeText(this.connection.context, connection.context.getString(R.string.checkin_message_sent), Toast.LENGTH_SHORT).show();
		
		// Marking the finished task cancelled lets sendPending see it as done and skip cancelling
		// it again.
		this.cancel(true);
	}

	private void sendRecord(final Cursor cursor, final boolean renumber) throws SocketException
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.connection.context);

		int idxSentence = cursor.getColumnIndex("sentence");
		int idxRowId= cursor.getColumnIndex("_id");

		String messageString = cursor.getString(idxSentence);
		
		// Used only by the fallback resend: the stored package number is advanced first, then
		// written into the sentence along with the current time, and the checksum is appended
		// because renumber ends with a pipe.
		if (renumber)
		{
			this.connection.advancePackageNumber();

			String packageNumber = this.connection.database.getPackageNo();
			Log.d(ServerConnection.TAG, "sendCursorElement package number: " + packageNumber);
			ServerConnection.logger.log("sendCursorElement package number: " + packageNumber);
			String message = GpsReport.renumber(messageString, packageNumber);
			messageString = message + Message.checksum(message);
		}
		
		// These rewrites change the type only where the sentence reads report, and always
		// recompute the checksum.
		if(MessageType.SOS.equals(this.type))
			messageString = GpsReport.asSos(messageString);
		else if(MessageType.CHECK_IN.equals(this.type))
			messageString = GpsReport.asCheckIn(messageString);
		
		// Device details replace the user-name slot until a verified reply sets
		// prefDeviceInfoSent, so every send before the first acknowledged one carries them.
		if(!PreferenceManager.getDefaultSharedPreferences(this.connection.context).getBoolean("prefDeviceInfoSent", false))
			messageString = GpsReport.withDeviceInfo(messageString, new DeviceInfo(
					Build.MANUFACTURER, 
					Build.MODEL, 
					Build.VERSION.RELEASE));
		
		Log.d(ServerConnection.TAG, "Message to send" + (renumber ? "(invalid): " : ": ") + messageString);
		ServerConnection.logger.log("Message to send" + (renumber ? "(invalid): " : ": ") + messageString);

		String replyString = this.connection.transmit(messageString);
		
		boolean isSuccess = false;
		if(!TextUtils.isEmpty(replyString))
		{
			String[] replyFields = replyString.split("\\|");
			// The status is the fifth pipe field, index 4, matched ignoring case, so ok also
			// counts.
			if(replyFields.length > 4 
	                && ResponseStatus.OK.toString().equalsIgnoreCase(replyFields[4]))
			{
				isSuccess = true;
			}
		}
		
		if(isSuccess)
		{
			//verify reply string by checksum
			boolean isCorrectReply = false;
			if(!TextUtils.isEmpty(replyString))
			{
				// The last field is the checksum; the text before its preceding pipe is summed
				// again and must match, e.g. for a|b|c|d|OK|x the summed part is a|b|c|d|OK.
				String replyChecksum = replyString.split("\\|")[replyString.split("\\|").length - 1];
				String basicReplyString = replyString.substring(0, replyString.lastIndexOf(replyChecksum) - 1);
				isCorrectReply = Message.checksum(basicReplyString).equals(replyChecksum);
			}
			if(isCorrectReply)
			{
				long rowId = cursor.getLong(idxRowId);
				
				ContentValues contentValues = new ContentValues();
				// A processed row is excluded from later unsent queries, so it is not sent twice.
				contentValues.put("processed", true);

				Uri uri = ContentUris.withAppendedId(
						SentenceContract.CONTENT_URI, rowId);
				
				this.connection.context.getContentResolver().update(
						uri, contentValues, null, null);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd - HH:mm:ss");

				SharedPreferences.Editor ed = prefs.edit();
	            ed.putString(this.connection.context.getString(R.string.pref_last_message_key), sdf.format(new Date(System.currentTimeMillis())));
		        // Set only after a verified reply, so device details keep being attached while
		        // sends fail.
		        ed.putBoolean("prefDeviceInfoSent", true);
	            ed.commit();
			}
			else
			{
				Log.d(ServerConnection.TAG, "Invalid server response: " + replyString);
				ServerConnection.logger.log("Invalid server response: " + replyString);
				this.success = false;
			}
		}
		else
		{
			Log.d(ServerConnection.TAG, "Invalid server response: " + replyString);
			ServerConnection.logger.log("Invalid server response: " + replyString);
			this.success = false;
		}
	}

	/**
	 * Sends all the non-processed records. If there are none and the fallback
	 * is not skipped, the latest record is sent again. A socket failure clears
	 * the connection instance.
	 */
	private Void sendUnsent()
	{
		ContentResolver cr = this.connection.context.getContentResolver();

		// Get all the non-processed records
		final Cursor unsentCursor = cr.query(SentenceContract.CONTENT_URI, null,
				"processed = ?",
				new String[] { "0" }, null);
		
		if(unsentCursor != null)
		{
			try
			{
				// On an empty cursor this leaves isAfterLast true, which is how an empty unsent
				// set is detected.
				unsentCursor.moveToFirst();

				if(unsentCursor.isAfterLast() && !skipFallback)
				{
					sendLatest();
				}
				else
				{
					while(!unsentCursor.isAfterLast())
					{
						// An interruption during this pause, as from cancel(true), ends the loop
						// through the InterruptedException handler.
						Thread.sleep(1000);
						// A rejected reply only clears success and the loop continues; a
						// SocketException stops it.
						this.sendRecord(unsentCursor, false);
						unsentCursor.moveToNext();
					}
				}
			}
			catch (InterruptedException e)
			{
				// stop sending when interrupted
			}
			catch (SocketException e)
			{
				// Dropping the singleton makes the next getInstance open a new socket and log in
				// again.
				ServerConnection.clearInstance();
				this.success = false;
			}
			finally
			{
				unsentCursor.close();
			}
		}
		else if(!skipFallback)
		{
			try
			{
				sendLatest();
			}
			catch (SocketException e)
			{
				ServerConnection.clearInstance();
				this.success = false;
			}
		}

		return null;
	}

	/**
	 * Sends the latest record again with a new package number.
	 * 
	 * @throws SocketException
	 *             if the socket fails
	 */
	private void sendLatest() throws SocketException
	{
		// Get the latest record
		Cursor firstCursor = this.connection.context.getContentResolver().query(SentenceContract.CONTENT_URI, null, null, null, "_id desc");
		// A null query result counts as a failed send.
		if (firstCursor == null)
		{
			this.success = false;
			return;
		}

		try
		{
			firstCursor.moveToFirst();

			if (!firstCursor.isAfterLast())
			{
				// The newest row by _id is resent with a new package number whether or not it was
				// already processed.
				this.sendRecord(firstCursor, true);
			}
			else
				this.success = false;
		}
		catch (SocketException e)
		{
			e.printStackTrace();
			// Rethrown so the caller clears the connection instance.
			throw e;
		}
		finally
		{
			firstCursor.close();
		}
	}
	
	/**
	 * When true, an empty unsent set ends the run without resending the newest record.
	 */
	private final boolean skipFallback;
	
	private MessageType type;

	/**
	 * Only ever cleared during a run; read once the run has finished to pick the toast.
	 */
	private boolean success = true;


}
