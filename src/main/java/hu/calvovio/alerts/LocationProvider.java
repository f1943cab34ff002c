/*
 * Location source labels written into reports; fromName maps gps and network ignoring case,
 * anything else, null included, to UNKNOWN.
 */
package hu.calvovio.alerts;

public enum LocationProvider
{
	GPS("gps"), 
	CELL("cell"),
	UNKNOWN("");

	LocationProvider(String v)
	{
		this.value = v;
	}

	@Override
	public String toString()
	{
		return value;
	}
	
	public static LocationProvider fromName(String name)
	{
		return "gps".equalsIgnoreCase(name) ? GPS : "network".equalsIgnoreCase(name) ? CELL : UNKNOWN;
	}

	private String value;

}
