package hu.calvovio.alerts;

/**
 * Enumerates the available core message types.
 * 
 * @see Message
 */
public enum MessageType
{
	/** Indicates a regular location sending. */
	REPORT("report"),

	/** Indicates an SOS message. */
	SOS("sos"),

	/** Indicates a check-in message. */
	CHECK_IN("check in"),

	/** Indicates a battery alert. */
	LOW_BATTERY("low battery"),

	/** Indicates a start. */
	START("start"),

	/** Indicates a stop. */
	STOP("stop"),

	/** Indicates a login request. */
	LOGIN("login"),

	/** Indicates a license check. */
	LICENCE_CHECK("license check");

	MessageType(String v)
	{

		this.label = v;
	}

	@Override
	public String toString()
	{
		return this.label;
	}

	private String label;

}
