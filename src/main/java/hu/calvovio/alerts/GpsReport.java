/*
 * Builds a location report as a pipe-delimited sentence and rewrites sentences already serialized.
 * An instance is filled through setters, then serialize writes sixteen fields in fixed order, each
 * followed by a pipe, leaving the checksum to the caller. The static helpers split a stored
 * sentence, drop its last field (the checksum), replace fields chosen by position and close with a
 * pipe; renumber leaves the new checksum to the caller, while the type and device-info rewrites
 * append a fresh one.
 */
package hu.calvovio.alerts;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class GpsReport extends Message
{

	public final void setType(final MessageType theType)
	{
		this.type = theType;
	}

	public final void setTime(final long theTime)
	{
		this.time = theTime;
	}

	public final void setLatitude(final double theLatitude)
	{
		this.latitude = theLatitude;
	}

	public final void setLongitude(final double theLongitude)
	{
		this.longitude = theLongitude;
	}

	public final void setSpeed(final double theSpeed)
	{
		this.speed = theSpeed;
	}

	public final void setAccuracy(final float theAccuracy)
	{
		this.accuracy = theAccuracy;
	}

	public final void setBearing(final float theBearing)
	{
		this.bearing = theBearing;
	}

	public final void setAltitude(final float theAltitude)
	{
		this.altitude = theAltitude;
	}

	public final void setSatellites(final int theSatellites)
	{
		this.satellites = theSatellites;
	}

	public final void setBatteryLevel(final int theBatteryLevel)
	{
		this.batteryLevel = theBatteryLevel;
	}

	 @Override
	 public final String serialize()
	 {
	
	 // Field order fixes the positions the static helpers rely on: package number at index 3, user
	 // name at 5, time at 6 and altitude at 13, with the checksum appended later at 16.
	 StringBuilder sb = new StringBuilder();
     appendField(getPacketType().getValue(), sb);
     appendField(getDeviceId(), sb);
     appendField(this.sessionKey, sb);
     appendField(getPackageNumber(), sb);
     appendField(this.type.toString(), sb);
     appendField(this.userName, sb);
     appendField(this.time, sb);
     appendField(formatDouble(this.longitude), sb);
     appendField(formatDouble(this.latitude), sb);
     appendField(formatDouble(this.speed), sb);
     appendField(this.accuracy, sb);
     appendField(this.bearing, sb);
     appendField(this.provider == null ? "" : this.provider.toString(), sb);
     appendField(this.altitude, sb);
     appendField(this.satellites, sb);
     appendField(this.batteryLevel, sb);

     return sb.toString();
	 }

	public final static String renumber(final String serializedMessage,
			final String packageNumber)
	{
		if (TextUtils.isEmpty(serializedMessage))
			throw new IllegalArgumentException();

		StringBuilder sb = new StringBuilder();

		// Expects a complete stored sentence whose last field is the checksum; that field is
		// skipped by the loop, so the result ends with a pipe and needs a new checksum.
		String[] fields = serializedMessage.split("\\|");
		for (int idx = 0; idx < fields.length - 1; ++idx)
		{
			if (idx != 0)
				sb.append("|");
			
			// With the usual 17 fields, length minus 4 is index 13, the altitude, which is forced
			// to -1; time becomes the current epoch seconds.
			if (idx == fields.length - 4) // altitude
				sb.append(-1);
			else if (idx == 3) //packagenumber
				sb.append(packageNumber);
			else if (idx == 6) //time
				sb.append(System.currentTimeMillis() / 1000);
			else
				sb.append(fields[idx]);
		}
		
		sb.append("|");

		return sb.toString();
	}

	private final static String withTypeAndChecksum(final String serializedMessage, final MessageType messageType)
	{
		// Every occurrence of the text report in the sentence is swapped for the new type label
		// before splitting; the old checksum is then dropped and a new one computed over the
		// rebuilt text.
		String[] fields = serializedMessage.replace(MessageType.REPORT.toString(), messageType.toString()).split("\\|");
		
		StringBuilder sb = new StringBuilder();
		for (int idx = 0; idx < fields.length - 1; ++idx)
		{
			if (idx != 0)
				sb.append("|");
			sb.append(fields[idx]);
		}
		
		sb.append("|");
		sb.append(Message.checksum(sb.toString()));

		return sb.toString();
	}

	public final static String asSos(final String serializedMessage)
	{
		return withTypeAndChecksum(serializedMessage, MessageType.SOS);
	}

	public final static String asCheckIn(final String serializedMessage)
	{
		return withTypeAndChecksum(serializedMessage, MessageType.CHECK_IN);
	}

	/**
	 * A null field becomes an empty slot, so the field count and positions stay the same.
	 */
	private static StringBuilder appendField(final Object field,
			StringBuilder sb)
	{
		sb.append(field == null ? "" : field.toString());
		sb.append("|");

		return sb;
	}

	public final void setSessionKey(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}

	public final void setProvider(LocationProvider provider)
	{
		this.provider = provider;
	}
	
	private static String formatDouble(final double d)
	{
		// US symbols keep the decimal point a dot under any locale; at least one and at most ten
		// decimals, so 19 gives 19.0.
		return new DecimalFormat("0.0#########", new DecimalFormatSymbols(Locale.US)).format(d);
	}

	public final static String withDeviceInfo(final String serializedMessage, final DeviceInfo deviceInfo)
	{
		String[] fields = serializedMessage.split("\\|");
		
		StringBuilder sb = new StringBuilder();
		for (int idx = 0; idx < fields.length - 1; ++idx)
		{
			if (idx != 0)
				sb.append("|");
			// Index 5, the user-name slot, is replaced by the device description; the checksum is
			// then recomputed as in the type rewrite.
			if (idx == 5)
			{
				sb.append(deviceInfo.toString());
			}
			else
				sb.append(fields[idx]);
		}
		
		sb.append("|");
		sb.append(Message.checksum(sb.toString()));

		return sb.toString();
	}

	private MessageType type;

	private String sessionKey;

	private String userName;

	private long time;

	private double longitude;

	private double latitude;

	private double speed;

	private float accuracy;

	private float bearing;
	
	private LocationProvider provider;

	private float altitude;

	private int satellites;

	private int batteryLevel;
	
	
}
