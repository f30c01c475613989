import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

// Test helper: runs the MIDlet in MicroEmulator without a window and presses its keys as the phone does.
// Each test class gets a JVM of its own (pom.xml), so a new phone.
public class Phone {
    /**
     * Key codes as the emulated phone sends them. Navigation and soft keys are negative.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int LEFT_SOFT_KEY = -6;
    public static final int RIGHT_SOFT_KEY = -7;

    // Starts the MIDlet (extra MicroEmulator options first) and waits until the splash has gone.
    public static void start(String... options) throws Exception {
        // MicroEmulator takes its options before the MIDlet class name, Init. The system class
        // loader lets the tests read the very statics the MIDlet changes.
        String[] arguments = new String[options.length + 2];
        System.arraycopy(options, 0, arguments, 0, options.length);
        arguments[options.length] = "--usesystemclassloader";
        arguments[options.length + 1] = "Init";
        Headless.main(arguments);
        // Screen 0 is the splash.
        waitFor(() -> MainCanvas.instance != null && screen() != 0);
    }

    // Starts a new phone and takes the first language: the menu shows.
    public static void startAtMenu() throws Exception {
        start();
        press(FIRE);
        waitFor(() -> screen() == 1);
    }

    // Plays from the menu's New game to the last ball lost with the score: the name entry shows when it ranks.
    public static void loseLastBallWithScore(int score) throws Exception {
        press(FIRE);
        waitFor(() -> screen() == 2);
        Game.score = score;
        Game.lives = 1;
        press(FIRE);
        // A ball put below the screen after the launch loses the last life on the next frame.
        Game.ballY = (Game.screenHeight + 8) << 4;
        waitFor(() -> screen() == 41);
    }

    // The screen MainCanvas shows: 12 languages, 1 menu, 2 play, 3 help, 40 scores, 41 name entry.
    public static int screen() {
        return (Integer) field("currentScreen");
    }

    // Reads a private static field of MainCanvas.
    public static Object field(String name) {
        try {
            Field field = MainCanvas.class.getDeclaredField(name);
            // setAccessible lets private fields be read.
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // The label the menu shows for an item.
    public static String menuLabel(int item) throws Exception {
        Method method = MainCanvas.class.getDeclaredMethod("menuItemLabel", int.class);
        method.setAccessible(true);
        return (String) method.invoke(null, item);
    }

    // Presses and releases a key, once the game thread has taken it.
    public static void press(int keyCode) throws Exception {
        MainCanvas.instance.keyPressed(keyCode);
        // The game thread sets pendingKey back to 0 when it takes the key, and busy covers its
        // work on it. The key then stays down 200 ms before the release.
        waitFor(() -> (Integer) field("pendingKey") == 0 && !MainCanvas.busy);
        Thread.sleep(200);
        MainCanvas.instance.keyReleased(keyCode);
    }

    // Waits up to ten seconds for the condition.
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms. A timeout names the screen shown.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen " + field("currentScreen"));
            }
            Thread.sleep(20);
        }
    }
}
