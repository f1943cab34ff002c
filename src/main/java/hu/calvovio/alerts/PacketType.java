/*
 * Markers written as a report's first field through getValue.
 */
package hu.calvovio.alerts;

public enum PacketType
{
	EVENT("$$"), COMMAND("@@"), CONFIRM("##");

	PacketType(String v)
	{
		this.value = v;
	}

	public String getValue()
	{
		return value;
	}

	private String value;

}
