package cz.evnobex.cptplugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import standin.Console;

/**
 * The stand-in server's console with the plugin loaded from target/classes, as the console start
 * loads the jar; run returns what the given typed lines printed.
 */
final class StandIn {

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    final Console console;

    StandIn(File dataDir) { this(dataDir, false); }

    StandIn(File dataDir, boolean gsit) {
        // Output is captured as UTF-8 so Czech letters and symbols compare intact.
        console = new Console(dataDir, new PrintStream(buf, true, StandardCharsets.UTF_8));
        if (gsit) console.loadGSit();
        console.load(new File("target/classes"));
    }

    String run(String... lines) {
        // Cleared first, so run returns only what its own lines printed.
        buf.reset();
        for (String line : lines) console.run(line);
        return buf.toString(StandardCharsets.UTF_8);
    }
}
