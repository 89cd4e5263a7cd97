package app.charmap;

import java.util.Arrays;

public class CharMap {
    public static FontFallbackTable.FontFace[] getCandidates(char ch) {
        // binarySearch needs FontFallbackTable.emptyBuffer sorted ascending.
        int index = Arrays.binarySearch(FontFallbackTable.emptyBuffer, ch);
        if (index >= 0) {
            return FontFallbackTable.fallbackFonts[FontFallbackTable.emptyCharBuffer[index]];
        } else {
            // No exact match: use the range starting just before the insertion point
            index = -index - 1;
            // With starts {0, 128, 256} and ch 150, the insertion point is 2, so entry 1 is used.
            return FontFallbackTable.fallbackFonts[FontFallbackTable.emptyCharBuffer[index - 1]];
        }
    }

}
