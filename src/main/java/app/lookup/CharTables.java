/*
 * Looks up entries in two CharMappings tables, returning zero instead of indexing when the input
 * is at or past a fixed bound.
 */
package app.lookup;

import kotlinx.serialization.json.internal.CharMappings;

public final class CharTables
{
    public static final byte toByte(char input)
    {
        return input < '~' ? CharMappings.CHAR_TO_TOKEN[input] : (byte) 0;
    }

    public static final char toChar(int index)
    {
        return index < 117 ? CharMappings.ESCAPE_2_CHAR[index] : (char) 0;
    }
}
