/*
 * Runs an in-process HTTP server on a fixed local port that serves the files under stubs/web by
 * request path and answers 404 for anything that is not a file there. Tests call start before use
 * and stop afterwards, and the static gate lets a test hold every answer until it counts the latch
 * down or ten seconds pass.
 */
package com.mivorio.dev529694.app550333;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Serves stubs/web on localhost:8089 for a test, as `python3 -m http.server 8089 -d stubs/web` does for runs. */
final class FeedHost {
	private static HttpServer server;
	/** While set, answers wait for it: a download can be caught mid-way. */
	static volatile CountDownLatch gate;

	static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under stubs/web relative to the working directory.
			File file = new File("stubs/web", exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			try {
				if (gate != null) {
					// The result of await is ignored, so after ten seconds the answer is sent even
					// if the gate is still closed.
					gate.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the serving thread can still see it.
				Thread.currentThread().interrupt();
			}
			String name = file.getName();
			// The content type comes from the extension: .xml as an RSS feed, .html as a page,
			// anything else as WAV audio.
			exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "application/rss+xml" : name.endsWith(".html") ? "text/html" : "audio/wav");
			// Sending the file length lets the client know the total size ahead of the body.
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		});
		server.start();
	}

	static void stop() {
		if (server != null) {
			// Clearing the gate keeps a later test's host from holding its answers.
			gate = null;
			server.stop(0);
			server = null;
		}
	}
}
