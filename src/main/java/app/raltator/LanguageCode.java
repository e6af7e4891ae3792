/*
 * Wraps an integer language code and maps it to a lowercase language name.
 */
package app.raltator;

public final class LanguageCode {
	int code;
	
	LanguageCode(){
		code = 0;
	}
	
	LanguageCode(int code){
		this.code = code;
	}
	
	LanguageCode(LanguageCode language){
		code = language.code;
	}
	
	/**
	 * Codes 1 to 5 get their own names; 0 and every other value fall back to "english". A null
	 * argument throws NullPointerException.
	 */
	static String displayName(LanguageCode language){
		String languageDisplay = "english";
		
		switch(language.code){
			case 1: languageDisplay = "spanish"; break;
			case 2: languageDisplay = "brazilian"; break;
			case 3: languageDisplay = "arabic"; break;
			case 4: languageDisplay = "bengali"; break;
			case 5: languageDisplay = "russian"; break;
		}
		
		return languageDisplay;
	}
}
