/*
 * Runs a full-screen game canvas from one game thread. The loop in run takes the newest key press,
 * passes it to the handler for the current screen, updates play, paints into the offscreen buffer,
 * flushes it and then sleeps out the rest of the frame. Almost all state sits in static fields
 * keyed by an integer screen id, and changeScreen is the only method that assigns currentScreen;
 * it also clears soft keys and sets music flags, and it hands ids it does not know to Game. The
 * canvas draws the splash and loading bar, title menu, help text, language list, scrolling
 * high-score table and five-letter name entry itself, and Game draws every other screen. Language,
 * sound, name and Game state persist in the "Cfg" record through loadConfig and saveConfig, and
 * the busy and painting flags keep input handling and painting from overlapping.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas
extends GameCanvas
implements Runnable,
           CommandListener  {
    public static Font mainFont;
    public static Font menuFont;
    public static HighScores highScores;
    public static Audio audio;
    public static MusicPlayer musicPlayer;
    public static Texts textResources;
    public static TextView helpView;
    /**
     * Set by the constructor so that the static methods can reach the canvas for repaint,
     * serviceRepaints and the Display.
     */
    public static MainCanvas instance;
    public Display display;
    public static Init app;
    public static Thread gameThread;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Target milliseconds per frame; run sleeps whatever part of it the frame did not use, and
     * during play the value is copied from Game.frameDelay.
     */
    private static int frameDelay;
    private static int frameCounter;
    /**
     * Percent from 0 to 100 that sets how much of the splash loading bar is uncovered;
     * setLoadProgress only ever raises it.
     */
    private static int loadProgress;
    /**
     * Color cycle used by the pulsing menu cursor, the score rows and the flanking characters; its
     * values climb to the middle entry and fall back, so stepping through it in a loop reads as a
     * smooth pulse.
     */
    public static final int[] palette;
    public static StringBuffer textBuffer;
    /**
     * Index into Texts.languages() of the chosen language; it is stored in the config record and
     * checked against languageCount before use, because the saved value may be out of range.
     */
    public static int selectedIndex;
    private static int lastSelected;
    /**
     * Written by keyPressed on the platform's event thread and consumed by processInput on the
     * game thread; 0 means no key is waiting.
     */
    private static int pendingKey;
    private static int listOffsetY;
    private static int listSpacing;
    private static int lastHelpScroll;
    /**
     * Entries from Game.menuEntries, each of them a screen id that changeScreen is given on
     * selection; negative entries are never shown or selected.
     */
    public static byte[] menuItems;
    public static int pendingLevel;
    public static int titleMusicId;
    public static Image logoImage;
    public static int logoX;
    public static int logoY;
    /**
     * 1 means the next paint of a screen that has its own tune starts that tune and clears the
     * flag; hideNotify clears it and showNotify sets it again.
     */
    public static int musicPending;
    /**
     * Index into menuItems of the highlighted entry, kept across screens and restored from
     * savedCursor when returning to the menu.
     */
    public static int cursorIndex;
    public static int savedCursor;
    /**
     * Screen to fall back to; the language list returns to it when it is 50 or above, and several
     * exits set it to 1 right after switching.
     */
    private static int prevState;
    private static int introFlag;
    private static String selectedLabel;
    private static String backLabel;
    private static String okLabel;
    private static String cancelLabel;
    public static Command leftCommand;
    public static Command rightCommand;
    private static int commandState;
    private static String leftSoftText;
    private static String rightSoftText;
    private static int leftBoxX;
    private static int leftBoxY;
    private static int leftBoxWidth;
    private static int leftBoxHeight;
    private static int rightBoxX;
    private static int rightBoxY;
    private static int rightBoxWidth;
    private static int rightBoxHeight;
    private static Image leftIcon;
    private static Image rightIcon;
    private static Image softKeyImage;
    private static int leftTextOffset;
    private static int rightTextOffset;
    private static int lineHeight;
    private static int spaceWidth;
    /**
     * slideStartTime is set by the first key press on play, help or the score table, and
     * slideOffset is how many pixels of each soft-key box have slid off; -1 means fully hidden
     * until setSoftKey or changeScreen resets both to 0.
     */
    private static long slideStartTime;
    private static int slideOffset;
    private static int currentScreen;
    private static int initialized;
    /**
     * 1 while paint is drawing a frame; processInput and pauseGame check it so they never change
     * screens in the middle of a frame.
     */
    private static int painting;
    private static int needsTransition;
    private static int needsRedraw;
    /**
     * 0 while play is running and 1 once pauseGame has paused it; Game.update and the play
     * painting run only at 0.
     */
    private static int subState;
    private static int needsReset;
    public static int soundOff;
    /**
     * Id of the tune last started in mode 0; stopMusic sets -2 and a play in another mode sets -1,
     * so in both cases the next playMusic call starts a tune again.
     */
    private static int lastMusicId;
    public static int savedFlag;
    /**
     * 1 after a level is started; while 0, menu entry 4 is hidden and skipped by the cursor.
     */
    public static int continueEnabled;
    private static int hasSavedConfig;
    public static int menuItemCount;
    /**
     * Starts true so nothing paints or reads keys before run has the buffer and screen size;
     * processInput also holds it for the whole time it handles a key, and paint does no drawing
     * while it is set.
     */
    public static boolean busy;
    public static boolean needsRepaint;
    private static Graphics bufferGraphics;
    private static int exitRequested;
    /**
     * Set when a pause is asked for during paint; paint then calls Game.pause once the frame has
     * been flushed.
     */
    private static int pendingSwitch;
    private static Graphics currentGraphics;
    private static Image splashImage1;
    private static Image splashImage2;
    private static long splashStartTime;
    public static int hiScoreMusicId;
    public static Font bigFont;
    private static Image menuBackground;
    private static String scoreTitle;
    /**
     * Formatted score rows built on the first paint of the table; setting the field to null forces
     * them to be rebuilt from highScores.
     */
    private static StringBuffer[] scoreRows;
    private static int scoreTitleX;
    private static int scoreTitleY;
    private static int paletteIndex;
    private static int scoreRowWidth;
    private static int scoreContentHeight;
    private static int scrollOffset;
    private static int scrollDirection;
    private static int rowHeight;
    private static int scoreX;
    private static int listTop;
    private static int listBottom;
    private static int rowLength;
    /**
     * Character count of the rank-one score, used as the right-aligned width of every score
     * column.
     */
    private static int valueFieldLength;
    private static int saveRequested;
    /**
     * null means the name entry has not been laid out yet, and the next paintNameEntry loads its
     * texts and computes its geometry.
     */
    private static String charset;
    private static String titleText;
    private static String promptText;
    public static String playerName;
    private static Font nameFont;
    public static int highlightRow;
    private static int line1X;
    private static int line2X;
    private static int line1Y;
    private static int line2Y;
    private static int pendingScore;
    private static int cursorSlot;
    private static int charIndex;
    private static char[] nameChars;
    private static int charCellWidth;
    private static int charHeight;
    private static int charGap;
    private static int charStartX;
    private static int charRowY;
    private static int arrowSize;
    private static int arrowOffset;
    public static Image titleImage;
    /**
     * Set by each cursor move so that paintMenuItems leaves needsRepaint true for one more frame.
     */
    public static int cursorMoved;
    private static int logoPaletteIndex;
    /**
     * Width of the widest decoration character drawn beside a highlighted label;
     * paintScrollingText fills it in when it is 0.
     */
    private static int scrollStep;
    private static int scrollAdjust;
    private static int textX;
    /**
     * Palette position shared by every paintScrollingText call; it advances once per call, which
     * makes the flanking colors move.
     */
    private static int highlightIndex;
    
    
    public MainCanvas(Init app, Display display) {
        // false keeps key events flowing to keyPressed and keyReleased instead of leaving them
        // only to polling.
        super(false);
        this.setFullScreenMode(true);
        instance = this;
        // The splash images are loaded before the thread starts, so the very first loading-bar
        // repaint already has them.
        splashImage1 = Util.loadImage("/de1.png");
        splashImage2 = Util.loadImage("/de2.png");
        Util.init(this);
        KeyMap.configure(instance);
        MainCanvas.app = app;
        this.display = display;
        this.display.setCurrent(this);
        // Five name slots; handleNameEntryKey clamps the cursor at slot 4, so that limit and this
        // length have to stay equal.
        nameChars = new char[5];
        System.gc();
        // The thread starts last, after every field it reads has been set and the canvas has been
        // made current.
        gameThread = new Thread(this);
        gameThread.start();
    }
    
    
    // Pauses play and stops the music while the canvas is hidden.
    public final void hideNotify() {
        // Only an unpaused game is paused here, and musicPending is cleared so that no tune
        // restarts while the canvas is hidden.
        int newState = -1;
        needsRepaint = true;
        if (currentScreen == 2 && subState == 0) {
            newState = pauseGame();
            musicPending = 0;
        }
        // Clears every held-key bit, since a release that happens while the canvas is hidden may
        // never arrive.
        KeyMap.keyMask = 0;
        stopMusic();
        if (newState != -1) {
            changeScreen(newState);
        }
    }
    
    
    // Pauses play and asks for the music again when the canvas is shown.
    public final void showNotify() {
        int newState = -1;
        needsRepaint = true;
        // pauseGame returns a screen picked by Game.pause, or it switches to the menu itself and
        // returns -1.
        if (currentScreen == 2) {
            newState = pauseGame();
        }
        musicPending = 1;
        KeyMap.keyMask = 0;
        if (newState != -1) {
            changeScreen(newState);
        }
    }
    
    
    /**
     * Every frame is drawn into the GameCanvas offscreen buffer whatever Graphics is passed in,
     * and flushGraphics then copies the buffer to the display.
     */
    public final void paint(Graphics graphics) {
        frameCounter++;
        boolean paintSoftKeys = true;
        // Once exit has been asked for, painting stops for good and the run loop ends on its next
        // check.
        if (exitRequested == 1) {
            painting = 0;
            return;
        }
        // Guards against a second paint, such as one from serviceRepaints, while a frame is
        // already being drawn or while a key is being handled.
        if (painting == 1 || busy) {
            if (graphics != bufferGraphics) {
                // the phone's own repaint (flushGraphics here): show the frame drawn so far
                super.paint(graphics);
            }
            return;
        }
        painting = 1;
        // getGraphics of a GameCanvas returns a Graphics for the offscreen buffer, so it is
        // fetched once and reused on every frame.
        if (bufferGraphics == null) {
            bufferGraphics = this.getGraphics();
        }
        // From here on, both the parameter and currentGraphics point at the buffer rather than at
        // the platform's Graphics.
        currentGraphics = graphics = bufferGraphics;
        if (mainFont != null) {
            Util.setFont(currentGraphics, mainFont);
        }
        currentGraphics.setClip(0, 0, screenWidth, screenHeight);
        if (currentScreen != -1) {
            if (currentScreen == 0) {
                paintSplash(currentGraphics);
            } else if (currentScreen == 12) {
                paintLanguageSelect(currentGraphics);
            } else if (currentScreen == 1) {
                // The title tune starts on the first menu frame after musicPending is set, and
                // only when sound is on.
                if (musicPending == 1 && soundOff == 0) {
                    musicPending = 0;
                    playMusic(titleMusicId, 0);
                    needsRepaint = true;
                }
                currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                Util.setColor(currentGraphics, 0);
                Util.fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
                if (logoImage != null) {
                    // Centers the logo again on every frame so a size change is picked up; for
                    // example, a 100 px logo on a 176 px screen goes to x 38.
                    logoX = (screenWidth - logoImage.getWidth()) / 2;
                    logoY = (screenHeight - logoImage.getHeight()) / 2;
                    Util.drawImage(currentGraphics, logoImage, logoX, logoY, 0);
                }
                // With width 0 and no text, the title image is centered across the full screen
                // width at y 3.
                paintImageOrText(currentGraphics, 0, 3, 0, 0, titleImage, 0, 0, 0, 0, null, 0, 0);
                // The menu sits 20 px below the title image in a band half the screen high, and
                // the highlighted entry takes its color from the cycling palette.
                paintMenuItems(currentGraphics, menuItems, 0, titleImage.getHeight() + 20, screenWidth, screenHeight / 2, 11382110, palette[logoPaletteIndex], menuItemCount);
                // Advances one palette step per frame and wraps, so a 16-entry palette repeats
                // every 16 frames.
                logoPaletteIndex++;
                logoPaletteIndex %= palette.length;
            } else if (currentScreen == 3) {
                paintHelp(currentGraphics);
            } else if (currentScreen == 2) {
                if (subState == 0) {
                    // paintPlay decides whether soft keys are drawn over play; &= keeps them off
                    // once any step has turned them off.
                    paintSoftKeys &= Game.paintPlay(bufferGraphics, needsRepaint);
                    // The screen is checked again because it may have changed during the call, and
                    // then the play-only updates are skipped.
                    if (currentScreen == 2) {
                        needsRepaint = false;
                        frameDelay = Game.frameDelay;
                    }
                    // While the soft keys are sliding away, Game repaints the area under each
                    // occupied box, so the shrinking box does not leave old pixels behind.
                    if (paintSoftKeys && slideOffset > 0 && slideStartTime != 0) {
                        if (leftSoftText != null || leftIcon != null) {
                            Game.paintArea(bufferGraphics, leftBoxX, leftBoxY, leftBoxWidth, leftBoxHeight);
                        }
                        if (rightSoftText != null || rightIcon != null) {
                            Game.paintArea(bufferGraphics, rightBoxX, rightBoxY, rightBoxWidth, rightBoxHeight);
                        }
                    }
                }
            } else if (currentScreen == 41) {
                paintNameEntry(currentGraphics);
            } else if (currentScreen == 40) {
                paintHighScores(currentGraphics);
            } else if (currentScreen == 5) {
                // The exit screen blanks the display only on a full repaint, sets exitRequested
                // and returns without a flush; the next paint then clears painting.
                if (needsRepaint) {
                    Util.setRgb(currentGraphics, 0, 0, 0);
                    Util.fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
                }
                exitRequested = 1;
                return;
            } else {
                // Every screen id that this canvas does not draw itself goes to Game.
                paintSoftKeys &= Game.paintScreen(bufferGraphics, currentScreen);
            }
        }
        // Soft keys are drawn last, over whatever the screen painted.
        if (paintSoftKeys) {
            MainCanvas.drawSoftKey(bufferGraphics, 0, leftTextOffset);
            MainCanvas.drawSoftKey(bufferGraphics, 1, rightTextOffset);
        }
        this.flushGraphics();
        // A pause asked for in the middle of a frame is carried out here, after the frame is on
        // screen, and Game may return a screen to switch to.
        if (pendingSwitch == 1) {
            int newState = Game.pause();
            pendingSwitch = 0;
            if (newState != -1) {
                MainCanvas.changeScreen(newState);
            }
        }
        painting = 0;
    }
    
    
    // Invoked by phone OS -- sets appropriate bit according to user key was pressed.
    public final void keyPressed(int keyCode) {
        // Key bits are kept for held-key polling, while pendingKey feeds the one-key-per-frame
        // handlers.
        KeyMap.setKeyBit(keyCode);
        if (keyCode != 0) {
            // pendingKey holds only the most recent key press
            pendingKey = keyCode;
        }
    }
    
    
    // Invoked by phone OS -- clears appropriate bit according to user's keypress.
    public final void keyReleased(int keyCode) {
        KeyMap.clearKeyBit(keyCode);
    }
    
    
    // Invoked by phone OS 
    // Emulates physical keypress for the key associated with given left or right softkey command.
    public final void commandAction(Command command, Displayable displayable) {
        // Either soft-key command is mapped back to the key code of its soft key, so the screens
        // handle commands and physical soft keys through the same path.
        if (leftCommand != null && leftCommand.getLabel() == command.getLabel()) {
            MainCanvas.instance.keyPressed(KeyMap.getLeftSoftKey());
            return;
        }
        if (rightCommand != null && rightCommand.getLabel() == command.getLabel()) {
            MainCanvas.instance.keyPressed(KeyMap.getRightSoftKey());
        }
    }
    
    
    public final void sizeChanged(int width, int height) {
        // Game gets the new size first; needsRedraw makes help lay its text out again and
        // needsRepaint forces a full redraw.
        Game.setScreenSize(width, height);
        screenWidth = width;
        screenHeight = height;
        needsRepaint = true;
        needsRedraw = 1;
    }
    
    
    private static void setScreenSoftKeys() {
        // Play, help, the score table, resume and -1 get the back label on the right, the language
        // list and name entry get OK on the right, and name entry also gets cancel on the left.
        if (currentScreen != 4 && currentScreen != 40 && currentScreen != -1 && currentScreen != 3 && currentScreen != 2) {
            if (currentScreen == 12 || currentScreen == 41) {
                // softKeyImage is used as three equal slices chosen by offset; with a 60 px wide
                // image each slice is 20 px, the back label uses the slice at 0, cancel the one at
                // 20 and OK the one at 40.
                MainCanvas.setSoftKey(okLabel, 1, softKeyImage, softKeyImage.getWidth() * 2 / 3, softKeyImage.getWidth() / 3);
            }
        } else if (commandState == 0) {
            MainCanvas.setSoftKey(backLabel, 1, softKeyImage, 0, softKeyImage.getWidth() / 3);
        }
        if (currentScreen == 41) {
            MainCanvas.setSoftKey(cancelLabel, 0, softKeyImage, softKeyImage.getWidth() * 1 / 3, softKeyImage.getWidth() / 3);
        }
    }
    
    
    // Sets appearance and graphics properties of softkeys -- depending on parameters.
    private static void setSoftKey(String text, int position, Image image, int iconOffset, int iconWidth) {
        // Boxes are anchored to the bottom corners. Image boxes take the given slice width, or the
        // full image width when iconWidth is 0, while text boxes take the text width plus one
        // space. When both sides hold text only, they grow to the wider of the two.
        int textWidth = Integer.MIN_VALUE;
        if (position == 0) {
            MainCanvas.leftSoftText = text;
            MainCanvas.leftIcon = image;
            if (leftIcon == null) {
                if (leftSoftText == null) {
                    return;
                }
                textWidth = Util.stringWidth(menuFont, leftSoftText);
                if (rightSoftText != null) {
                    // Example: left text 30 px wide, a space of 4 px and a 40 px right box give a
                    // 40 px left box, and the right box keeps 40 px.
                    leftBoxWidth = Math.max(textWidth + spaceWidth, rightBoxWidth);
                    // A text-only right box is resized to match and moved back into the corner; a
                    // box holding an image keeps its own width.
                    if (rightIcon == null) {
                        rightBoxWidth = leftBoxWidth;
                        rightBoxX = screenWidth - rightBoxWidth;
                        rightBoxY = screenHeight - rightBoxHeight;
                    }
                } else {
                    leftBoxWidth = textWidth + spaceWidth;
                }
                leftBoxHeight = lineHeight;
            } else {
                if (iconWidth != 0) {
                    leftBoxWidth = iconWidth;
                } else {
                    leftBoxWidth = leftIcon.getWidth();
                }
                leftBoxHeight = leftIcon.getHeight();
                // The slice offset is kept so that drawSoftKey can shift the image left and show
                // only that slice through the clip.
                leftTextOffset = iconOffset;
            }
            leftBoxX = 0;
            leftBoxY = screenHeight - leftBoxHeight;
        } else if (position == 1) {
            rightSoftText = text;
            rightIcon = image;
            if (rightIcon == null) {
                if (rightSoftText == null) {
                    return;
                }
                textWidth = Util.stringWidth(menuFont, rightSoftText);
                if (leftSoftText != null) {
                    rightBoxWidth = Math.max(textWidth + spaceWidth, leftBoxWidth);
                    if (leftIcon == null) {
                        leftBoxWidth = rightBoxWidth;
                        leftBoxX = 0;
                        leftBoxY = screenHeight - leftBoxHeight;
                    }
                } else {
                    rightBoxWidth = textWidth + spaceWidth;
                }
                rightBoxHeight = lineHeight;
            } else {
                if (iconWidth != 0) {
                    rightBoxWidth = iconWidth;
                } else {
                    rightBoxWidth = rightIcon.getWidth();
                }
                rightBoxHeight = rightIcon.getHeight();
                rightTextOffset = iconOffset;
            }
            rightBoxX = screenWidth - rightBoxWidth;
            rightBoxY = screenHeight - rightBoxHeight;
        }
        // Any new soft key is shown in full and its slide-away timer starts over.
        slideStartTime = 0;
        slideOffset = 0;
    }
    
    
    // Sets parameters of given soft key to null.
    private static void clearSoftKey(int position) {
        // Only the content is cleared and the box geometry stays; drawSoftKey skips a side that
        // has neither text nor image.
        if (position == 0) {
            leftSoftText = null;
            leftIcon = null;
        } else if (position == 1) {
            rightSoftText = null;
            rightIcon = null;
        }
    }
    
    
    // Draws the given soft key; 7.5 seconds after a key press it slides out of view.
    private static void drawSoftKey(Graphics graphics, int side, int offset) {
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        String str = null;
        int textWidth = -1;
        Image softKeyIcon = null;
        if (side == 0) {
            x = leftBoxX;
            y = leftBoxY;
            width = leftBoxWidth;
            height = leftBoxHeight;
            str = leftSoftText;
            softKeyIcon = leftIcon;
        } else {
            x = rightBoxX;
            y = rightBoxY;
            width = rightBoxWidth;
            height = rightBoxHeight;
            str = rightSoftText;
            softKeyIcon = rightIcon;
        }
        
        // Nothing is drawn for an empty side or after the keys have slid fully out.
        if (str == null && softKeyIcon == null) {
            return;
        }
        if (slideOffset < 0) {
            return;
        }
        if (slideStartTime != 0) {
            if (System.currentTimeMillis() - slideStartTime > 7500) {
                // One pixel hides per 125 ms once 7.5 s have passed; at 8000 ms, (8000 - 7500) /
                // 125 hides 4 px.
                slideOffset = (int)((System.currentTimeMillis() - slideStartTime - 7500) / 125);
            }
            // The slide ends when the taller box has gone, and -1 keeps both keys hidden from then
            // on.
            if (slideOffset >= Math.max(leftBoxHeight, rightBoxHeight)) {
                slideOffset = -1;
                slideStartTime = 0;
                return;
            }
        }
        if (str != null) {
            textWidth = Util.stringWidth(menuFont, str);
        }
        // The caller's clip is saved and restored at the end, so the narrowed clip used to cut the
        // sliding box does not leak into later drawing.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y + slideOffset, width, height - slideOffset);
        if (softKeyIcon != null) {
            // With an image, only the slice that starts at offset shows through the box-sized
            // clip.
            Util.drawImage(graphics, softKeyIcon, x - offset, y + slideOffset, 0);
        } else {
            Util.setColor(graphics, 16711680);
            Util.fillButton(graphics, x, y + slideOffset, width, height - slideOffset);
            Util.setColor(graphics, 16777215);
            Util.setFont(graphics, menuFont);
            // Text is centered in its box and moves down by the same slide offset as the button
            // behind it.
            Util.drawString(graphics, str, x + (width - textWidth) / 2, slideOffset + y + (height - lineHeight) / 2, 0);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    
    // Main game thread method
    public final void run() {
        pendingSwitch = 0;
        // The buffer Graphics is taken before the first repaint; because busy is still true, that
        // repaint only shows the buffer.
        if (bufferGraphics == null) {
            bufferGraphics = this.getGraphics();
        }
        repaint();
        serviceRepaints();
        // The size is read only after the canvas is shown full-screen, since it may differ before.
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        Game.setScreenSize(screenWidth, screenHeight);
        busy = false;
        // Loading runs on this thread before the loop starts; during it, the splash updates only
        // through the repaints done by setLoadProgress.
        MainCanvas.initResources();
        while (exitRequested == 0) {
            long startTime = System.currentTimeMillis();
            MainCanvas.processInput();
            // Game logic advances only while play is running and not paused.
            if (currentScreen == 2 && subState == 0) {
                Game.update();
            }
            paint(bufferGraphics);
            long elapsed;
            // Sleeps only the rest of the frame budget; with frameDelay 80 and 30 ms of work it
            // sleeps 50 ms, and a frame longer than 80 ms gets no sleep.
            if ((elapsed = System.currentTimeMillis() - startTime) < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                }
                catch (Exception e) {}
            }
        }
        // After the loop, music is stopped and settings are saved before the MIDlet is destroyed.
        MainCanvas.stopMusic();
        saveConfig();
        app.destroyApp(false);
    }
    
    
    // Processes user input in different game screens.
    private static void processInput() {
        int newState = -1;
        // One key per frame is handled; a key that arrives during painting or during another key
        // waits in pendingKey for the next frame.
        if (pendingKey == 0 || painting == 1 || busy) {
            return;
        }
        // pendingKey is cleared before the handler runs, so a press that arrives during handling
        // is kept for the next frame instead of being lost.
        int cachedKey = pendingKey;
        pendingKey = 0;
        busy = true;
        // Only play, help and the score table start the soft-key slide timer, and only on their
        // first key press.
        if ((currentScreen == 2 || currentScreen == 40 || currentScreen == 3) && slideStartTime == 0) {
            slideStartTime = System.currentTimeMillis();
        }
        switch (currentScreen) {
            case 0:
            {
                MainCanvas.handleSplashKey(cachedKey);
                break;
            }
            case 1:
            {
                moveMenuCursor(cachedKey, menuItems, 0);
                break;
            }
            case 12:
            {
                MainCanvas.handleLanguageSelectKey(cachedKey);
                break;
            }
            case 2:
            {
                MainCanvas.handlePlayKey(cachedKey);
                break;
            }
            case 3:
            {
                MainCanvas.handleHelpKey(cachedKey);
                break;
            }
            case 40:
            {
                MainCanvas.handleHighScoreKey(cachedKey);
                break;
            }
            case 41:
            {
                MainCanvas.handleNameEntryKey(cachedKey);
                break;
            }
            case 5:
            {
                exitRequested = 1;
                return;
            }
            default:
            {
                newState = Game.handleScreenKey(cachedKey, currentScreen);
            }
        }
        // Only screens handled by Game ask for a switch through newState; the built-in handlers
        // switch screens themselves.
        if (newState > -1) {
            MainCanvas.changeScreen(newState);
        }
        busy = false;
        // Held-key bits are cleared outside play so a key held across a screen change does not act
        // on the new screen; in play they are kept as set by keyPressed and keyReleased.
        if (currentScreen != 2) {
            KeyMap.keyMask = 0;
        }
    }
    
    
    // Raises the loading progress (capped at 100) and repaints the splash screen.
    public static void setLoadProgress(int progress) {
        // Progress never goes backwards and is capped at 100; a call with 120 stores 100.
        if (progress <= loadProgress) {
            return;
        }
        if (progress > 100) {
            loadProgress = 100;
        }
        else {
            loadProgress = progress;
        }
        // serviceRepaints forces the splash to paint now, because the game thread is busy loading
        // and does not reach the loop's paint until loading ends.
        instance.repaint();
        instance.serviceRepaints();
    }
    
    
    // Initializes all the game resources (fonts, sounds, graphic etc.)
    private static void initResources() {
        // Loading runs only once; the flag is set at the very end.
        if (initialized == 1) {
            return;
        }
        lastMusicId = -2;
        MainCanvas.menuFont = Util.createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Fonts follow the screen size: both sides above 230 px use large, both above 120 px use
        // medium, and anything smaller uses small.
        if (screenHeight > 120 && screenWidth > 120) {
            if (screenHeight > 230 && screenWidth > 230) {
                MainCanvas.mainFont = Util.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                bigFont = Util.createFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
                nameFont = Util.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            }else {
                MainCanvas.mainFont = Util.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                bigFont = Util.createFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                nameFont = Util.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            }
        }else {
            MainCanvas.mainFont = Util.createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            bigFont = Util.createFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            nameFont = Util.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        MainCanvas.setLoadProgress(0);
        backLabel = "Stop";
        instance.setCommandListener(MainCanvas.instance);
        MainCanvas.setLoadProgress(5);
        // The config must be read before the music player is set up and the language is loaded,
        // because both use the saved sound and language values.
        hasSavedConfig = MainCanvas.loadConfig();
        MainCanvas.setLoadProgress(10);
        MainCanvas.musicPlayer = new MusicPlayer(17);
        musicPlayer.setVolume(20);
        // The saved sound setting is applied only when a config record was actually read.
        if (hasSavedConfig == 1 && soundOff == 1) {
            musicPlayer.setMuted(true);
        }
        MainCanvas.setLoadProgress(15);
        MainCanvas.setLoadProgress(14);
        MainCanvas.audio = new Audio(MainCanvas.instance.display);
        MainCanvas.setLoadProgress(17);
        MainCanvas.setLoadProgress(21);
        MainCanvas.highScores = new HighScores("HiS", 10);
        MainCanvas.setLoadProgress(28);
        // When the score table is empty, Game fills it with default entries.
        if (MainCanvas.highScores.size() == 0) {
            MainCanvas.setLoadProgress(35);
            Game.createDefaultScores();
        }
        MainCanvas.setLoadProgress(38);
        Util.loadBitmapFont("/ft.9.png");
        Util.enableBitmapFont(true);
        MainCanvas.setLoadProgress(42);
        helpView = new TextView();
        textBuffer = new StringBuffer();
        textResources = new Texts("/t");
        MainCanvas.setLoadProgress(49);
        // A saved language is loaded only when its index is still within the languages that are
        // present.
        if (hasSavedConfig == 1 && selectedIndex < Texts.languageCount()) {
            Texts.loadLanguage((String)Texts.languages().elementAt(selectedIndex));
            okLabel = Texts.get("mok");
            cancelLabel = Texts.get("mca");
        }
        // backLabel is read from the texts each time, whether or not a saved language was loaded.
        backLabel = Texts.get("m");
        MainCanvas.setLoadProgress(56);
        MainCanvas.logoImage = Util.loadImage("/m.png");
        menuBackground = MainCanvas.logoImage;
        MainCanvas.setLoadProgress(59);
        MainCanvas.setLoadProgress(70);
        if (menuBackground == null) {
            menuBackground = Util.loadImage("/m.png");
        }
        MainCanvas.setLoadProgress(63);
        // Tune ids are kept for the title and score screens and passed to playMusic later.
        MainCanvas.titleMusicId = musicPlayer.load("/ti.mid");
        hiScoreMusicId = musicPlayer.load("/hs.mid");
        Game.loadResources();
        // spaceWidth and lineHeight size the text soft-key boxes, so they must be set before
        // setSoftKey lays out any text.
        MainCanvas.spaceWidth = Util.charWidth(MainCanvas.menuFont, ' ');
        lineHeight = Util.fontHeight(MainCanvas.menuFont);
        softKeyImage = Util.loadImage("/bts.png");
        MainCanvas.setLoadProgress(100);
        System.gc();
        // The splash moves on by itself one second after this time, and initialized lets a key
        // press skip it from now on.
        splashStartTime = System.currentTimeMillis();
        musicPending = 1;
        frameCounter = 0;
        initialized = 1;
    }
    
    
    // Changes the screen of game. Calls methods depending on new state of game.
    private static void changeScreen(int newState) {
        needsTransition = 0;
        needsReset = 0;
        // Asking for the current screen does nothing but reset the transition flags.
        if (currentScreen == newState) {
            return;
        }
        // Remembers where the switch comes from and the menu cursor there, except for the sound
        // toggle (10) and -1.
        if (prevState != currentScreen && newState != 10 && newState != -1) {
            prevState = currentScreen;
            savedCursor = cursorIndex;
        }
        // Going back to the menu from a screen above 50 restores the saved cursor; from a screen
        // between 5 and 50 with nothing to resume, the cursor goes to index 2.
        if (currentScreen > 50 && newState == 1) {
            cursorIndex = savedCursor;
        }
        else if (currentScreen > 4 && newState == 1 && continueEnabled == 0) {
            cursorIndex = 2;
        }
        // Id 10 is not a screen: it flips sound on or off, saves the config and returns, leaving
        // the current screen unchanged.
        if (newState == 10) {
            if (soundOff == 1) {
                soundOff = 0;
                musicPlayer.setMuted(false);
                musicPlayer.setVolume(20);
                musicPending = 1;
            }else {
                musicPlayer.setVolume(0);
                soundOff = 1;
                musicPlayer.setMuted(true);
                MainCanvas.stopMusic();
                musicPending = 0;
            }
            MainCanvas.saveConfig();
            return;
        }
        try {
            Thread.sleep(100);
        }
        catch (Exception e) {}
        // Each real switch drops both soft keys; setScreenSoftKeys then sets the ones the new
        // screen needs.
        MainCanvas.clearSoftKey(0);
        MainCanvas.clearSoftKey(1);
        commandState = 0;
        // Entering play from the menu starts a fresh level, while id 4 resumes through Game.resume
        // and leaves the level as it is.
        if (newState == 2 && currentScreen == 1) {
            needsTransition = 1;
            needsReset = 1;
        }else if (newState == 5) {
            MainCanvas.stopMusic();
        }else if (newState == 1) {
            MainCanvas.prepareMenu();
        }else if (newState == 4) {
            MainCanvas.stopMusic();
            Game.resume();
            needsTransition = 1;
        }else if (newState == 40) {
            // The score table tune is queued unless the switch comes from name entry, and the rows
            // are rebuilt from the current table.
            if (currentScreen != 41) {
                musicPending = 1;
            }
            MainCanvas.clearScoreRows();
        }else if (newState == 41) {
            MainCanvas.resetArrowAnim();
        }else if (newState == 12) {
            MainCanvas.loadDialogLabels();
        }else if (newState != 3) {
            if (currentScreen == 1) {
                savedCursor = cursorIndex;
            }
            if ((newState = Game.enterScreen(newState)) == 2) {
                needsTransition = 1;
                needsReset = 1;
            }
        }
        if (prevState != currentScreen && newState != 10 && newState != -1) {
            prevState = currentScreen;
            savedCursor = cursorIndex;
        }
        // The new screen is committed before its soft keys are set, since setScreenSoftKeys
        // chooses them from currentScreen.
        currentScreen = newState;
        MainCanvas.setScreenSoftKeys();
        needsRepaint = true;
        slideStartTime = 0;
        slideOffset = 0;
        needsRedraw = 1;
        // A switch into play always ends on screen 2 with subState 0; for example, menu to 2 stops
        // the music and starts pendingLevel, while 4 goes to 2 without a restart.
        if (needsTransition == 1) {
            needsTransition = 0;
            MainCanvas.collectGarbage();
            frameDelay = Game.frameDelay;
            currentScreen = 2;
            MainCanvas.setScreenSoftKeys();
            subState = 0;
            if (needsReset == 1) {
                needsReset = 0;
                stopMusic();
                MainCanvas.startPendingLevel();
            }
        }
        System.gc();
    }
    
    
    // Starts the level stored in pendingLevel.
    private static void startPendingLevel() {
        // continueEnabled is set so that the menu shows entry 4 from now on.
        Game.startLevel(pendingLevel);
        subState = 0;
        continueEnabled = 1;
    }
    
    
    // Pauses play; returns the screen the game asks for, or -1 after switching to the menu.
    private static int pauseGame() {
        int newState = -1;
        // Pausing happens only once: an already paused game goes straight to the menu.
        if (subState == 0) {
            subState = 1;
            // While a frame is painting, the Game.pause call is deferred to the end of paint and
            // the menu opens at once.
            if (painting == 1) {
                pendingSwitch = 1;
            }else if ((newState = Game.pause()) != -1) {
                return newState;
            }
        }
        // The menu opens with its cursor on index 1.
        cursorIndex = 1;
        changeScreen(1);
        return -1;
    }
    
    
    // Ends a game: opens the name entry for a new high score, else the score table or the menu.
    public static void showHighScoreEntry(boolean isHighScore, int score) {
        MainCanvas.clearSoftKey(0);
        MainCanvas.clearSoftKey(1);
        continueEnabled = 0;
        cursorIndex = 2;
        if (isHighScore) {
            // rankOf gives 0 for a score that does not rank, and then the table is shown without
            // name entry.
            if (MainCanvas.highScores.rankOf(score) == 0) {
                MainCanvas.changeScreen(40);
                prevState = 1;
                return;
            }
            cursorSlot = 0;
            // Clearing charset makes the next paintNameEntry load its texts and lay out again, and
            // the cursor starts on the first slot.
            charset = null;
            saveRequested = 0;
            pendingScore = score;
            MainCanvas.changeScreen(41);
            // prevState is set after the switch, because changeScreen overwrites it with the
            // screen being left.
            prevState = 1;
            return;
        }
        MainCanvas.prepareMenu();
        changeScreen(1);
    }
    
    
    private static void handlePlayKey(int keyCode) {
        int newState = -1;
        // The right soft key pauses play; every other key goes to Game.
        if (KeyMap.isRightSoftKey(keyCode)) {
            if ((newState = pauseGame()) != -1) {
                changeScreen(newState);
            }
        } else {
            Game.handlePlayKey(keyCode);
        }
    }
    
    
    private static void leaveSplash() {
        // The language list comes first when more than one language is present and no valid saved
        // choice exists, with the default language preselected.
        if (Texts.languageCount() > 1 && (hasSavedConfig != 1 || selectedIndex >= Texts.languageCount())) {
            selectedIndex = Texts.defaultLanguage;
            MainCanvas.changeScreen(12);
            prevState = 1;
            savedCursor = 2;
        }else {
            MainCanvas.changeScreen(1);
        }
        // The splash images are no longer needed, so they are dropped and memory is reclaimed.
        splashImage1 = null;
        splashImage2 = null;
        System.gc();
    }
    
    
    private static void handleSplashKey(int keyCode) {
        // The right soft key quits at any time, even during loading; other keys leave the splash
        // only once loading has finished.
        if (KeyMap.isRightSoftKey(keyCode)) {
            MainCanvas.stopMusic();
            exitRequested = 1;
            return;
        }
        if (initialized == 1) {
            MainCanvas.leaveSplash();
        }
    }
    
    
    private static final void paintSplash(Graphics graphics) {
        int barX,
        barY;
        processInput();
        Util.setColor(graphics, 0);
        int screenWidth = instance.getWidth();
        int screenHeight = instance.getHeight();
        // The splash ends one second after loading finishes, even with no key press.
        if (splashStartTime != 0 && splashStartTime + 1000 < System.currentTimeMillis()) {
            MainCanvas.leaveSplash();
            return;
        }
        Util.fillRect(graphics, 0, 0, screenWidth, screenHeight);
        if (splashImage1 == null || splashImage2 == null) {
            return;
        }
        // Both images are stacked with a 3 px gap and centered vertically, and the bar image sits
        // under the first one.
        Util.drawImage(graphics, splashImage1, 0, (screenHeight - (splashImage1.getHeight() + splashImage2.getHeight() + 3)) / 2, 1);
        if (loadProgress != 0) {
            // The bar is revealed from the middle out; for a 100 px bar at 40 %, (100 - 40) / 2 =
            // 30 px stay covered on each side and 40 px show.
            int remaining = (splashImage2.getWidth() - splashImage2.getWidth() * loadProgress / 100) / 2;
            barY = (screenHeight - (splashImage1.getHeight() + splashImage2.getHeight() + 3)) / 2 + splashImage1.getHeight() + 3;
            barX = (screenWidth - splashImage2.getWidth()) / 2;
            Util.drawImage(graphics, splashImage2, barX, barY, 0);
            if (loadProgress < 100) {
                Util.setColor(graphics, 0);
                Util.fillRect(graphics, barX, barY, remaining, splashImage2.getHeight());
                Util.fillRect(graphics, barX + splashImage2.getWidth() - remaining, barY, remaining, splashImage2.getHeight());
            }
        }
    }
    
    
    // Returns the position of the char in the charset, or 0 if it is not there.
    private static int indexOfChar(char c) {
        // Returns the first match; a character that is missing from the charset maps to position
        // 0.
        for (int i = 0; i < charset.length(); ++i) {
            if (charset.charAt(i) != c) {
                continue;
            }
            return i;
        }
        return 0;
    }
    
    
    private static void paintMenuBackground(Graphics graphics) {
        Util.setColor(graphics, 0);
        Util.fillRect(graphics, 0, 0, screenWidth, screenHeight);
        if (menuBackground != null) {
            // The background image is drawn over black, so any area it does not cover stays black.
            Util.drawImage(graphics, menuBackground, 0, 0, 3);
        }
    }
    
    
    private static void resetArrowAnim() {
        // Entering name entry queues the score tune and restarts the arrow bounce.
        musicPending = 1;
        arrowOffset = 2;
    }
    
    
    private static void paintNameEntry(Graphics graphics) {
        Util.setFont(graphics, nameFont);
        // First frame of name entry: load the texts, fill the slots from the saved name, padded
        // with the first charset character, and compute the layout.
        if (charset == null) {
            charset = Texts.get("sch");
            titleText = Texts.get("sti");
            promptText = Texts.get("sgr");
            int i = 0;
            while (i < nameChars.length && i < playerName.length()) {
                nameChars[i] = playerName.charAt(i);
                ++i;
            }
            while (i < nameChars.length) {
                nameChars[i] = charset.charAt(0);
                ++i;
            }
            charIndex = MainCanvas.indexOfChar(nameChars[0]);
            charCellWidth = 0;
            // The cell width is the widest charset character rounded up to an even number, so that
            // arrowSize / 2 lands on whole pixels.
            for (i = 0; i < charset.length(); ++i) {
                int charWidth = Util.charWidth(nameFont, charset.charAt(i));
                if (charWidth <= charCellWidth) {
                    continue;
                }
                charCellWidth = charWidth;
            }
            if ((charCellWidth & 1) != 0) {
                ++charCellWidth;
            }
            charHeight = Util.fontHeight(nameFont);
            MainCanvas.arrowSize = MainCanvas.charCellWidth;
            MainCanvas.arrowSize &= -2;
            // Space is kept for five cells plus one cell on each side, and whatever is left is
            // spread over the four gaps, at most one cell wide each. With a 176 px screen and 12
            // px cells, 176 - 84 = 92 and 92 / 4 = 23, which is capped to 12.
            MainCanvas.charGap = MainCanvas.screenWidth - MainCanvas.charCellWidth * (nameChars.length + 2);
            if (MainCanvas.charGap > 0) {
                MainCanvas.charGap /= (nameChars.length - 1);
                if (MainCanvas.charGap > MainCanvas.charCellWidth) {
                    MainCanvas.charGap = MainCanvas.charCellWidth;
                }
            }else {
                MainCanvas.charGap = 0;
            }
            // Centers the row; with the numbers above, (176 - 60 - 48) / 2 puts the first cell at
            // x 34.
            MainCanvas.charStartX = (MainCanvas.screenWidth - MainCanvas.charCellWidth * nameChars.length - MainCanvas.charGap * (nameChars.length - 1)) / 2;
            MainCanvas.line1X = (MainCanvas.screenWidth - Util.stringWidth(mainFont, MainCanvas.titleText)) / 2;
            line2X = (MainCanvas.screenWidth - Util.stringWidth(mainFont, promptText)) / 2;
            // The letter row sits at two thirds of the screen height, and the title and prompt
            // lines share the space above it.
            MainCanvas.charRowY = MainCanvas.screenHeight * 2 / 3;
            MainCanvas.line1Y = (MainCanvas.charRowY - 2 * MainCanvas.charHeight) / 2;
            MainCanvas.line2Y = (MainCanvas.charRowY - MainCanvas.line1Y - MainCanvas.charHeight) / 2 + MainCanvas.line1Y;
        }
        // A save asked for by a key is carried out here on the paint pass: the rank is taken
        // before the insert, so highlightRow marks the new entry in the table.
        if (MainCanvas.saveRequested == 1) {
            MainCanvas.saveRequested = 0;
            MainCanvas.highlightRow = MainCanvas.highScores.rankOf(MainCanvas.pendingScore) - 1;
            MainCanvas.playerName = new String(MainCanvas.nameChars);
            MainCanvas.saveConfig();
            // The name is saved to the config untrimmed, but it is inserted into the table with
            // the spaces at its ends trimmed.
            MainCanvas.highScores.insert(MainCanvas.playerName.trim(), MainCanvas.pendingScore);
            MainCanvas.highScores.save();
            MainCanvas.changeScreen(40);
            prevState = 1;
            MainCanvas.savedCursor = 2;
            return;
        }
        // The full screen is drawn only on a full repaint, which is also when the tune starts;
        // other frames redraw just the band around the letters and arrows.
        if (MainCanvas.needsRepaint) {
            if (MainCanvas.musicPending == 1) {
                MainCanvas.musicPending = 0;
                MainCanvas.playMusic(MainCanvas.hiScoreMusicId, 0);
            }
            MainCanvas.needsRepaint = false;
            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        }else {
            graphics.setClip(MainCanvas.charStartX - MainCanvas.charCellWidth, MainCanvas.charRowY - MainCanvas.charHeight - MainCanvas.charHeight, MainCanvas.charCellWidth * (MainCanvas.nameChars.length + 2) + (MainCanvas.nameChars.length - 1) * MainCanvas.charGap, 3 * MainCanvas.charHeight + 2 * MainCanvas.charHeight);
        }
        MainCanvas.paintMenuBackground(graphics);
        for (int i = 0; i < MainCanvas.nameChars.length; ++i) {
            // Each letter is centered in its cell, plus 1 px.
            int width = 1 + (MainCanvas.charCellWidth - Util.charWidth(nameFont, MainCanvas.nameChars[i])) / 2;
            Util.setColor(graphics, 16777215);
            Util.drawChar(graphics, MainCanvas.nameChars[i], MainCanvas.charStartX + i * (MainCanvas.charCellWidth + MainCanvas.charGap) + width, MainCanvas.charRowY, 128);
        }
        if (++MainCanvas.paletteIndex >= palette.length) {
            MainCanvas.paletteIndex = 0;
        }
        Util.setFont(graphics, MainCanvas.mainFont);
        Util.drawString(graphics, MainCanvas.titleText, MainCanvas.line1X, MainCanvas.line1Y, 128);
        Util.drawString(graphics, MainCanvas.promptText, MainCanvas.line2X, MainCanvas.line2Y, 128);
        Util.setFont(graphics, MainCanvas.nameFont);
        // The arrows bounce between offsets 2 and arrowSize / 4 + 2; with arrowSize 12, the offset
        // runs 3, 4, 5, 2 and repeats.
        if (MainCanvas.arrowOffset++ >= MainCanvas.arrowSize / 4 + 2) {
            MainCanvas.arrowOffset = 2;
        }
        int width = 1 + (MainCanvas.charCellWidth - Util.charWidth(nameFont, MainCanvas.nameChars[MainCanvas.cursorSlot])) / 2;
        int leftX = MainCanvas.charStartX + MainCanvas.cursorSlot * (MainCanvas.charCellWidth + MainCanvas.charGap);
        int yShift = 0;
        // With a system font instead of the bitmap font, the arrows move up 4 px.
        if (!Util.usesBitmapFont()) {
            yShift = -4;
        }
        // Draws a chevron above and below the current slot, three pixels thick through the xShift
        // of -1 to 1.
        for (int xShift = -1; xShift < 2; ++xShift) {
            graphics.drawLine(leftX + xShift, yShift + MainCanvas.charRowY - MainCanvas.arrowOffset, leftX + MainCanvas.arrowSize / 2 + xShift, yShift + MainCanvas.charRowY - MainCanvas.arrowOffset - MainCanvas.arrowSize / 2);
            graphics.drawLine(leftX + MainCanvas.arrowSize / 2 + xShift, yShift + MainCanvas.charRowY - MainCanvas.arrowOffset - MainCanvas.arrowSize / 2, leftX + MainCanvas.arrowSize + xShift, yShift + MainCanvas.charRowY - MainCanvas.arrowOffset);
            graphics.drawLine(leftX + xShift, yShift + MainCanvas.charRowY + MainCanvas.arrowOffset + MainCanvas.charHeight, leftX + MainCanvas.arrowSize / 2 + xShift, yShift + MainCanvas.charRowY + MainCanvas.arrowOffset + MainCanvas.charHeight + MainCanvas.arrowSize / 2);
            graphics.drawLine(leftX + MainCanvas.arrowSize / 2 + xShift, yShift + MainCanvas.charRowY + MainCanvas.arrowOffset + MainCanvas.charHeight + MainCanvas.arrowSize / 2, leftX + MainCanvas.arrowSize + xShift, yShift + MainCanvas.charRowY + MainCanvas.arrowOffset + MainCanvas.charHeight);
        }
        // The current letter is drawn again on top so the arrows never cover it.
        Util.drawChar(graphics, MainCanvas.nameChars[MainCanvas.cursorSlot], leftX + width, MainCanvas.charRowY, 128);
    }
    
    
    private static void handleNameEntryKey(int keyCode) {
        // The left soft key leaves for the menu without saving the name.
        if (KeyMap.isLeftSoftKey(keyCode)) {
            MainCanvas.changeScreen(1);
            return;
        }
        // Moving between slots keeps charIndex in step with the letter already in the new slot, so
        // the next up or down continues from it.
        if (KeyMap.isLeft(keyCode)) {
            if (MainCanvas.cursorSlot > 0) {
                --MainCanvas.cursorSlot;
            }
            MainCanvas.charIndex = MainCanvas.indexOfChar(MainCanvas.nameChars[MainCanvas.cursorSlot]);
            return;
        }
        if (KeyMap.isRight(keyCode)) {
            ++MainCanvas.cursorSlot;
            if (MainCanvas.cursorSlot >= 5) {
                MainCanvas.cursorSlot = 4;
            }
            MainCanvas.charIndex = MainCanvas.indexOfChar(MainCanvas.nameChars[MainCanvas.cursorSlot]);
            return;
        }
        // Up and down wrap around the charset, so going down from position 0 gives the last
        // character.
        if (KeyMap.isDown(keyCode)) {
            if (MainCanvas.charIndex > 0) {
                --MainCanvas.charIndex;
            }else {
                MainCanvas.charIndex = MainCanvas.charset.length() - 1;
            }
            MainCanvas.nameChars[MainCanvas.cursorSlot] = MainCanvas.charset.charAt(MainCanvas.charIndex);
            return;
        }
        if (KeyMap.isUp(keyCode)) {
            ++MainCanvas.charIndex;
            if (MainCanvas.charIndex >= MainCanvas.charset.length()) {
                MainCanvas.charIndex = 0;
            }
            MainCanvas.nameChars[MainCanvas.cursorSlot] = MainCanvas.charset.charAt(MainCanvas.charIndex);
            return;
        }
        // Only a flag is set here; the insert and save happen on the next paint.
        if (KeyMap.isRightSoftKey(keyCode) || KeyMap.isFire(keyCode)) {
            MainCanvas.saveRequested = 1;
        }
    }
    
    
    private static void clearScoreRows() {
        scoreRows = null;
    }
    
    
    private static void paintHighScores(Graphics graphics) {
        // While the soft keys are sliding away, every frame is a full repaint, so the slide is
        // cleared from the screen.
        if (slideOffset > 0 && slideStartTime != 0) {
            MainCanvas.needsRepaint = true;
        }
        Util.setFont(graphics, MainCanvas.bigFont);
        if (MainCanvas.scoreRows == null) {
            scrollDirection = 0;
            StringBuffer nameBuffer = new StringBuffer(16);
            StringBuffer scoreBuffer = new StringBuffer(16);
            scoreRows = new StringBuffer[highScores.size()];
            for (int i = 0; i < scoreRows.length; ++i) {
                MainCanvas.scoreRows[i] = new StringBuffer(20);
            }
            // Names are padded or cut to exactly 5 characters, and scores are right-aligned to the
            // width of the rank-one score; with a top score of 12500, a score of 900 becomes two
            // spaces and then 900.
            for (int rank = 1; rank <= highScores.size(); ++rank) {
                nameBuffer.setLength(0);
                nameBuffer.append(highScores.getName(rank));
                for (int len = nameBuffer.length(); len < 5; ++len) {
                    nameBuffer.append(' ');
                }
                nameBuffer.setLength(5);
                scoreBuffer.setLength(0);
                scoreBuffer.append(highScores.getScore(rank));
                if (rank == 1) {
                    valueFieldLength = scoreBuffer.length();
                }else {
                    for (int len = scoreBuffer.length(); len < valueFieldLength; ++len) {
                        scoreBuffer.insert(0, ' ');
                    }
                }
                scoreRows[rank - 1].append(nameBuffer);
                scoreRows[rank - 1].append(scoreBuffer);
            }
            MainCanvas.scoreTitle = Texts.get("msc");
            MainCanvas.scoreTitleX = (MainCanvas.screenWidth - Util.stringWidth(MainCanvas.bigFont, MainCanvas.scoreTitle)) / 2;
            // listTop reserves three font lines for the title, and listBottom is the height of the
            // list band, not its bottom y.
            rowHeight = Util.fontHeight(MainCanvas.bigFont);
            MainCanvas.scoreContentHeight = MainCanvas.scoreRows.length * rowHeight;
            MainCanvas.scoreRowWidth = MainCanvas.screenWidth - 14;
            MainCanvas.scoreX = (MainCanvas.screenWidth - MainCanvas.scoreRowWidth) / 2;
            MainCanvas.rowLength = MainCanvas.scoreRows[0].length();
            MainCanvas.listTop = 3 * rowHeight;
            listBottom = MainCanvas.screenHeight - listTop - rowHeight;
            // Rows get 1.5 times the font height, and when the whole table fits they are stretched
            // to fill the band.
            rowHeight += rowHeight / 2;
            scoreContentHeight = scoreRows.length * rowHeight;
            if (scoreContentHeight < listBottom) {
                rowHeight += (listBottom - scoreContentHeight - 1) / scoreRows.length;
                scoreContentHeight = scoreRows.length * rowHeight;
            }
            // The list starts pushed down by a whole band height, so the rows scroll in from
            // below.
            scrollOffset = MainCanvas.listBottom;
            MainCanvas.scoreTitleY = (MainCanvas.listTop - rowHeight) / 2;
            if (MainCanvas.scoreTitleY <= 0) {
                MainCanvas.scoreTitleY = 1;
            }
        }
        // Usual frames redraw only the list band; a full repaint, or a soft-key slide, redraws the
        // whole screen and starts the tune once.
        if (!MainCanvas.needsRepaint && (MainCanvas.slideOffset <= 0 || MainCanvas.slideStartTime == 0)) {
            graphics.setClip(0, MainCanvas.listTop - 1, MainCanvas.screenWidth, MainCanvas.listBottom + 1);
            MainCanvas.paintMenuBackground(graphics);
        }else {
            if (MainCanvas.musicPending == 1) {
                MainCanvas.musicPending = 0;
                MainCanvas.playMusic(hiScoreMusicId, 0);
            }
            MainCanvas.needsRepaint = false;
            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            MainCanvas.paintMenuBackground(graphics);
            graphics.setClip(0, MainCanvas.listTop - 1, MainCanvas.screenWidth, MainCanvas.listBottom + 1);
        }
        if (++paletteIndex >= palette.length) {
            MainCanvas.paletteIndex = 0;
        }
        // When the table fits, the offset counts down to 0 and then stays there; when it is taller
        // than the band, it scrolls up until the last row shows, then back down to 0, and repeats.
        if (scrollDirection == 0) {
            if (MainCanvas.listBottom - MainCanvas.scoreContentHeight > 0) {
                if (--MainCanvas.scrollOffset <= 0) {
                    MainCanvas.scrollDirection ^= 1;
                }
            }else if (--MainCanvas.scrollOffset < MainCanvas.listBottom - MainCanvas.scoreContentHeight) {
                MainCanvas.scrollDirection ^= 1;
            }
        }else if (MainCanvas.listBottom - MainCanvas.scoreContentHeight < 0 && ++MainCanvas.scrollOffset >= 0) {
            MainCanvas.scrollDirection ^= 1;
        }
        int scoreStart = 0;
        int colorIndex = MainCanvas.paletteIndex;
        for (int row = 0; row < MainCanvas.scoreRows.length; ++row) {
            int rowY = MainCanvas.scrollOffset + MainCanvas.listTop + row * MainCanvas.rowHeight;
            // Rows lying entirely outside the band are skipped.
            if (MainCanvas.listTop > rowY + MainCanvas.rowHeight || MainCanvas.listTop + MainCanvas.listBottom < rowY) continue;
            String rowText = MainCanvas.scoreRows[row].toString();
            // Each drawn row takes the palette entry next to the previous row's, stepping one way
            // or the other with the scroll direction, so the colors ripple along the list.
            if (scrollDirection == 0) {
                if (--colorIndex < 0) {
                    colorIndex = palette.length - 1;
                }
            }else {
                ++colorIndex;
                if (colorIndex >= palette.length) {
                    colorIndex = 0;
                }
            }
            for (scoreStart = MainCanvas.rowLength - MainCanvas.valueFieldLength; scoreStart < MainCanvas.valueFieldLength && rowText.charAt(scoreStart) == ' '; ++scoreStart) {
            }
            // The row of a newly entered score gets extra color bits ORed in to make it stand out.
            if (row == MainCanvas.highlightRow) {
                Util.setColor(graphics, palette[colorIndex] | 15728640);
            }else {
                Util.setColor(graphics, palette[colorIndex]);
            }
            // The five name characters go at the left edge and the score is right-aligned to the
            // far edge of the row area.
            Util.drawSubstring(graphics, rowText, 0, 5, MainCanvas.scoreX, rowY, 0);
            Util.drawSubstring(graphics, rowText, scoreStart, rowText.length() - scoreStart, MainCanvas.scoreX + MainCanvas.scoreRowWidth - Util.stringWidth(MainCanvas.bigFont, rowText.substring(scoreStart)), rowY, 0);
        }
        // The title is drawn with the full clip on every frame, in the current palette color.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        Util.setColor(graphics, palette[MainCanvas.paletteIndex]);
        Util.drawString(graphics, MainCanvas.scoreTitle, MainCanvas.scoreTitleX, MainCanvas.scoreTitleY, 128);
    }
    
    
    private static void handleHighScoreKey(int keyCode) {
        if (KeyMap.isLeftSoftKey(keyCode) || KeyMap.isRightSoftKey(keyCode) || KeyMap.isFire(keyCode)) {
            MainCanvas.changeScreen(1);
            // The rows are dropped so that the next visit rebuilds them and their memory can be
            // reclaimed meanwhile.
            MainCanvas.scoreRows = null;
            System.gc();
        }
    }
    
    
    private static void paintHelp(Graphics graphics) {
        if (slideOffset > 0 && slideStartTime != 0) {
            MainCanvas.needsRepaint = true;
        }
        if (MainCanvas.musicPending == 1) {
            MainCanvas.musicPending = 0;
            MainCanvas.playMusic(titleMusicId, 0);
        }
        // The text is laid out again on entry and after a size change, since needsRedraw is set
        // both by changeScreen and by sizeChanged.
        if (MainCanvas.needsRedraw == 1) {
            MainCanvas.lastHelpScroll = -1;
            MainCanvas.needsRedraw = 0;
            helpView.clear();
            helpView.append(Texts.get("h"));
            helpView.append("\n\n%bArkanoid DX%b\n\n\u00a9 2007\n\n#\n&\n\n\nV1.7.4\n\n");
            Util.layoutText(MainCanvas.helpView, MainCanvas.screenWidth, MainCanvas.screenHeight);
        }
        // The screen is redrawn only when the scroll position has changed or a full repaint is
        // due.
        if (MainCanvas.needsRepaint || MainCanvas.lastHelpScroll != MainCanvas.helpView.scrollPos) {
            MainCanvas.lastHelpScroll = MainCanvas.helpView.scrollPos;
            MainCanvas.needsRepaint = false;
            Util.setColor(graphics, 0);
            Util.fillRect(graphics, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            Util.setColor(graphics, 16777215);
            MainCanvas.helpView.paint(graphics, true, true);
        }
    }
    
    
    private static void handleHelpKey(int keyCode) {
        // Up and down scroll one step, left and right one page, and any other key leaves for the
        // menu.
        if (KeyMap.isUp(keyCode)) {
            MainCanvas.helpView.scroll(-1);
        }else if (KeyMap.isDown(keyCode)) {
            MainCanvas.helpView.scroll(1);
        }else if (KeyMap.isLeft(keyCode)) {
            MainCanvas.helpView.pageUp();
        }else if (KeyMap.isRight(keyCode)) {
            MainCanvas.helpView.pageDown();
        }else {
            helpView.clear();
            MainCanvas.changeScreen(1);
        }
    }
    
    
    private static void loadDialogLabels() {
        // The fallback OK label is used only when no language is loaded yet.
        if (Texts.currentLanguage() == null) {
            okLabel = "Ok";
        }
        // The flanking characters beside the selected language are as wide as the wider of the two
        // arrow characters.
        scrollStep = Math.max(Util.charWidth(MainCanvas.mainFont, '<'), Util.charWidth(MainCanvas.mainFont, '>'));
    }
    
    
    private static void handleLanguageSelectKey(int keyCode) {
        // Selection moves are clamped to the list and do not wrap.
        if (KeyMap.isUp(keyCode)) {
            if (MainCanvas.selectedIndex > 0) {
                --MainCanvas.selectedIndex;
            }
        }else if (KeyMap.isDown(keyCode)) {
            ++MainCanvas.selectedIndex;
            if (MainCanvas.selectedIndex >= Texts.languageCount()) {
                MainCanvas.selectedIndex = Texts.languageCount() - 1;
            }
        }else if (KeyMap.isLeftSoftKey(keyCode) || KeyMap.isFire(keyCode) || KeyMap.isRightSoftKey(keyCode)) {
            // The language is loaded and saved only when it differs from the current one, or when
            // no config has been saved yet.
            if (hasSavedConfig == 0 || Texts.currentLanguage() == null || Texts.currentLanguage().compareTo((String)Texts.languages().elementAt(selectedIndex)) != 0) {
                Texts.loadLanguage((String)Texts.languages().elementAt(selectedIndex));
                backLabel = Texts.get("m");
                okLabel = Texts.get("mok");
                cancelLabel = Texts.get("mca");
                MainCanvas.saveConfig();
            }
            // The list returns to a remembered screen numbered 50 or above and restores that
            // screen's cursor; otherwise it opens the menu.
            if (prevState >= 50) {
                MainCanvas.changeScreen(prevState);
                MainCanvas.cursorIndex = MainCanvas.savedCursor;
            }
            else {
                MainCanvas.changeScreen(1);
            }
        }
    }
    
    
    private static void paintLanguageSelect(Graphics graphics) {
        // The whole list is redrawn when the selection changes, on a full repaint or during a
        // soft-key slide; other frames redraw only the selected label.
        if (MainCanvas.needsRepaint || MainCanvas.selectedIndex != MainCanvas.lastSelected || MainCanvas.slideOffset > 0 && MainCanvas.slideStartTime != 0) {
            int itemHeight = Util.fontHeight(Util.getFont(graphics));
            int totalItems = Texts.languageCount();
            Vector items = Texts.languages();
            MainCanvas.lastSelected = MainCanvas.selectedIndex;
            MainCanvas.needsRepaint = false;
            // Spacing is computed once, as the space left over shared between items, limited to
            // one item height. With a 160 px screen, 16 px items and 4 items, (160 - 64) / 3 = 32
            // is capped to 16, which gives a top offset of (160 - 64 - 48) / 2 = 24.
            if (MainCanvas.listSpacing < 0) {
                MainCanvas.listSpacing = (MainCanvas.screenHeight - itemHeight * totalItems) / (totalItems - 1);
                if (MainCanvas.listSpacing > itemHeight) {
                    MainCanvas.listSpacing = itemHeight;
                }else if (MainCanvas.listSpacing < 0) {
                    MainCanvas.listSpacing = 0;
                }
            }
            MainCanvas.listOffsetY = (MainCanvas.screenHeight - itemHeight * totalItems - (totalItems - 1) * MainCanvas.listSpacing) / 2;
            if (MainCanvas.listOffsetY < 0) {
                MainCanvas.listOffsetY = 0;
            }
            Util.setColor(graphics, 0);
            Util.fillRect(graphics, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            Util.setColor(graphics, 16777215);
            for (int itemIndex = 0; itemIndex < totalItems; ++itemIndex) {
                String itemText = (String)items.elementAt(itemIndex);
                if (itemIndex == MainCanvas.selectedIndex) {
                    MainCanvas.paintScrollingText(graphics, 1, '<', '>', MainCanvas.listOffsetY + itemIndex * (itemHeight + MainCanvas.listSpacing), MainCanvas.scrollStep / 2, itemText, MainCanvas.palette, true, 1, MainCanvas.screenWidth, 0);
                    MainCanvas.selectedLabel = itemText;
                }
                Util.setColor(graphics, 16777215);
                Util.drawString(graphics, itemText, 0, MainCanvas.listOffsetY + itemIndex * (itemHeight + MainCanvas.listSpacing), 129);
            }
            // listOffsetY is moved to the y of the selected row, so later frames can redraw just
            // that row.
            MainCanvas.listOffsetY += MainCanvas.selectedIndex * (itemHeight + MainCanvas.listSpacing);
        }
        MainCanvas.logoPaletteIndex++;
        MainCanvas.logoPaletteIndex %= MainCanvas.palette.length;
        Util.setColor(graphics, MainCanvas.palette[MainCanvas.logoPaletteIndex]);
        // The selected label is drawn again in the cycling color with its flanking characters;
        // alignment 0 reuses the text position stored on the last full redraw.
        Util.drawString(graphics, MainCanvas.selectedLabel, 0, MainCanvas.listOffsetY, 129);
        MainCanvas.paintScrollingText(graphics, 1, '<', '>', MainCanvas.listOffsetY, scrollStep / 2, MainCanvas.selectedLabel, palette, true, 0, MainCanvas.screenWidth, 0);
    }
    
    
    private static void prepareMenu() {
        MainCanvas.clearSoftKey(0);
        MainCanvas.clearSoftKey(1);
        // Menu labels are flanked by underscore and space characters, so the step is the wider of
        // the two.
        MainCanvas.scrollStep = Math.max(Util.charWidth(MainCanvas.mainFont, '_'), Util.charWidth(MainCanvas.mainFont, ' '));
        // The title tune is queued when the menu is entered from play, the score screens or the
        // splash.
        if (currentScreen == 2 || currentScreen < 1 && introFlag == 0 || currentScreen == 40 || currentScreen == 41) {
            MainCanvas.musicPending = 1;
        }
        MainCanvas.menuItems = Game.menuEntries();
        MainCanvas.menuItemCount = 0;
        // Counts only the entries that will be shown, using the same skip rules as paintMenuItems
        // and moveMenuCursor.
        for (int i = 0; i < menuItems.length; ++i) {
            if (menuItems[i] < 0 || menuItems[i] == 4 && continueEnabled == 0 || menuItems[i] == 12 && Texts.languageCount() <= 1) continue;
            menuItemCount++;
        }
        // The title image is loaded once and kept afterwards.
        if (MainCanvas.titleImage == null) {
            MainCanvas.titleImage = Util.loadImage("/tit.png");
        }
    }
    
    
    private static void collectGarbage() {
        System.gc();
    }
    
    
    public static void paintMenuItems(Graphics graphics, byte[] menuItems, int x, int y, int width, int height, int color, int cursorColor, int maxItems) {
        int visibleCount,
        padding,
                  index;
        // A height of 0 means the list runs to the bottom of the screen.
        int listHeight = height == 0 ? screenHeight - y : height;
        int itemHeight = Util.fontHeight(Util.getFont(graphics));
        // Drops entries from the end until the remaining ones fit the band.
        for (visibleCount = maxItems; visibleCount * itemHeight > listHeight; --visibleCount) {
        }
        // The leftover height is shared out between items; with 100 px, 15 px items and 5 items,
        // the spacing is (100 - 75) / 4 = 6 and the block starts at y + 0.
        int itemSpacing = visibleCount > 1 ? (listHeight - visibleCount * itemHeight) / (visibleCount - 1) : 0;
        int startY = y + (listHeight - (visibleCount * itemHeight + (visibleCount - 1) * itemSpacing)) / 2;
        int selectedOffset = 0;
        int itemIndex = 0;
        // itemIndex always points one before the first entry to draw, because the loop below
        // advances it before each draw.
        if (visibleCount == 1) {
            itemIndex = cursorIndex - 1;
        }else {
            // When not every entry fits, the window is placed around the cursor. With 3 rows shown
            // and one entry after the cursor, it shows previous, cursor, next; with the cursor on
            // the last entry, it shows two before it and then the cursor.
            if (visibleCount != maxItems) {
                for (index = cursorIndex + 1; index < menuItems.length; ++index) {
                    if (menuItems[index] < 0 || menuItems[index] == 4 && continueEnabled == 0 || menuItems[index] == 12 && Texts.languageCount() <= 1) continue;
                    ++selectedOffset;
                }
                // Entries missing below the cursor are made up by starting the window further up.
                if (selectedOffset < visibleCount - visibleCount / 2) {
                    padding = visibleCount / 2 - selectedOffset;
                } else {
                    padding = 0;
                }
                selectedOffset = padding + (visibleCount - visibleCount / 2 - 1);
                for (index = cursorIndex; index >= 0; --index) {
                    if (menuItems[index] < 0 || menuItems[index] == 4 && continueEnabled == 0 || menuItems[index] == 12 && Texts.languageCount() <= 1) continue;
                    if (selectedOffset == 0) {
                        itemIndex = index - 1;
                        break;
                    }
                    --selectedOffset;
                }
            }
        }
        Game.paintMenuDecor(graphics);
        // Each row advances to the next entry that is shown, skipping negative entries, entry 4
        // when there is nothing to resume and entry 12 when only one language is present.
        for (int row = 0; row < visibleCount; row++) {
            do {
                ++itemIndex;
            } while (menuItems[itemIndex] < 0 || menuItems[itemIndex] == 4 && continueEnabled == 0 || menuItems[itemIndex] == 12 && Texts.languageCount() <= 1);
            if (itemIndex == cursorIndex) {
                selectedOffset = cursorColor;
            } else {
                selectedOffset = color;
            }
            Util.setFont(graphics, MainCanvas.mainFont);
            Util.setColor(graphics, selectedOffset);
            Util.drawString(graphics, MainCanvas.menuItemLabel(menuItems[itemIndex]), x + width / 2, startY + row * (itemSpacing + itemHeight), 133);
            if (itemIndex == cursorIndex) {
                paintScrollingText(graphics, 1, '_', ' ', startY + row * (itemSpacing + itemHeight), 1, MainCanvas.menuItemLabel(menuItems[itemIndex]), MainCanvas.palette, false, 1, width, x);
            }
        }
        // After a cursor move, needsRepaint stays as it is for one frame; otherwise it is cleared.
        if (MainCanvas.cursorMoved == 1) {
            MainCanvas.cursorMoved = 0;
        }else {
            MainCanvas.needsRepaint = false;
        }
    }
    
    
    public static void paintImageOrText(Graphics graphics, int x, int y, int width, int height, Image icon, int iconOffsetX, int iconOffsetY, int iconWidth, int iconHeight, String text, int textColor, int iconSpacing) {
        // Text is drawn in textColor, while the image draws in its own colors.
        Util.setColor(graphics, textColor);
        if (icon != null) {
            if (iconWidth == 0) {
                iconWidth = icon.getWidth();
            }
            if (iconHeight == 0) {
                iconHeight = icon.getHeight();
            }
            // A height or size of 0 means the image's own size is used; with text, a width of 0
            // centers the image and text pair on the screen.
            if (height == 0) {
                height = iconHeight;
            }
            if (text != null) {
                if (width == 0) {
                    width = (iconWidth + iconSpacing + Util.stringWidth(mainFont, text));
                    x += (screenWidth - width) / 2;
                }
                // The clip limits the image to an iconWidth by iconHeight slice, which starts
                // iconOffsetX and iconOffsetY into the image.
                graphics.setClip(x, y, iconWidth, iconHeight);
                Util.drawImage(graphics, icon, x - iconOffsetX, y - iconOffsetY, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The text is right-aligned within the given width and placed at the middle of the
                // image's height.
                Util.drawString(graphics, text, x + width - Util.stringWidth(mainFont, text), y + iconHeight / 2, 134);
            }else {
                if (width == 0) {
                    width = screenWidth;
                }
                // Without text, the image is centered inside the width by height box.
                graphics.setClip(x + (width - iconWidth) / 2, y + (height - iconHeight) / 2, iconWidth, iconHeight);
                Util.drawImage(graphics, icon, x + (width - iconWidth) / 2, y + (height - iconHeight) / 2, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
        }else if (text != null) {
            Util.drawString(graphics, text, x, y, 135);
        }
    }
    
    
    public static void moveMenuCursor(int keyCode, byte[] menuItems, int orientation) {
        cursorMoved = 1;
        // With orientation 1, left and right move the cursor as well, and the skip rules apply
        // only on the menu screen.
        if (KeyMap.isDown(keyCode) || orientation == 1 && KeyMap.isRight(keyCode)) {
            while (menuItems[++cursorIndex] < 0 || currentScreen == 1 && menuItems[cursorIndex] == 4 && continueEnabled == 0 || currentScreen == 1 && menuItems[cursorIndex] == 12 && Texts.languageCount() <= 1) {
                if (cursorIndex == menuItems.length - 1) {
                    cursorIndex = 0;
                }
            }
            return;
        }
        if (KeyMap.isUp(keyCode) || orientation == 1 && KeyMap.isLeft(keyCode)) {
            while (menuItems[--cursorIndex] < 0 || currentScreen == 1 && menuItems[cursorIndex] == 4 && continueEnabled == 0 || currentScreen == 1 && menuItems[cursorIndex] == 12 && Texts.languageCount() <= 1) {
                if (cursorIndex == 0) {
                    cursorIndex = menuItems.length - 1;
                }
            }
            return;
        }
        if (KeyMap.isLeftSoftKey(keyCode) || KeyMap.isFire(keyCode)) {
            // Selecting an entry switches to the screen id the entry holds.
            changeScreen(menuItems[cursorIndex]);
        }
    }
    
    
    private static String menuItemLabel(int menuItem) {
        if (currentScreen == 1) {
            if (menuItem == -1) {
                return "n/a";
            }if (menuItem == 4) {
                if (continueEnabled == 1) {
                    return Texts.get("mre");
                }cursorIndex = 2;
                return "";
            }if (menuItem == 2) {
                return Texts.get("mst");
            }if (menuItem == 3) {
                return Texts.get("mhe");
            }if (menuItem == 10) {
                // The sound label is built in the shared buffer, and toString returns it as a new
                // String.
                textBuffer.setLength(0);
                textBuffer.append(Texts.get("mso"));
                textBuffer.append(" ");
                return textBuffer.append(soundOff == 1 ? Texts.get("off") : Texts.get("on")).toString();
            }if (menuItem == 40) {
                return Texts.get("msc");
            }if (menuItem == 12) {
                return Texts.get("mla");
            }if (menuItem == 5) {
                return Texts.get("mqu");
            }
            // Labels for entries this method does not know, and for all entries off the menu
            // screen, come from Game.
            return Game.itemLabel(menuItem);
        }
        return Game.itemLabel(menuItem);
    }
    
    
    public static void tileImage(Graphics graphics, Image image, int x, int y, int horizontally, int vertically) {
        int tileWidth = image.getWidth();
        int tileHeight = image.getHeight();
        int remainder = 0;
        // When the screen is not a whole number of tiles, the grid is shifted so the overhang is
        // split evenly; a 176 px screen with 50 px tiles gives (26 - 50) / 2 = -12, so tiles start
        // at -12.
        if (horizontally == 1 && (remainder = screenWidth % tileWidth) != 0) {
            x += (remainder - tileWidth) / 2;
        }
        if (vertically == 1 && (remainder = screenHeight % tileHeight) != 0) {
            y += (remainder - tileHeight) / 2;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        // These two values are the right and bottom edges of the clip, not its width and height.
        int clipWidth = clipX + graphics.getClipWidth();
        int clipHeight = clipY + graphics.getClipHeight();
        // Whole tiles that lie left of or above the clip are skipped, which keeps the grid
        // aligned.
        if (clipX > 0 && clipX > x) {
            x += (clipX - x) / tileWidth * tileWidth;
        }
        if (clipY > 0 && clipY > y) {
            y += (clipY - y) / tileHeight * tileHeight;
        }
        int xPaintStart = x;
        int yPaintStart = y;
        for (x = xPaintStart; x < clipWidth && x < screenWidth; x += tileWidth) {
            for (y = yPaintStart; y < clipHeight && y < screenHeight; y += tileHeight) {
                Util.drawImage(graphics, image, x, y, 0);
            }
        }
    }
    
    
    private static int loadConfig() {
        byte[] rawConfig;
        // No record means no saved config, and the method returns 0.
        if ((rawConfig = Util.loadRecord("Cfg")) == null) {
            return 0;
        }
        ByteArrayInputStream byteInput = new ByteArrayInputStream(rawConfig);
        DataInputStream dataInput = new DataInputStream(byteInput);
        int stateCode = 0;
        try {
            // The record holds a nonzero flag byte, the language index, the sound byte, savedFlag,
            // the name and then Game state, and saveConfig must write them in this same order.
            if (dataInput.readByte() != 0) {
                selectedIndex = dataInput.readInt();
                soundOff = dataInput.readByte();
                savedFlag = dataInput.readByte();
                MainCanvas.playerName = dataInput.readUTF();
                Game.loadState(dataInput);
                // 1 is returned only when every field was read; a read that fails partway leaves
                // the fields already read set and returns 0.
                stateCode = 1;
            }
        }
        catch (Exception e) {}
        try {
            dataInput.close();
        }
        catch (Exception e) {}
        try {
            byteInput.close();
        }
        catch (Exception e) {}
        return stateCode;
    }
    
    
    private static void saveConfig() {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        try {
            // The leading 1 marks the record as valid for loadConfig.
            dataOutput.writeByte(1);
            dataOutput.writeInt(selectedIndex);
            dataOutput.writeByte(soundOff);
            dataOutput.writeByte(savedFlag);
            dataOutput.writeUTF(MainCanvas.playerName);
            Game.saveState(dataOutput);
            Util.saveRecord("Cfg", byteOutput.toByteArray());
            // The flag is set only after the record has been written, so a failed write leaves it
            // unchanged.
            MainCanvas.hasSavedConfig = 1;
        }
        catch (Exception e) {}
        try {
            dataOutput.close();
        }
        catch (Exception e) {}
        try {
            byteOutput.close();
        }
        catch (Exception e) {}
    }
    
    
    private static void paintScrollingText(Graphics graphics, int count, char leftChar, char rightChar, int y, int centerOffset, String text, int[] palette, boolean highlight, int alignment, int areaWidth, int xOffset) {
        if (scrollStep == 0) {
            scrollStep = Math.max(Util.charWidth(mainFont, leftChar), Util.charWidth(mainFont, rightChar));
        }
        // Alignment 1 centers the text in the area and stores its x; any other alignment reuses
        // the x left by an earlier call.
        if (alignment == 1) {
            MainCanvas.textX = (areaWidth - Util.stringWidth(Util.getFont(graphics), text)) / 2 + xOffset;
        }
        // A count of 0 fills the space from the text to the left edge with one character per step.
        if (count == 0) {
            count = MainCanvas.textX / scrollStep + 1;
        }
        ++MainCanvas.highlightIndex;
        highlightIndex %= palette.length;
        // highlight swaps the two characters and the order in which colors are picked, so the
        // characters point the other way and the colors move the other way.
        if (highlight) {
            char tmp = leftChar;
            leftChar = rightChar;
            rightChar = tmp;
        }
        int leftIndex = MainCanvas.highlightIndex;
        int rightIndex = MainCanvas.highlightIndex + count;
        while (rightIndex >= palette.length) {
            rightIndex -= palette.length;
        }
        // The pairs are mirrored around the screen center. With a 176 px screen, text at x 60,
        // centerOffset 3 and a 6 px step, one pair lands at 51 and at 176 - 6 - 51 = 119.
        int x = MainCanvas.textX - centerOffset - scrollStep + scrollAdjust;
        for (int step = 0; step < count; ++step) {
            int firstColor;
            int secondColor;
            // The left and right colors walk the palette in opposite directions from the shared
            // index.
            ++leftIndex;
            leftIndex %= palette.length;
            if (--rightIndex < 0) {
                rightIndex = palette.length - 1;
            }
            if (highlight) {
                secondColor = leftIndex;
                firstColor = rightIndex;
            }else {
                firstColor = leftIndex;
                secondColor = rightIndex;
            }
            int leftX = x + (step + 1 - count) * scrollStep;
            int rightX = screenWidth + (step - 1) * scrollStep - x;
            Util.setColor(graphics, palette[firstColor]);
            Util.drawChar(graphics, leftChar, leftX, y, 0);
            Util.setColor(graphics, palette[secondColor]);
            Util.drawChar(graphics, rightChar, rightX, y, 0);
        }
    }
    
    
    public static void playMusic(int musicId, int mode) {
        // A mode 0 request for the tune that is already running is ignored, while any other mode
        // always plays.
        if ((mode != 0 || lastMusicId != musicId) && musicPlayer != null) {
            // With sound off, nothing plays and lastMusicId is left unchanged.
            if (soundOff == 0) {
                lastMusicId = musicId;
                musicPlayer.play(musicId, mode);
            }
            // After a play in another mode, lastMusicId is reset, so the next mode 0 request
            // starts its tune.
            if (mode != 0 && lastMusicId > -1) {
                lastMusicId = -1;
            }
        }
    }
    
    
    private static void stopMusic() {
        // -2 matches no tune id, so the next playMusic call always starts its tune.
        lastMusicId = -2;
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }
    
    static{
        pendingScore = 0;
        cursorSlot = 0;
        charIndex = 0;
        cursorMoved = 1;
        logoPaletteIndex = 0;
        scrollAdjust = 0;
        highlightIndex = 0;
        pendingKey = 0;
        frameCounter = 0;
        // The palette climbs to its middle value and comes back down in the same steps, so the
        // colors pulse when it is cycled.
        palette = new int[]{2105376, 4210752, 6316128, 8421504, 10526880, 12632256, 14737632, 15790320, 16777215, 15790320, 14737632, 12632256, 10526880, 8421504, 6316128, 4210752};
        lastSelected = 0;
        // -1 makes paintLanguageSelect compute the spacing on its first draw.
        listSpacing = -1;
        lastHelpScroll = -1;
        titleMusicId = -1;
        // The menu cursor starts on index 2, the same index it is reset to when there is nothing
        // to resume.
        cursorIndex = 2;
        commandState = 0;
        prevState = -1;
        // The app opens on the splash screen, with busy set so that nothing paints or reads keys
        // before run has finished its setup.
        currentScreen = 0;
        needsRedraw = 1;
        busy = true;
        needsRepaint = true;
        frameDelay = 80;
        hiScoreMusicId = -1;
        paletteIndex = 0;
        // The score scroll offset starts at -1 and is replaced by the band height when the table
        // is first built.
        scrollOffset = -1;
        playerName = "ACME";
        // -1 matches no row, so no score row is highlighted until a new score has been entered.
        highlightRow = -1;
    }
}
