/*
 * Holds a device's manufacturer, model and OS version and renders them as one comma-separated
 * field of the pipe-delimited report format.
 */
package hu.calvovio.alerts;

import android.text.TextUtils;

public final class DeviceInfo
{
	public DeviceInfo(final String manufacturer, final String model, final String version)
	{
		this.manufacturer = manufacturer;
		this.model = model;
		this.version = version;
	}

	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("man:");
		// Pipes are stripped so the text cannot split the surrounding sentence, and null or empty
		// becomes n/a; for example "Acme|X" gives man:AcmeX.
		sb.append(TextUtils.isEmpty(manufacturer) ? "n/a" : manufacturer.replaceAll("\\|", ""));
		sb.append(",");
		sb.append("mod:");
		sb.append(TextUtils.isEmpty(model) ? "n/a" : model.replaceAll("\\|", ""));
		sb.append(",");
		sb.append("ver:");
		sb.append(TextUtils.isEmpty(version) ? "n/a" : version.replaceAll("\\|", ""));
        return sb.toString();
	}

	private final String manufacturer;
	private final String model;
	private final String version;

}
