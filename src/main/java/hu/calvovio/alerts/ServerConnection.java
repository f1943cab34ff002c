package hu.calvovio.alerts;

import app.log.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import hu.calvovio.CorvusApplication;
import hu.calvovio.R;
import hu.calvovio.SubscriptionSettings;
import hu.calvovio.provider.PackageNoStore;
import hu.calvovio.provider.SentenceContract;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;

/**
 * A singleton connection class, which provides a simple API for sending
 * messages to the tracker server. The client code is
 * responsible for creating the messages in the right format. Use
 * {@link Message} instances for that purpose.
 * 
 * @see Message
 * 
 */
public class ServerConnection
{
	static Logger logger;

	static final String TAG = ServerConnection.class.getSimpleName();

	/**
	 * Gets an instance of the {@link ServerConnection} singleton class. To
	 * initialize a connection, provide a context. After a successfull
	 * initialization, call {@link ServerConnection#transmit(String)} at
	 * will. The context is used for retrieving the latest registered <i>package
	 * number</i>, as well as the <i>device identifier</i> from the
	 * default shared preferences.
	 * When done with sending messages, call {@link ServerConnection#clearInstance()}.
	 * 
	 * @param context
	 *            A valid context.
	 * @return an instance of the {@link ServerConnection} singleton
	 */
	public final static synchronized ServerConnection getInstance(
			final Context context)
	{
		// The constructor keeps itself as the instance, unless its connection fails.
		if (instance == null)
			return new ServerConnection(context);

		return instance;
	}

	/**
	 * Clears the instance of the singleton. Use this method to (re)initialize
	 * the singleton and / or to clean-up resources if there is no further need
	 * for a valid singleton.
	 */
	public final static synchronized void clearInstance()
	{
		if (instance != null && instance.socket != null)
			try
			{
				instance.socket.close();
			}
			catch (final IOException e)
			{
				// Nothing more to release.
			}
		instance = null;
	}

