/*
 * Launches the mod's self test as a separate game process on this test's class path, then judges
 * it only by what that process writes in a temporary working directory. The game must exit within
 * five minutes. Its report is then scanned with regexes for sail lines and a bar-check line, and
 * one grabbed screenshot must exist.
 */
package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 14: the mod's own self test, launched as a player would with -Dgarrilin.selftest=true. */
class SelfTestRunTest {

    /** This test's class path, for the game it launches (the mod reads its switches once per process). */
    static String classPath() throws URISyntaxException {
        // A LinkedHashSet keeps the java.class.path order first and drops any entry that the
        // loaders below list again.
        Set<String> parts = new LinkedHashSet<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        // Adds the entries of each URLClassLoader from the context loader up to the root, so the
        // child also gets jars that are reachable only through a loader.
        for (ClassLoader l = Thread.currentThread().getContextClassLoader(); l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader urls) for (URL url : urls.getURLs()) parts.add(Path.of(url.toURI()).toString());
        }
        return String.join(File.pathSeparator, parts);
    }

    /** The default trial sails her under way from the helm and reads her hull bar, and says so in its report. */
    @Test
    void defaultTrialReportsHerUnderWayAndHerHullBar(@TempDir Path dir) throws Exception {
        // Uses the same java binary as this JVM, and the child's main class is GameStart.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dgarrilin.selftest=true", "-cp", classPath(), GameStart.class.getName()));
        // The temp dir is the child's working directory, so the run/ paths below resolve inside
        // it; its output and errors share out.txt, which is shown if the report is missing.
        Process game = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
        assertTrue(game.waitFor(5, TimeUnit.MINUTES), "the game stops itself");
        Path report = dir.resolve("run/selftest-report.txt");
        assertTrue(Files.exists(report), "report written; the game said: " + Files.readString(dir.resolve("out.txt")));
        String text = Files.readString(report);
        assertFalse(text.contains("DRIVER THREW"), text);
        assertTrue(text.contains("mounted=true"), text);

        // Matches, for example, sail t=40 pos=(12.5, -3.0) step=0.35: groups 2 and 3 are the
        // position and group 4 is the step; the step pattern takes no minus sign.
        Matcher sail = Pattern.compile("sail t=(\\d+) pos=\\((-?[\\d.]+), (-?[\\d.]+)\\) step=([\\d.]+)").matcher(text);
        List<double[]> legs = new ArrayList<>();
        while (sail.find()) legs.add(new double[]{Double.parseDouble(sail.group(2)), Double.parseDouble(sail.group(3)), Double.parseDouble(sail.group(4))});
        assertTrue(legs.size() >= 20, text);
        double[] first = legs.get(0), last = legs.get(legs.size() - 1);
        // Straight-line distance over the whole run: from (0, 0) to (12, 10) is about 15.6, just
        // over the mark.
        assertTrue(Math.hypot(last[0] - first[0], last[1] - first[1]) > 15, "she made way: " + text);
        assertTrue(last[2] > 0.2, "under way at the end: " + text);

        assertTrue(Pattern.compile("bar-check ship id=\\d+ dist=[\\d.]+ reading=true working=true hull=100/100").matcher(text).find(),
                "her hull bar read while she was worked: " + text);
        assertTrue(Files.exists(dir.resolve("run/screenshots/selftest_200.png")), "the frames it grabs are written");
    }
}
