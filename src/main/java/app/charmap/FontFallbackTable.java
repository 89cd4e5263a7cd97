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
	
	public static final char[] emptyBuffer = {};
	public static final char[] emptyCharBuffer = {};
}
