/*
 * Stands in for the online ranking service that app.raltator.RaltaTor talks to (the unreachable
 * raltator hosts). It answers the three POST routes the client sends, on a loopback port:
 * /getInstallationCode issues installation codes, /addOnlineScore keeps each player's best
 * score per game and table, /getRaltaTor answers the five tables sorted by score with the
 * caller's current position. Bodies are form-encoded and replies are JSON, both ISO-8859-1 as
 * the client writes and reads them. Point the client here with -Draltator.url=<getUrl()>.
 * Given a file, it keeps its codes and scores there, so they outlast a restart as a server's do.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RankingServer
{
	private static final String[] GETTABLE_DETAILS = {"5", "6", "7", "10", "11"};

	private final HttpServer http;
	private final Set<String> installations = new HashSet<String>();
	/** game code -> five tables, each kept in submission order. */
	private final Map<String, List<List<String[]>>> games = new HashMap<String, List<List<String[]>>>();
	/** installation code -> avatar of the last player who submitted from it. */
	private final Map<String, String> lastPlayer = new HashMap<String, String>();
	private int nextCode = 1000;
	private File state;

	private RankingServer(int port) throws IOException
	{
		// Binds only the loopback address, so unlike the remote ranking hosts it answers only
		// clients on the same machine.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts on the given loopback port; 0 takes a free one. */
	public static RankingServer start(int port) throws IOException
	{
		// Started without a file, the server keeps codes and scores only in memory, so they are
		// lost when it stops, unlike a server that keeps them across restarts.
		RankingServer server = new RankingServer(port);
		server.http.start();
		return server;
	}

	/** Starts with the codes and scores kept in the file, if there is one, and keeps them there. */
	@SuppressWarnings("unchecked")
	public static RankingServer start(int port, File state) throws IOException, ClassNotFoundException
	{
		RankingServer server = start(port);
		server.state = state;
		if(state.exists())
		{
			try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(state)))
			{
				server.installations.addAll((Set<String>) in.readObject());
				server.games.putAll((Map<String, List<List<String[]>>>) in.readObject());
				server.lastPlayer.putAll((Map<String, String>) in.readObject());
				server.nextCode = in.readInt();
			}
		}
		return server;
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	public String getUrl()
	{
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getUrl());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String reply;
		if(!exchange.getRequestMethod().equals("POST")) reply = null;
		else
		{
			Map<String, String> form = parseForm(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			if(path.equals("/getInstallationCode")) reply = installationCode(form);
			else if(path.equals("/addOnlineScore")) reply = addOnlineScore(form);
			else if(path.equals("/getRaltaTor")) reply = getRaltaTor(form);
			else reply = null;
		}
		if(state != null && reply != null)
		{
			try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(state)))
			{
				out.writeObject(installations);
				out.writeObject(games);
				out.writeObject(lastPlayer);
				out.writeInt(nextCode);
			}
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=ISO-8859-1");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		Map<String, String> form = new HashMap<String, String>();
		for(String pair : bytes.toString(StandardCharsets.ISO_8859_1).split("&"))
		{
			if(pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, StandardCharsets.ISO_8859_1), URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
		}
		return form;
	}

	private static boolean empty(Map<String, String> form, String name)
	{
		String value = form.get(name);
		return value == null || value.isEmpty();
	}

	private static boolean isInt(String value)
	{
		try
		{
			Integer.parseInt(value);
			return true;
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}

	private static String error(String details)
	{
		return "{\"status\":\"ERROR\",\"status_details\":\"" + details + "\"}";
	}

	private String installationCode(Map<String, String> form)
	{
		String[] required = {"gamecode", "gameversion", "language", "totalgames", "family"};
		String[] details = {"1", "3", "4", "5", "6"};
		for(int i = 0; i < required.length; i++)
		{
			if(empty(form, required[i])) return error(details[i]);
		}
		String date = form.get("firstexecutiondate");
		if(date == null || !date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) return error("8");
		String code = String.valueOf(nextCode++);
		installations.add(code);
		return "{\"status\":\"OK\",\"installationcode\":\"" + code + "\"}";
	}

	private List<List<String[]>> tables(String gameCode)
	{
		List<List<String[]>> tables = games.get(gameCode);
		if(tables == null)
		{
			tables = new ArrayList<List<String[]>>();
			for(int i = 0; i < 5; i++) tables.add(new ArrayList<String[]>());
			games.put(gameCode, tables);
		}
		return tables;
	}

	/** Rows are {name, avatar, score}; a player (avatar) keeps one row holding the best score. */
	private String addOnlineScore(Map<String, String> form)
	{
		if(empty(form, "installationcode")) return error("1");
		if(!installations.contains(form.get("installationcode"))) return error("9");
		if(empty(form, "gamecode")) return error("2");
		if(empty(form, "language")) return error("4");
		if(empty(form, "totalgames")) return error("5");
		if(empty(form, "name")) return error("6");
		if(!isInt(form.get("avatar"))) return error("7");
		if(!isInt(form.get("bestscoretable1"))) return error("8");
		List<List<String[]>> tables = tables(form.get("gamecode"));
		for(int t = 0; t < 5; t++)
		{
			String score = form.get("bestscoretable" + (t + 1));
			if(score == null || !isInt(score)) continue;
			String[] row = null;
			for(String[] r : tables.get(t))
			{
				if(r[1].equals(form.get("avatar"))) row = r;
			}
			if(row == null) tables.get(t).add(new String[] {form.get("name"), form.get("avatar"), score});
			else
			{
				row[0] = form.get("name");
				if(Integer.parseInt(score) > Integer.parseInt(row[2])) row[2] = score;
			}
		}
		lastPlayer.put(form.get("installationcode"), form.get("avatar"));
		return "{\"status\":\"OK\"}";
	}

	private String getRaltaTor(Map<String, String> form)
	{
		if(empty(form, "installationcode")) return error("1");
		if(!installations.contains(form.get("installationcode"))) return error("9");
		if(empty(form, "gamecode")) return error("2");
		if(empty(form, "results") || !isInt(form.get("results"))) return error("4");
		for(int t = 0; t < 5; t++)
		{
			String get = form.get("gettable" + (t + 1));
			if(get != null && !get.equals("yes") && !get.equals("no")) return error(GETTABLE_DETAILS[t]);
		}
		String position = form.get("getcurrentposition");
		if(!"yes".equals(position) && !"no".equals(position)) return error("8");
		int results = Integer.parseInt(form.get("results"));
		String current = "yes".equals(position) ? lastPlayer.get(form.get("installationcode")) : null;
		List<List<String[]>> tables = tables(form.get("gamecode"));
		StringBuilder json = new StringBuilder("{\"status\":\"OK\"");
		for(int t = 0; t < 5; t++)
		{
			json.append(",\"table").append(t + 1).append("\":{\"results\":");
			List<String[]> sorted = new ArrayList<String[]>(tables.get(t));
			// Stable sort: equal scores keep the earlier submission first.
			sorted.sort((a, b) -> Integer.compare(Integer.parseInt(b[2]), Integer.parseInt(a[2])));
			if(!"yes".equals(form.get("gettable" + (t + 1)))) json.append("null");
			else
			{
				json.append('[');
				for(int i = 0; i < Math.min(results, sorted.size()); i++)
				{
					if(i > 0) json.append(',');
					appendRow(json.append('{'), "", sorted.get(i)).append('}');
				}
				json.append(']');
			}
			int rank = 0;
			for(int i = 0; current != null && i < sorted.size() && rank == 0; i++)
			{
				if(sorted.get(i)[1].equals(current)) rank = i + 1;
			}
			json.append(",\"currentposition\":").append(rank);
			if(rank != 0) appendRow(json.append(','), "current", sorted.get(rank - 1));
			json.append('}');
		}
		return json.append('}').toString();
	}

	private static StringBuilder appendRow(StringBuilder json, String prefix, String[] row)
	{
		return json.append(quote(prefix + "name")).append(':').append(quote(row[0])).append(',')
			.append(quote(prefix + "avatar")).append(':').append(quote(row[1])).append(',')
			.append(quote(prefix + "score")).append(':').append(Integer.parseInt(row[2]));
	}

	private static String quote(String s)
	{
		StringBuilder sb = new StringBuilder("\"");
		for(char c : s.toCharArray())
		{
			if(c == '"' || c == '\\') sb.append('\\').append(c);
			else if(c < ' ') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}
}
