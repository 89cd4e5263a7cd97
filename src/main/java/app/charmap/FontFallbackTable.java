package app.charmap;

public class FontFallbackTable {
	public FontFallbackTable() {
	}
	
	// Fallback font lists, each in the order the fonts are tried
	static final public FontFace[][] fallbackFonts = {
		{FontFace.ROBOTO_REGULAR, FontFace.DROID_SANS_FALLBACK},
		{},
		{FontFace.ROBOTO_REGULAR},
		{FontFace.DROID_SANS_FALLBACK},
	};
	
	public enum FontFace {
		ROBOTO_REGULAR,
		DROID_SANS_FALLBACK
	};
	
	// Start of each character range (ascending) and the fallback list of that range: controls and
	// surrogates none, Latin, Greek, Cyrillic and punctuation both fonts, IPA and combining marks
	// Roboto, the other scripts, symbols and CJK the fallback font.
	public static final char[] emptyBuffer = {0x0000, 0x0020, 0x0250, 0x0370, 0x0530, 0x2000, 0x2070, 0xD800, 0xF900, 0xFFF0};
	public static final char[] emptyCharBuffer = {1, 0, 2, 0, 3, 0, 3, 1, 3, 1};
}
