/*
 * Saves a language, the sound setting, a player name and a score in one JVM. A second JVM must
 * then read them all back from the same files.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

// A first run on a phone whose RMS is in files, then a second run in a new JVM on the same files.
public class RestartTest {
    /**
     * All RMS files go under this folder, which the test empties at the start.
     */
    private static final File HOME = new File("target/restart-phone").getAbsoluteFile();

    @Test
    public void languageSoundPlayerNameAndScoresAreReadBackFromRms() throws Exception {
        deleteAll(HOME);
        // With user.home pointed at HOME, the file-based RMS turned on below keeps its files
        // there.
        System.setProperty("user.home", HOME.getPath());
        Phone.start("--rms", "file");
        // DOWN and FIRE on the language list pick the second language.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 1);
        // Two DOWNs reach the sound item and FIRE turns the sound off. The two UPs then bring the
        // cursor back to New game.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.loseLastBallWithScore(5000);
        // UP changes the offered name before FIRE enters it in the table.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 40);
        Phone.press(Phone.FIRE);
        // FIRE leaves the scores for the menu, and UP then FIRE quits, which writes the config to
        // the files.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !MainCanvas.gameThread.isAlive());

        // The second JVM runs SecondRun through JUnitCore with the same class path and home
        // folder.
        Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + HOME, "-Djava.awt.headless=true",
                "org.junit.runner.JUnitCore", "RestartTest$SecondRun").redirectErrorStream(true).start();
        String output = readAll(second.getInputStream());
        // JUnitCore exits with 0 only when SecondRun passes, and the captured output becomes the
        // failure message.
        assertEquals(output, 0, second.waitFor());
    }

    // The second run, in its own JVM: no language list, and what the first run chose.
    public static class SecondRun {
        @Test
        public void readsBackWhatTheFirstRunSaved() throws Exception {
            // The language was saved, so the start goes straight to the menu.
            Phone.start("--rms", "file");
            assertEquals(1, Phone.screen());
            assertEquals("Deutsch", Texts.currentLanguage());
            assertEquals(1, MainCanvas.soundOff);
            // The saved player name keeps a trailing space, while the table entry has none.
            assertEquals("BCME ", MainCanvas.playerName);
            assertEquals("BCME", MainCanvas.highScores.getName(1));
            assertEquals(5000, MainCanvas.highScores.getScore(1));
        }
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing path, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // A folder is deleted only after its children, since File.delete fails on a folder that is
        // not empty.
        file.delete();
    }

    private static String readAll(InputStream input) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop runs until read returns -1 at the end of the stream.
        for (int read; (read = input.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString("UTF-8");
    }
}
