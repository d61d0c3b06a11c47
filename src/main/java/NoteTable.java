/**
 * Exposes one shared, fixed table of ten integers as a static array.
 */
public final class NoteTable
{
	public static final int[] table = { 8, 1, 0, 1, 0, 6, 1, 1, 0, 1 };
}
