/**
 * Fixed table of ten counts set at class load; entries 2 and 8 stay zero.
 */
public final class ChannelTable
{
	public static final int[] channels = new int[10];

	static
	{
		channels[0] = 4;
		channels[1] = 1;
		channels[3] = 1;
		channels[4] = 2;
		channels[5] = 4;
		channels[6] = 1;
		channels[7] = 1;
		channels[9] = 1;
	}
}
