/*
 * Maps a language code to one of the supported languages, with English as the default.
 */
package locale;

public enum Language {

	en("en"), fr("fr"), de("de"), sv("sv"), nl("nl"), ru("ru"), it("it"), es("es");

	public final String code;

	private Language(String code) {
		this.code = code;
	}

	public static Language fromCode(String langId) {
		if (langId != null) {
			for (final Language l : Language.values()) {
				if (l.code.equals(langId)) {
					return l;
				}
			}
		}
		// Null, unknown and wrongly-cased codes, such as "EN", all give en.
		return Language.en;
	}

}
