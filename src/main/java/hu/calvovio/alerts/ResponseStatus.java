/*
 * Reply statuses; the sender compares OK's label, ignoring case, with a reply's fifth field.
 */
package hu.calvovio.alerts;

public enum ResponseStatus
{
	OK("OK"), FAIL("FAIL"), STOP("STOP");

	ResponseStatus(String v)
	{
		this.label = v;
	}

	@Override
	public String toString()
	{
		return label;
	}

	private String label;
}
