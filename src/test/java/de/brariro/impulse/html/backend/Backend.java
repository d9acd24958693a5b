package de.brariro.impulse.html.backend;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Starts the packaged bundle in Equinox the way the README does, in a process of its own, and
 * talks to it over websockets.
 */
class Backend implements AutoCloseable {

	final Process process;
	final Path dir;
	final List<String> log = new ArrayList<>();
	int port;
	private final List<Client> clients = new ArrayList<>();

	Backend(String... properties) throws Exception {
		dir = Files.createTempDirectory("backend");
		// port=0 leaves the port choice to the server. The chosen port is read back from the log
		// line awaited below.
		List<String> command = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dport=0",
				"-Dosgi.noShutdown=true", "-Declipse.ignoreApp=true", "-Dosgi.bundles=reference:file:" + System.getProperty("bundle.jar") + "@start"));
		command.addAll(Arrays.asList(properties));
		command.addAll(Arrays.asList("-jar", System.getProperty("framework.jar"), "-configuration", dir.resolve("configuration").toString(), "-consoleLog"));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Draining the output keeps the child process from blocking on a full pipe and collects
		// each line for awaitLog.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;)
					synchronized (log) {
						log.add(line);
						log.notifyAll();
					}
			} catch (Exception e) {
			}
		});
		// Daemon, so the reader cannot keep the test JVM alive after the tests end.
		reader.setDaemon(true);
		reader.start();
		Matcher m = Pattern.compile("Server started at:(\\d+)\\.").matcher(awaitLog("Server started at:"));
		// Without a match, port stays 0.
		if (m.find())
			port = Integer.parseInt(m.group(1));
	}

	/** Waits for a log line that contains the text and returns it. */
	String awaitLog(String text) throws InterruptedException {
		// The whole log is scanned again on every pass, so a line that was already awaited is
		// found again. IdeIT relies on this.
		long end = System.currentTimeMillis() + 60000;
		synchronized (log) {
			while (System.currentTimeMillis() < end) {
				for (String line : log)
					if (line.contains(text))
						return line;
				// wait releases the lock, so the reader thread can add lines meanwhile. The 60
				// second deadline is checked at least every half second.
				log.wait(500);
			}
		}
		throw new AssertionError("no log line with '" + text + "' in:\n" + String.join("\n", log));
	}

	Client connect(String path) throws Exception {
		Client client = new Client();
		client.client.start();
		client.session = client.client.connect(client, URI.create("ws://localhost:" + port + path)).get(60, TimeUnit.SECONDS);
		clients.add(client);
		return client;
	}

	/** Connects an /ide client and sends init with the preference folders below the backend's folder. */
	Client initIde() throws Exception {
		Client ide = connect("/ide");
		ide.send(msg(0, "init", "x0", new JSONObject(), "s1", dir.resolve("local").toUri().toString(), "s2", dir.resolve("ws").toUri().toString(), "s3",
				dir.resolve("global").toUri().toString(), "s4", "About"));
		// The text must match the backend's log line character for character.
		awaitLog("Initialie workspace preferences");
		return ide;
	}

	@Override
	public void close() throws Exception {
		// The websocket clients are stopped before the process is ended.
		for (Client c : clients)
			c.client.stop();
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
	}

	/** Builds one message object: id, op and the keyed arguments, e.g. msg(0, "init", "s1", "uri"). */
	@SuppressWarnings("unchecked")
	static JSONObject msg(int id, String op, Object... keyValues) {
		JSONObject m = new JSONObject();
		m.put("id", id);
		m.put("op", op);
		for (int i = 0; i < keyValues.length; i += 2)
			m.put(keyValues[i], keyValues[i + 1]);
		return m;
	}

	static class Client extends WebSocketAdapter {
		final WebSocketClient client = new WebSocketClient();
		Session session;
		final List<JSONObject> received = new ArrayList<>();
		final List<String> frames = new ArrayList<>();

		@Override
		public void onWebSocketText(String message) {
			Object parsed = JSONValue.parse(message);
			synchronized (received) {
				// Raw frames are kept so tests can check that each one is a JSON array. A frame
				// that is no array is recorded but yields no messages.
				frames.add(message);
				if (parsed instanceof JSONArray)
					for (Object o : (JSONArray) parsed)
						received.add((JSONObject) o);
				received.notifyAll();
			}
		}

		@SuppressWarnings("unchecked")
		void send(JSONObject... messages) throws Exception {
			JSONArray a = new JSONArray();
			// All messages of one call travel in a single JSON array frame.
			a.addAll(Arrays.asList(messages));
			session.getRemote().sendString(a.toJSONString());
		}

		/** Waits for a received message that matches and takes it from the received ones. */
		JSONObject await(Predicate<JSONObject> match) throws InterruptedException {
			long end = System.currentTimeMillis() + 60000;
			synchronized (received) {
				while (System.currentTimeMillis() < end) {
					for (JSONObject m : received)
						if (match.test(m)) {
							// A matched message is taken out, so waiting twice for the same op
							// returns successive messages. Returning at once keeps the removal
							// from disturbing the loop.
							received.remove(m);
							return m;
						}
					received.wait(500);
				}
			}
			throw new AssertionError("no matching message in: " + received);
		}

		/** Waits for a message of the endpoint with the op. */
		JSONObject await(int id, String op) throws InterruptedException {
			// JSON numbers may parse as Long, so the id is compared through Number.
			return await(m -> ((Number) m.get("id")).intValue() == id && op.equals(m.get("op")));
		}

		/** Waits for the console line of the execution with the label that holds the text. */
		String console(String label, String text) throws InterruptedException {
			// The execution's label appears in the console line between ";" and " ;".
			return (String) await(m -> "ConsoleStream".equals(m.get("op")) && String.valueOf(m.get("s1")).contains(";" + label + " ;")
					&& String.valueOf(m.get("s1")).contains(text)).get("s1");
		}

		/** Waits for the answer "#" of the endpoint to the request. */
		JSONObject answer(int id, int request) throws InterruptedException {
			// i0 is checked for null first, because other messages of the endpoint may carry none.
			return await(m -> ((Number) m.get("id")).intValue() == id && "#".equals(m.get("op")) && m.get("i0") != null
					&& ((Number) m.get("i0")).intValue() == request);
		}
	}
}