	/**
	 * Cloning not allowed on singletons.
	 */
	@Override
	protected final Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException("Clone is not allowed.");
	}

	/**
	 * Adds the received message to an internal database. Actual sending is
	 * requested by calling {@link #sendPending(boolean, MessageType)}.
	 * 
	 * @param message
	 *            the message to be enqueued
	 */
	public final void enqueue(final Message message)
	{
		String sentence = message.serialize() + Message.checksum(message.serialize());

		ContentValues contentValues = new ContentValues();
		contentValues.put("sentence", sentence);
		contentValues.put("processed", false);

		this.context.getContentResolver().insert(SentenceContract.CONTENT_URI, contentValues);
	}

	/**
	 * Sends out all the non-processed records from the application's internal
	 * database. Non-processed records are identified by having value 'false'
	 * for their 'processed' flag. An asynchronous task is responsible for
	 * performing this action. Nothing is sent if there is no connected network.
	 * 
	 * @param fastFailIfOffline
	 *            if set, the latest record is not resent when there are no
	 *            non-processed records
	 * @param messageType the type the records are sent as
	 */
	public final void sendPending(final boolean fastFailIfOffline, MessageType messageType)
	{
		//check net availability
		ConnectivityManager networkManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (networkManager.getActiveNetworkInfo() == null
				|| !networkManager.getActiveNetworkInfo().isAvailable()
				|| !networkManager.getActiveNetworkInfo().isConnected())
			return;

		if(this.pendingSender != null && !this.pendingSender.isCancelled())
			this.pendingSender.cancel(true);

		this.pendingSender = new MessageSender(this, fastFailIfOffline, messageType);
		this.pendingSender.execute((Void) null);
	}
	
	public final String getLoginResponse()
	{
		return loginResponse;
	}

	/**
	 * Initializes the {@link ServerConnection} singleton class.
	 * 
	 * @param applicationContext
	 *            an Android context
	 */
	private ServerConnection(final Context applicationContext)
	{
		super();

		ServerConnection.instance = this;
		this.context = applicationContext;
		this.database = new PackageNoStore(this.context); 
		ServerConnection.logger = CorvusApplication.getLogger();

		try
		{
			Log.d(ServerConnection.TAG, "GPRMC initialzied by: " + applicationContext.getClass().getSimpleName());
			ServerConnection.logger.log("GPRMC initialzied by: " + applicationContext.getClass().getSimpleName());
			this.socket = new Socket("tracker.example", 31300);
			this.socket.setSoTimeout(5000);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

			this.advancePackageNumber();

			String packageNumber = this.database.getPackageNo();
			Log.d(ServerConnection.TAG, "login package number: " + packageNumber);
			ServerConnection.logger.log("login package number: " + packageNumber);
			GpsReport login = new GpsReport();
			login.setType(MessageType.LOGIN);
			login.setDeviceId(prefs.getString(this.context.getText(
					R.string.pref_device_id_key).toString(), ""));
			login.setSessionKey(SubscriptionSettings.getVersionLabel(this.context, false));
			login.setPacketType(PacketType.EVENT);
			login.setPackageNumber(packageNumber);
			login.setTime(System.currentTimeMillis() / 1000);

			String message = login.serialize() + Message.checksum(login.serialize());
			
			Log.d(ServerConnection.TAG, "Message to send: " + message);
			ServerConnection.logger.log("Message to send: " + message);

			this.loginResponse  = SubscriptionSettings.parseSubsMode(transmit(message));
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			ServerConnection.clearInstance();
		}
	}

	/**
	 * Sends a message to a TCP server and waits for its response. The server
	 * address and tcp port are hard-coded in the socket variable. Sending is
	 * attempted at most five times.
	 * 
	 * @param message
	 *            a ready-to-send message string
	 * @return the server's reply
	 * @throws SocketException
	 *             if the socket fails or the server closes the connection
	 */
	public final String transmit(String message) throws SocketException
	{
		int attempts = 0;
		int transmitted = 0;
		String reply = "";

		while (transmitted == 0 && attempts < 5)
		{
			try
			{
				BufferedWriter buffWriter = new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream(),
								"UTF-8"));

				BufferedReader buffReader = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), "UTF-8"));

				buffWriter.write(message);
				buffWriter.flush();

				String line = buffReader.readLine();
				if (line == null)
					throw new SocketException("Connection closed by the server");
				reply += line;
				reply = reply.trim().replaceAll("[^\\p{ASCII}]", "");
				Log.d(ServerConnection.TAG, "Server response: " + reply);
				logger.log("Server response: " + reply);

				transmitted = 1;
				++attempts;
			}
			catch (SocketException e)
			{
				ServerConnection.logError(e);
				throw e;
			}
			catch (final Exception e)
			{
				ServerConnection.logError(e);
				++attempts;
			}
		}

		return reply;
	}

	/**
	 * @param ex
	 *            the exception
	 */
	private final static void logError(final Exception ex)
	{
		Log.d(ServerConnection.TAG, "Error during sending: " + ex.getMessage());
		logger.log("Error during sending: " + ex.getMessage());
		ex.printStackTrace();
	}

	public final void advancePackageNumber()
	{
		String packageNumber = this.database.getPackageNo();
		Log.d(ServerConnection.TAG, "setting next package number. Current: " + packageNumber);
		logger.log("setting next package number. Current: " + packageNumber);
		String next = Message.nextPackageNumber(packageNumber);
		this.database.setPackageNo(next);
		Log.d(ServerConnection.TAG, "Next package number should be set to: " + next);
		logger.log("Next package number should be set to: " + next);
		Log.d(ServerConnection.TAG, "Next package number has been set to: " + this.database.getPackageNo());
	}

	private String loginResponse;

	private static ServerConnection instance;

	private Socket socket = null;

	Context context;

	private MessageSender pendingSender;

	PackageNoStore database;



}
