// Stand-in for Minecraft's net.minecraft.util.ProblemReporter: collects problems met while saving or loading and logs them.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> { };

    /**
     * Problems are plain strings here; the game's report takes a Problem object.
     */
    void report(String problem);

    class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final Logger logger;
        public final List<String> problems = new ArrayList<>();

        public ScopedCollector(Logger logger) { this.logger = logger; }

        @Override public void report(String problem) { problems.add(problem); }

        @Override public void close() {
            for (String p : problems) logger.warn("Problem: {}", p);
        }
    }
}
