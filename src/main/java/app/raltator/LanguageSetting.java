/*
 * Stores its own copy of a language code and renders it as a name through
 * LanguageCode.displayName.
 */
package app.raltator;

public final class LanguageSetting {
	private LanguageCode language;
	
	public LanguageSetting(){
		language = new LanguageCode(); // ENGLISH
	}
	
	/**
	 * Copies the code, so later writes to the caller's LanguageCode field do not change this
	 * setting; a null argument throws NullPointerException.
	 */
	public LanguageSetting(LanguageCode language){
		this.language = new LanguageCode(language);
	}
	
	public final static LanguageCode ENGLISH = new LanguageCode(0);
	public final static LanguageCode SPANISH = new LanguageCode(1);
	public final static LanguageCode BRAZILIAN = new LanguageCode(2);
	public final static LanguageCode ARABIC = new LanguageCode(3);
	public final static LanguageCode BENGALI = new LanguageCode(4);
	public final static LanguageCode RUSSIAN = new LanguageCode(5);
	
	@Override
	public final String toString(){
		return LanguageCode.displayName(language);
	}
}
