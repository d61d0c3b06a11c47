public final class SoundLevels
{

    public static final int levels[] =
    {
        3, 1, 0, 1, 2, 6, 1, 1, 
        0, 1
    };
}
