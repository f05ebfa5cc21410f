/*
 * Runs once around the whole test run. It wipes the data and state folders under DIR, copies the
 * fixture data in and launches Server.java through the java source launcher with the keystore,
 * store password, state folder and data folder. It then blocks until the server's log contains
 * "ready".
 */
package nl.selvidor.marrekrite;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server stand-in (stubs/backend) as its own process before the tests and stops it
 * after. It serves a copy of stubs/backend/data in target/backend/data, which tests may change.
 */
public class BackendListener extends RunListener {
	/**
	 * Can be changed with -Dbackend.dir; tests reach it through AppTest.backend.
	 */
	static final Path DIR = Paths.get(System.getProperty("backend.dir", "target/backend"));
	private Process server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		for (String name : new String[] { "data", "state" }) {
			if (Files.exists(DIR.resolve(name))) {
				try (Stream<Path> s = Files.walk(DIR.resolve(name))) {
					// Reverse order puts children before their parents, so each folder is empty
					// when it is deleted.
					s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
		Files.createDirectories(DIR.resolve("data"));
		try (Stream<Path> s = Files.list(Paths.get("stubs/backend/data"))) {
			// Only top-level entries are copied; Files.copy of a folder would create an empty
			// folder.
			for (Path p : (Iterable<Path>) s::iterator) {
				Files.copy(p, DIR.resolve("data").resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		File log = DIR.resolve("server.log").toFile();
		server = new ProcessBuilder("java", "stubs/backend/Server.java", DIR.resolve("server.p12").toString(),
				System.getProperty("backend.storepass", "changeit"), DIR.resolve("state").toString(),
				DIR.resolve("data").toString()).redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// The server's output goes to this log. A process that dies before "ready" ends the wait
		// with an error instead of looping.
		while (!new String(Files.readAllBytes(log.toPath())).contains("ready")) {
			if (!server.isAlive()) {
				throw new IllegalStateException("the server stand-in did not start: " + log);
			}
			Thread.sleep(100);
		}
	}

	@Override
	public void testRunFinished(Result result) {
		server.destroy();
	}
}
