/*
 * Carries a numeric error code built from an ErrorGroup and a number string, and turns that code
 * into a fixed English message. The code is the group value times 100 plus the parsed number, so
 * groups 1 to 3 map to the 1xx to 3xx cases, SETUP maps to 0 to 6, and the two unprepared groups
 * use 400 and 500. getMessage and printStackTrace both derive their text from the code, so no
 * message string is stored. It extends Throwable rather than Exception, so catch (Exception)
 * blocks do not catch it.
 */
package app.raltator;

public final class ApiException extends Throwable
{
	/**
	 * Stays -1 for the no-argument constructor and for an unparsable number; -1 matches no case
	 * and reads as "Unknown error".
	 */
	private int errorCode = -1;

	public final static ErrorGroup INSTALLATION = new ErrorGroup(1);
	public final static ErrorGroup SUBMIT = new ErrorGroup(2);
	public final static ErrorGroup RANKING = new ErrorGroup(3);
	public final static ErrorGroup SUBMIT_UNPREPARED = new ErrorGroup(4);
	public final static ErrorGroup REQUEST_UNPREPARED = new ErrorGroup(5);
	public final static ErrorGroup SETUP = new ErrorGroup(0);
	
	public ApiException()
	{
		super();
	}

	/**
	 * The number is parsed before errorGroup is read, so a null, non-numeric or out-of-int-range
	 * number gives -1 even with a null group; a null group with a valid number throws
	 * NullPointerException.
	 */
	public ApiException(ErrorGroup errorGroup, String errorNumber)
	{
		try
		{
			// Example: INSTALLATION (1) with "2" gives 1*100 + 2 = 102.
			errorCode = Integer.parseInt(errorNumber) + errorGroup.value * 100; 
		}
		catch (NumberFormatException e)
		{
			errorCode = -1;
		}
	}
	
	private String messageForCode()
	{
		String message = "Unknown error";
		
		// Codes with the same meaning in several groups share one case, so an empty gamecode is
		// 101, 202 or 302. Any code not listed, such as 107 or 401, keeps the default message.
		switch(errorCode)
		{
			case   0: message = "Tool still not initiated. Did you forget to call 'KitHttpManager.init(KitScore, MainActivity)"; break;
			case  1: message = "Tried to initiate the KitHttpManager class with a null object that implements a KitScore interface."; break;
			case  2: message = "Tried to initiate the KitHttpManager class with a null MainActivity object."; break;
			case  3: message = "Warning, no family value found. Check 'scr.dat' file. Used 'nofamily' as default value."; break;
			case  4: message = "Configuration file not found. Have you updated build-impl.xml in order to generate the src.dat file during compilation?"; break;
			case  5: message = "Warning, defult configuration found. The gameCode was setup to 'test_000'. Remember to modify this value when publishing the game."; break;
			case  6: message = "Incoherent configuration. Mode 'RELEASED' and game code 'test_000' found. Check the project configuration parameters. Use 'RELEASED' mode only in publishing phase."; break;
			case 101:
			case 202:
			case 302: message = "Empty gamecode parameter."; break;
			case 102: 
			case 203: 
			case 303: message = "Error in gamecode format. Game code must be integer."; break;
			case 103: message = "Empty gameversion parameter."; break;
			case 104: 
			case 204: message = "Empty language parameter."; break;
			case 105:
			case 205: message = "Empty totalgames parameter."; break;
			case 106: message = "Empty family parameter."; break;
			case 108: message = "Invalid first execution date (yyyy-mm-dd hh:mm:ss)."; break;
			case 109: message = "Invalid JSON additional data."; break;
			case 110: 
			case 210: message = "Database error."; break;
			case 201: 
			case 301: message = "Empty installationcode parameter."; break;
			case 206: message = "Empty name parameter."; break;
			case 207: message = "Error in avatar format. Avatar must be integer."; break;
			case 208: message = "Empty bestscoretable1 parameter."; break;
			case 209: 
			case 309: message = "Database error. Installation code does not exist."; break;
			case 304: message = "Empty results parameter"; break;
			case 305: message = "Error in gettable1 format. Its value must be 'yes' or 'no'."; break;
			case 306: message = "Error in gettable2 format. Its value must be 'yes' or 'no'."; break;
			case 307: message = "Error in gettable3 format. Its value must be 'yes' or 'no'."; break;
			case 308: message = "Error in getcurrentposition format. Its value must be 'yes' or 'no'."; break;
			case 310: message = "Error in gettable4 format. Its value must be 'yes' or 'no'."; break;
			case 311: message = "Error in gettable5 format. Its value must be 'yes' or 'no'."; break;
			case 400: message = "Submitting configuration information not found. Did you forget to prepare the submitting score process?"; break;
			case 500: message = "Requesting configuration information not found. Did you forget to prepare the requesting ranking process?"; break;
		}
		
		return message;
	}
	
	@Override
	public final String getMessage()
	{
		return messageForCode();
	}

	@Override
	public final void printStackTrace()
	{
		// Writes the derived message and the numeric code on one line to standard error before the
		// usual trace, e.g. "Empty name parameter." then a tab and "Code: 206".
		System.err.println(messageForCode() + "\tCode: " + errorCode);
		super.printStackTrace();
	}
}
