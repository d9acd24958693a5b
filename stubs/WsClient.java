/*
 * Stand-in for the front end, which is not in this repository: a small websocket client that sends
 * each line typed as one text frame and prints every frame it receives.
 *
 *   java stubs/WsClient.java ws://localhost:8080/ide
 */
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Scanner;
import java.util.concurrent.CompletionStage;

public class WsClient {

	public static void main(String[] args) throws Exception {
		WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(args[0]), new WebSocket.Listener() {
			StringBuilder frame = new StringBuilder();

			@Override
			public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
				frame.append(data);
				if (last) {
					System.out.println("< " + frame);
					frame.setLength(0);
				}
				webSocket.request(1);
				return null;
			}

			@Override
			public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
				System.out.println("closed " + statusCode + " " + reason);
				System.exit(0);
				return null;
			}
		}).join();
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			String line = in.nextLine();
			if (!line.isBlank())
				socket.sendText(line, true).join();
		}
		socket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
	}
}
