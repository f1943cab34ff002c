package hu.calvovio.alerts;

/**
 * Abstract base class for the messages sent to the server.
 */
public abstract class Message
{

	private PacketType packetType;

	/**
	 * @return the packetType
	 */
	public final PacketType getPacketType()
	{
		return this.packetType;
	}

	/**
	 * @param packetType
	 *            the packetType to set
	 */
	public final void setPacketType(PacketType packetType)
	{
		this.packetType = packetType;
	}

	/**
	 * @return the deviceId
	 */
	public final String getDeviceId()
	{
		return this.deviceId;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public final void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	/**
	 * @return the packageNumber
	 */
	public final String getPackageNumber()
	{
		return this.packageNumber;
	}

	/**
	 * @param packageNumber the packageNumber to set
	 */
	public final void setPackageNumber(String packageNumber)
	{
		this.packageNumber = packageNumber;
	}
	
	public abstract String serialize();

	public final static String nextPackageNumber(String packageNumber)
	{
		if(packageNumber == null)
			throw new IllegalArgumentException("Wrong package number: " + packageNumber);
		
		String result;
		int last = packageNumber.charAt(packageNumber.length() - 1);
		if(last == 122 && packageNumber.length() == 1)
		{
			result = "a";
		}
		else
		{
			String pre = packageNumber.substring(0, packageNumber.length() - 1);
			if(last == 122)
			{
				String first = nextPackageNumber(pre);
				result = first + 'a';
			}
			else
			{
				result = pre + (char)++last;
			}
		}
		
		return result;
	}

    public final static String checksum(String str)
    {
    	long ret = 0;
        for(byte b : str.getBytes())
        	ret += b;
        
        String sret = Long.toHexString(ret);
        if(sret.length() > 2)
        	sret = sret.substring(sret.length() - 2, sret.length());
        return sret;
    }

	private String deviceId;

	private String packageNumber;

}
