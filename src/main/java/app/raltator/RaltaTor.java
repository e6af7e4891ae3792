/*
 * Static client for an online ranking service: public setters and request methods queue values
 * into shared JsonObjects, and package-level methods turn them into form-encoded POSTs and parse
 * the JSON replies. init() stores the listener and Activity, creates the ranking store and starts
 * an InitThread; initialize() then reads a packaged resource, the app version and saved
 * preferences into sessionData and sets initialized, which each public queueing method requires.
 * initSession(), fetchRankings() and submitScore() clear idle and start worker threads,
 * beginOperation() and endOperation() let one holder of the lock's flag run at a time, and
 * finishOperation() sets idle again. fetchRaltaTor() and submitOnlineScore() first obtain an
 * installation code while sessionData still holds "-1", and notifySuccess() persists it.
 */
package app.raltator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import json.JsonException;
import json.JsonObject;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class RaltaTor 
{
	/**
	 * True when the resource's mode segment is "DEBUG"; postRequest() then targets the staging
	 * host. Only initialize() assigns it.
	 */
	static boolean staging;
	static ProgressListener listener;
	static Activity activity;
	/**
	 * Pending score form (name, avatar, best scores) built by the setters and consumed, then
	 * nulled, by submitOnlineScore().
	 */
	private static JsonObject scores;
	/**
	 * Pending fetch flags; fetchRaltaTor() refuses to run while this is null and nulls it once the
	 * form is built.
	 */
	private static JsonObject requestData;
	/**
	 * Session values filled by initialize(); read when asking for an installation code and sent
	 * with each fetch and submit.
	 */
	static JsonObject sessionData;
	/**
	 * Created by init() and filled by RankingTables.loadTables() after a successful fetch; the
	 * getters fall back to defaults while it is null.
	 */
	private static RankingTables store;
	private static StringBuffer log = new StringBuffer();
	/**
	 * Set true only at the end of initialize(); until then the public setters and request methods
	 * print an ApiException and store nothing.
	 */
	static boolean initialized = false;
	static boolean available = false;
	/**
	 * Cleared by the three operation starters and set again by finishOperation(); isIdle() and
	 * isOnlineReady() report it.
	 */
	static boolean idle = true;
	/**
	 * Monitor and flag shared by beginOperation() and endOperation().
	 */
	static PendingFlag lock = new PendingFlag();
	
	public static int getRank(int table)
	{
		// -1 is returned until initialization has finished and the store exists.
		int rank = -1;
		if(initialized && store != null)
		{
			rank = RankingTables.getRank(store, table);
		}
		return rank;
	}
	
	public static String getPlayerName(int table, int position)
	{
		String name = "nobody";
		if(initialized && store != null)
		{
			name = RankingTables.getPlayerName(store, table, position);
		}
		return name;
	}
	
	public static String getAvatar(int table, int position)
	{
		String avatar = "noavatar";
		if(initialized && store != null)
		{
			avatar = RankingTables.getAvatar(store, table, position);
		}
		return avatar;
	}
	
	public static int getBestScore(int table, int position)
	{
		// Integer.MIN_VALUE is returned before initialization or while the store is missing.
		int score = Integer.MIN_VALUE;
		if(initialized && store != null)
		{
			score = RankingTables.getBestScore(store, table, position);
		}
		return score;
	}
	
	public static void requestAllTables()
	{
		if(initialized)
		{
			// Flags accumulate across calls until fetchRaltaTor() sends them and clears
			// requestData.
			if(requestData == null) requestData = new JsonObject();
			try
			{
				requestData.put("gettable1", "yes");
				requestData.put("gettable2", "yes");
				requestData.put("gettable3", "yes");
				requestData.put("gettable4", "yes");
				requestData.put("gettable5", "yes");
			}
			catch(JsonException je){ je.printStackTrace(); }
		}
		else
		{
			try
			{
				// Before initialization the request is dropped; the exception is thrown only so
				// its stack trace gets printed.
				throw new ApiException(ApiException.SUBMIT, "0");
			}
			catch(ApiException ae){ ae.printStackTrace(); }
		}
	}
	
	public static void setLanguage(LanguageSetting language)
	{
		if(initialized)
		{
			try
			{
				// Written straight into sessionData, so it changes the language sent with later
				// submissions and installation-code requests.
				sessionData.put("language", language.toString());
			}
			catch(JsonException je){ je.printStackTrace(); }
		}
		else
		{
			try
			{
				throw new ApiException(ApiException.SUBMIT, "0");
			}
			catch(ApiException ae){ ae.printStackTrace(); }
		}
	}
	
	public static void init(ProgressListener listener, Activity activity)
	{
		try  
		{
			// Calls after initialization has finished are ignored.
			if(!initialized)
			{
				// A null Activity leaves listener, activity and store untouched, so no thread is
				// started.
				if(activity == null) throw new ApiException(ApiException.SUBMIT, "2");
				RaltaTor.listener = listener;
				RaltaTor.activity = activity;
				// The store exists before the thread runs, but the getters still return defaults
				// until initialized is true.
				store = new RankingTables();
				new InitThread().start();
			}
		} 
		catch(ApiException ae){ ae.printStackTrace(); }
	}
	
	public static void setPlayerName(String name)
	{
		if(initialized)
		{
			// The form is created lazily and keeps earlier values, so a name set once stays until
			// submitOnlineScore() clears the whole form.
			if(scores == null) scores = new JsonObject();
			try
			{
				scores.put("name", name);
			}
			catch(JsonException je){ je.printStackTrace(); }
		}
		else
		{
			try
			{
				throw new ApiException(ApiException.SUBMIT, "0");
			}
			catch(ApiException ae){ ae.printStackTrace(); }
		}
	}
	
	public static void requestCurrentPosition()
	{
		if(initialized)
		{
			if(requestData == null) requestData = new JsonObject();
			try
			{
				requestData.put("getcurrentposition", "yes");
			}
			catch(JsonException je){ je.printStackTrace(); }
		}
		else
		{
			try
			{
				throw new ApiException(ApiException.SUBMIT, "0");
			}
			catch(ApiException ae){ ae.printStackTrace(); }
		}
	}
	
	public static void requestResults(int results)
	{
		if(initialized)
		{
			// Zero or negative counts are ignored without a message, leaving any earlier count
			// queued.
			if(results > 0)
			{
				if(requestData == null) requestData = new JsonObject();
				try
				{
					requestData.put("results", results);
				}
				catch(JsonException je){ je.printStackTrace(); }
			}
		}
		else
		{
			try
			{
				throw new ApiException(ApiException.SUBMIT, "0");
			}
			catch(ApiException ae){ ae.printStackTrace(); }
		}
	}
	
	public static void setAvatar(String avatar)
	{
		if(initialized)
		{
			if(scores == null) scores = new JsonObject();
			try
			{
				scores.put("avatar", avatar);
			}
			catch(JsonException je){ je.printStackTrace(); }
		}
		else
		{
			try
			{
				throw new ApiException(ApiException.SUBMIT, "0");
			}
			catch(ApiException ae){ ae.printStackTrace(); }
		}
	}
	
	public static void setBestScoreTable1(int score)
	{
		if(initialized)
		{
			if(scores == null) scores = new JsonObject();
			try
			{
				// Required: validateScore() rejects a form without this key.
				scores.put("bestscoretable1", score);
			}
			catch(JsonException je){ je.printStackTrace(); }
		}
		else
		{
			try
			{
				throw new ApiException(ApiException.SUBMIT, "0");
			}
			catch(ApiException ae){ ae.printStackTrace(); }
		}
	}
	
	public static void setBestScoreTable2(int score)
	{
		if(initialized)
		{
			if(scores == null) scores = new JsonObject();
			try
			{
				// Optional on submit: submitOnlineScore() leaves it out when it is missing or
				// equals -1.
				scores.put("bestscoretable2", score);
			}
			catch(JsonException je){ je.printStackTrace(); }
		}
		else
		{
			try
			{
				throw new ApiException(ApiException.SUBMIT, "0");
			}
			catch(ApiException ae){ ae.printStackTrace(); }
		}
	}
	
	public static void initSession()
	{
		// Nothing here checks idle, so callers must consult isIdle() before starting another
		// operation. finishOperation() clears the flag.
		idle = false; // prevent further parallel calls.
		new ReloadThread().start();
	}
	
	public static void fetchRankings()
	{
		idle = false; // prevent further parallel calls.
		new RequestThread().start();
	}
	
	public static void submitScore()
	{
		idle = false; // prevent further parallel calls.
		new SubmitThread().start();
	}
	
	static void beginOperation()
	{
		synchronized(lock)
		{
			// The flag is taken while holding the monitor, so an endOperation() that runs
			// before wait() is not lost. The loop also absorbs spurious wakeups. Taking the flag
			// clears it, so one operation runs at a time.
			while(!PendingFlag.take(lock))
			{
				try
				{
					lock.wait();
				}
				catch(InterruptedException ie){ ie.printStackTrace(); }
			}
		}
	}
	
	/**
	 * Only flips idle; releasing the lock is done by endOperation().
	 */
	static void finishOperation()
	{
		idle = true;
	}
	
	static void endOperation()
	{
		synchronized(lock)
		{
			// Makes the flag takeable again and wakes one thread waiting in beginOperation();
			// notify() wakes a single waiter, matching the single flag.
			PendingFlag.reset(lock);
			lock.notify();
		}
	}
	
	static void initialize()
	{
		String version = null;
		// Runs once; after success a second call leaves sessionData as it is.
		if(!initialized)
		{
			sessionData = new JsonObject();
			DataInputStream stream = null;
			try
			{
				String family;
				String gameCode;
				try
				{
					stream = new DataInputStream(activity.getClass().getResourceAsStream("/scr.dat"));
					// Zero-padded "family_gamecode_mode"; the game code itself contains one underscore.
					byte[] bytes = new byte[200];
					// Unread bytes stay zero, so the text ends at the first NUL whether the
					// padding came from the file or from the empty buffer.
					stream.read(bytes);
					String raw = new String(bytes, 0, 200, "UTF-8");
					String data = raw.substring(0, raw.indexOf(0));
					// For "fam_ab_12_DEBUG": family is "fam", rest is "ab_12_DEBUG", the second
					// underscore of rest sits at index 5, so gameCode is "ab_12" and the mode
					// "DEBUG" sets staging.
					int separator = data.indexOf("_");
					family = data.substring(0, separator);
					try
					{
						// These checks only print a stack trace; parsing goes on with the values
						// read.
						if(family.equals("")) throw new ApiException(ApiException.SUBMIT, "3");
					}
					catch(ApiException ae){ ae.printStackTrace(); }
					String rest = data.substring(separator + 1, data.length());
					int modeSeparator = rest.indexOf("_", rest.indexOf("_") + 1);
					gameCode = rest.substring(0, modeSeparator);
					try
					{
						if(gameCode.equals("test_000")) throw new ApiException(ApiException.SUBMIT, "5");
					}
					catch(ApiException ae){ ae.printStackTrace(); }
					staging = rest.substring(modeSeparator + 1, rest.length()).equals("DEBUG");
					try
					{
						if(!staging && gameCode.equals("test_000")) throw new ApiException(ApiException.SUBMIT, "6");
					}
					catch(ApiException ae){ ae.printStackTrace(); }
					stream.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					// Fallback values used when the resource cannot be read.
					gameCode = "test_000";
					staging = false;
					family = "nofamily";
				}
				finally
				{
					if(stream != null)
					{
						try
						{
							stream.close();
						}
						catch(Exception e){ e.printStackTrace(); }
					}
				}
				try
				{
					// A lookup failure leaves version null, which becomes "0.0.0" below.
					version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
				}
				catch(Exception e){ e.printStackTrace(); }
				String device = Build.BRAND + " " + Build.MODEL;
				sessionData.put("gamecode", gameCode == null? "" : gameCode);
				sessionData.put("gameversion", version == null? "0.0.0" : version);
				// English is the default until setLanguage() replaces it.
				sessionData.put("language", new LanguageSetting(LanguageSetting.ENGLISH).toString());
				// No method in this class changes totalgames after this.
				sessionData.put("totalgames", 0);
				sessionData.put("family", family == null? "nofamily" : family);
				sessionData.put("devicedata", device == null? "null" : device);
				sessionData.put("jsonadditionaldata", "");
			}
			catch(JsonException je){ je.printStackTrace(); }
			// Mode 0 is MODE_PRIVATE. The installation code and first execution date survive
			// restarts in the shape written by notifySuccess().
			String saved = activity.getSharedPreferences("CON_CONF", 0).getString("JSON_CONF", "");
			if(!saved.equals(""))
			{
				try
				{
					// A parse failure here is only printed and can leave the installation keys
					// missing from sessionData.
					JsonObject savedConfig = new JsonObject(saved);
					sessionData.put("installationcode", savedConfig.getString("installationcode"));
					sessionData.put("firstexecutiondate", savedConfig.getString("firstexecutiondate"));
				}
				catch(JsonException je){ je.printStackTrace(); }
			}
			else
			{
				try
				{
					// "-1" means no installation code yet; requestInstallationCode() and
					// hasInstallation() test for it.
					sessionData.put("installationcode", "-1");
					// Current time as "yyyy-MM-dd HH:mm:ss".
					StringBuffer date = new StringBuffer();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date());
					int year = calendar.get(Calendar.YEAR);
					// Calendar.MONTH counts from 0, hence the +1; each one-digit field below gets
					// a leading zero, so month 3 prints as "03" while 12 stays "12".
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					int second = calendar.get(Calendar.SECOND);
					date.append(year).append("-").append(month < 10? "0" : "").append(month).append("-")
						.append(day < 10? "0" : "").append(day).append(" ").append(hour < 10? "0" : "")
						.append(hour).append(":").append(minute < 10? "0" : "").append(minute).append(":")
						.append(second < 10? "0" : "").append(second);
					sessionData.put("firstexecutiondate", date.toString());
				}
				catch(JsonException je){ je.printStackTrace(); }
			}
			// Set even when steps above failed and only printed errors, so public calls are
			// accepted from here on.
			initialized = true;
		}
	}
	
	static void notifySuccess()
	{
		// Writes the two keys that initialize() reads back from the same preferences name and key;
		// a code still equal to "-1" is stored as is and triggers a new request on the next run.
		SharedPreferences preferences = activity.getSharedPreferences("CON_CONF", 0);
		JsonObject savedConfig = new JsonObject();
		try
		{
			savedConfig.put("installationcode", sessionData.getString("installationcode"));
			savedConfig.put("firstexecutiondate", sessionData.getString("firstexecutiondate"));
		}
		catch(JsonException je){ je.printStackTrace(); }
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("JSON_CONF", savedConfig.toString());
		// commit() writes synchronously, so the values are stored before this returns.
		editor.commit();
	}
	
	/**
	 * Returns the response body as text, or null when the status is not 200, an I/O or protocol
	 * error occurs, or the body is empty.
	 */
	private static String postRequest(String route, List<BasicNameValuePair> nameValuePairs)
	{
		StringBuffer result = new StringBuffer();
		InputStream requestStream = null;
		DataInputStream responseStream = null;
		try
		{
			HttpClient client = new DefaultHttpClient();
			// The staging flag read from the resource file selects the host, unless raltator.url is set.
			HttpPost request = new HttpPost(System.getProperty("raltator.url", staging? "https://staging.raltator.example" : "https://www.raltator.example")+route);
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResponse = client.execute(request);
            int responseCode = httpResponse.getStatusLine().getStatusCode(); 
            if(responseCode == 200) 
            {
            	requestStream = httpResponse.getEntity().getContent();
            	responseStream = new DataInputStream(requestStream);
            }
            else throw new IOException("HTTP response code: "+responseCode);
            try 
            {
            	int line;
    			// The loop ends only through an exception, EOFException being the normal end of
    			// the body; each byte becomes one char in the range 0 to 255.
    			while(true)
    			{
    				line = responseStream.readUnsignedByte();
    				result.append((char) line);
    			}
    		} 
            catch(EOFException e)
            {
    			try 
    			{
    				responseStream.close();
    			} 
    			catch (Exception ne) 
    			{
    				ne.printStackTrace();
    			}
    		}
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
        catch (ClientProtocolException e) 
        {
            System.err.println("Error found while trying to connect: "+e.toString());
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        } 
        catch (ClassCastException e)
        {
        	// A ClassCastException during the request becomes an unchecked exception, the one
        	// error here that reaches the caller.
        	throw new IllegalArgumentException("Not an HTTP URL");
        }
        finally
        {
        	try 
        	{
				if(responseStream != null) responseStream.close();
			} 
        	catch (IOException e) 
			{
				e.printStackTrace();
			}
        }
        String output = null;
        if(result.length() != 0) output = result.toString();
        return output;
	}
	
	/**
	 * Returns true only when the reply parses, its status is "OK" and the tables have been loaded
	 * into the store.
	 */
	static boolean fetchRaltaTor()
	{
		boolean r = false;
		try
		{
			JsonObject json;
			// Without queued flags nothing is sent and false is returned.
			if(requestData == null) throw new ApiException(ApiException.REQUEST_UNPREPARED, "0");
			// Makes sure an installation code exists before it is sent; if that request fails,
			// "-1" is sent.
			requestInstallationCode();
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("installationcode", sessionData.getString("installationcode")));
			nameValuePairs.add(new BasicNameValuePair("jsonadditionaldata", sessionData.getString("jsonadditionaldata")));
			nameValuePairs.add(new BasicNameValuePair("gamecode", sessionData.getString("gamecode")));
			// Each optional flag is added only when optString yields a non-null value;
			// getcurrentposition is always sent, as "no" when absent.
			String results = requestData.optString("results");
			if(results != null) nameValuePairs.add(new BasicNameValuePair("results", results));
			String gt1 = requestData.optString("gettable1");
			if(gt1 != null) nameValuePairs.add(new BasicNameValuePair("gettable1", gt1));
			String gt2 = requestData.optString("gettable2");
			if(gt2 != null) nameValuePairs.add(new BasicNameValuePair("gettable2", gt2));
			String gt3 = requestData.optString("gettable3");
			if(gt3 != null) nameValuePairs.add(new BasicNameValuePair("gettable3", gt3));
			String gt4 = requestData.optString("gettable4");
			if(gt4 != null) nameValuePairs.add(new BasicNameValuePair("gettable4", gt4));
			String gt5 = requestData.optString("gettable5");
			if(gt5 != null) nameValuePairs.add(new BasicNameValuePair("gettable5", gt5));
			String cp = requestData.optString("getcurrentposition");
			if(cp == null) cp = "no";
			nameValuePairs.add(new BasicNameValuePair("getcurrentposition", cp));
			// Cleared before posting, so a failed request loses the queued flags and they must be
			// requested again.
			requestData = null; // volátil
			String rawData = postRequest("/getRaltaTor", nameValuePairs);
			try  
			{
				if(rawData == null) throw new ApiException();
				json = new JsonObject(rawData);
				// A status other than "OK" raises an ApiException carrying status_details, and the
				// store is left as it was.
				if(!json.getString("status").equals("OK")) 
				{
					String info = json.getString("status_details");
					throw new ApiException(ApiException.RANKING, info);
				}
				RankingTables.loadTables(store, json);
				r = true;
			} 
			catch(ApiException ae){ ae.printStackTrace(); }
		}
		catch(ApiException ae){ ae.printStackTrace(); }
		catch(JsonException je){ je.printStackTrace(); }
		return r;
	}
	
	/**
	 * Sends the queued score form; returns true only when the server replies with status "OK".
	 */
	static boolean submitOnlineScore()
	{
		boolean r = false;
		// Without a name and a table-1 score nothing is sent and scores stays queued.
		if(validateScore())
		{
			try
			{
				JsonObject json;
				if(scores == null) throw new ApiException(ApiException.RANKING, "0");
				requestInstallationCode();
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("installationcode", sessionData.getString("installationcode")));
				nameValuePairs.add(new BasicNameValuePair("gamecode", sessionData.getString("gamecode")));
				// Should any getString here throw, control leaves before scores is cleared,
				// keeping the form for another try.
				nameValuePairs.add(new BasicNameValuePair("name", scores.getString("name")));
				nameValuePairs.add(new BasicNameValuePair("avatar", scores.getString("avatar")));
				nameValuePairs.add(new BasicNameValuePair("totalgames",sessionData.getString("totalgames")));
				nameValuePairs.add(new BasicNameValuePair("bestscoretable1",scores.getString("bestscoretable1")));
				try  
				{
					// Tables 2 to 5 are optional: a missing key or a value of -1 leaves the
					// parameter out. Only tables 1 and 2 have setters in this class.
					int bestscoretable2 = scores.getInt("bestscoretable2");
					if(bestscoretable2 != -1)
					{
						nameValuePairs.add(new BasicNameValuePair("bestscoretable2",String.valueOf(bestscoretable2)));
					}
				} catch(JsonException je){ }
				try 
				{
					int bestscoretable3 = scores.getInt("bestscoretable3");
					if(bestscoretable3 != -1)
					{
						nameValuePairs.add(new BasicNameValuePair("bestscoretable3",String.valueOf(bestscoretable3)));
					}
				} catch(JsonException je){}
				try 
				{
					int bestscoretable4 = scores.getInt("bestscoretable4");
					if(bestscoretable4 != -1)
					{
						nameValuePairs.add(new BasicNameValuePair("bestscoretable4",String.valueOf(bestscoretable4)));
					}
				} catch(JsonException je){}
				try 
				{
					int bestscoretable5 = scores.getInt("bestscoretable5");
					if(bestscoretable5 != -1)
					{
						nameValuePairs.add(new BasicNameValuePair("bestscoretable5",String.valueOf(bestscoretable5)));
					}
				} catch(JsonException je){}
				nameValuePairs.add(new BasicNameValuePair("language",sessionData.getString("language")));
				nameValuePairs.add(new BasicNameValuePair("jsonadditionaldata",sessionData.getString("jsonadditionaldata")));
				// Cleared before posting, so a failed submit also drops the form.
				scores = null; // volátil: delete.
				String rawData = postRequest("/addOnlineScore", nameValuePairs);
				try 
	            {
					if(rawData == null) throw new ApiException();
					json = new JsonObject(rawData);
					if(!json.getString("status").equals("OK")) 
					{
						String info = json.getString("status_details");
						throw new ApiException(ApiException.SUBMIT, info);
					}
					else r = true;
				} 
	            catch(ApiException ae){ ae.printStackTrace(); }
			}
			catch(ApiException ae){ ae.printStackTrace(); }
			catch(JsonException je){ je.printStackTrace(); }
		}
		return r;
	}
	
	static boolean hasInstallation()
	{
		boolean hasInstallation = false;
		// May post an installation-code request first; the result is true when sessionData then
		// holds a code other than "-1".
		requestInstallationCode();
		String code;
		try 
		{
			code = sessionData.getString("installationcode");
			if(code != null && !code.equals("-1")) hasInstallation = true;
		} 
		catch (JsonException je)
		{
			je.printStackTrace();
		}
		return hasInstallation;
	}
	
	/**
	 * Both checks run even when the first fails, because the second sits in finally; each failure
	 * prints its own message.
	 */
	private static boolean validateScore()
	{
		boolean r = true;
		if(scores != null)
		{
			try 
			{
				scores.getString("name");
			} 
			catch (JsonException je) 
			{
				je.printStackTrace();
				System.err.println("No name for score specified.");
				r = false;
			}
			finally
			{
				try 
				{
					scores.getInt("bestscoretable1");
				} 
				catch (JsonException je) 
				{
					je.printStackTrace();
					System.err.println("No score for ranking table number 1 specified.");
					r = false;
				}
			}
		}
		else
		{
			r = false;
			System.err.println("No information specified for submit score form");
		}
		return r;
	}
	
	private static void requestInstallationCode()
	{
		try
		{
			boolean request = false;
			String install = sessionData.getString("installationcode");
			// Only a missing or "-1" code triggers the request; once the server has returned one,
			// later calls send nothing.
			if(install == null || install.equals("-1")) request = true;
			if(request)
			{
				// Build input parameters.
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// Session values are copied into a JsonObject and read back as strings to build
				// the form.
				JsonObject json = new JsonObject();
				json.put("gamecode", sessionData.getString("gamecode"));
				json.put("gameversion", sessionData.getString("gameversion"));
				json.put("language", sessionData.getString("language"));
				json.put("totalgames", sessionData.getInt("totalgames"));
				json.put("family", sessionData.getString("family"));
				json.put("devicedata", sessionData.getString("devicedata"));
				json.put("firstexecutiondate", sessionData.getString("firstexecutiondate"));
				json.put("jsonadditionaldata", sessionData.getString("jsonadditionaldata"));
				nameValuePairs.add(new BasicNameValuePair("gamecode", json.getString("gamecode")));
				nameValuePairs.add(new BasicNameValuePair("gameversion", json.getString("gameversion")));
				nameValuePairs.add(new BasicNameValuePair("language", json.getString("language")));
				nameValuePairs.add(new BasicNameValuePair("totalgames", json.getString("totalgames")));
				nameValuePairs.add(new BasicNameValuePair("family", json.getString("family")));
				nameValuePairs.add(new BasicNameValuePair("devicedata", json.getString("devicedata")));
				nameValuePairs.add(new BasicNameValuePair("firstexecutiondate", json.getString("firstexecutiondate")));
				nameValuePairs.add(new BasicNameValuePair("jsonadditionaldata", json.getString("jsonadditionaldata")));
				String rawData = postRequest("/getInstallationCode", nameValuePairs);
				try
				{
					if(rawData == null) throw new ApiException();
					else
					{
						JsonObject installationData = new JsonObject(rawData);
						String status = installationData.getString("status");
						// Any status other than "OK" keeps "-1", so the next network call asks
						// again; a new code lives only in sessionData until notifySuccess()
						// persists it.
						if(!status.equals("OK"))
						{
							String status_remarks = installationData.getString("status_details");
							throw new ApiException(ApiException.INSTALLATION, status_remarks);
						}
						else sessionData.put("installationcode", installationData.getString("installationcode"));
					}
				}
				catch(ApiException ae){ ae.printStackTrace(); }
			}
		} 
		catch (JsonException je)
		{
			je.printStackTrace();
		}
		
	}
	
	public static boolean isOnlineReady()
	{
		// Parsed as (initialized && idle) ? available : false, so available is reported only while
		// no operation is running.
		return initialized && idle? available : false;
	}
	
	public static boolean isIdle()
	{
		return initialized && idle;
	}
}
