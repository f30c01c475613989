import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Game {
    public static int frameDelay = 40;
    public static final int COLUMNS = 8;
    public static final int BALL_SPEED = 48;
    public static int[] brickColors = new int[]{3195952, 3178736, 15777824, 15745088, 12603600};
    private static final byte[] MENU_ENTRIES = new byte[]{-1, 4, 2, 3, 10, 12, 40, 5, -1};
    public static Vector levels = new Vector();
    public static int screenWidth;
    public static int screenHeight;
    public static int fieldTop;
    public static int bricksTop;
    public static int brickWidth;
    public static int brickHeight;
    public static int paddleX;
    public static int paddleY;
    public static int paddleWidth;
    public static int paddleHeight;
    public static int paddleSpeed;
    public static int ballSize;
    public static int ballX;
    public static int ballY;
    public static int ballDx;
    public static int ballDy;
    public static int ballResting;
    public static int[][] bricks;
    public static int bricksLeft;
    public static int score;
    public static int lives;
    public static int level;
    
    
    // Sets the field geometry from the screen size.
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        fieldTop = height / 14;
        brickWidth = width / COLUMNS;
        brickHeight = height / 27;
        bricksTop = fieldTop + 2 * brickHeight;
        paddleWidth = width / 5;
        paddleHeight = 4;
        paddleY = height - height / 8;
        paddleSpeed = width / 35 + 1;
        ballSize = 4;
    }
    
    
    // Reads the levels from /lv: a line a row of bricks, a blank line between levels.
    public static void loadResources() {
        levels.removeAllElements();
        Vector rows = new Vector();
        Vector lines = Texts.readLines("/lv");
        lines.addElement("");
        for (int i = 0; i < lines.size(); ++i) {
            String line = ((String)lines.elementAt(i)).trim();
            if (line.length() > 0) {
                rows.addElement(line);
            } else if (rows.size() > 0) {
                String[] level = new String[rows.size()];
                rows.copyInto(level);
                levels.addElement(level);
                rows.removeAllElements();
            }
        }
    }
    
    
    // Fills a new high-score table with ten plain rows and saves it.
    public static void createDefaultScores() {
        for (int i = 0; i < 10; ++i) {
            MainCanvas.highScores.insert("ACME", (10 - i) * 100);
        }
        MainCanvas.highScores.save();
    }
    
    
    // Returns the main menu: -1 at both ends, Resume at index 1, New game at 2.
    public static byte[] menuEntries() {
        return MENU_ENTRIES;
    }
    
    
    // Returns the label of a menu item MainCanvas doesn't know; the game has none.
    public static String itemLabel(int item) {
        return "";
    }
    
    
    // Draws what the game adds to the menu: nothing.
    public static void paintMenuDecor(Graphics graphics) {
    }
    
    
    // Starts a new game at the given level: score 0, three lives.
    public static void startLevel(int startLevel) {
        score = 0;
        lives = 3;
        loadLevel(startLevel);
    }
    
    
    // Builds the bricks of a level and rests the ball on the centred paddle.
    private static void loadLevel(int newLevel) {
        level = newLevel;
        String[] rows = (String[])levels.elementAt(level);
        bricks = new int[rows.length][COLUMNS];
        bricksLeft = 0;
        for (int row = 0; row < rows.length; ++row) {
            for (int column = 0; column < COLUMNS && column < rows[row].length(); ++column) {
                char c = rows[row].charAt(column);
                if (c >= '1' && c <= '9') {
                    bricks[row][column] = c - '0';
                    ++bricksLeft;
                }
            }
        }
        paddleX = (screenWidth - paddleWidth) / 2;
        restBall();
    }
    
    
    // Puts the ball to rest on the middle of the paddle.
    private static void restBall() {
        ballResting = 1;
        ballX = (paddleX + paddleWidth / 2 - ballSize / 2) << 4;
        ballY = (paddleY - ballSize) << 4;
    }
    
    
    // Launches the resting ball on fire.
    public static void handlePlayKey(int keyCode) {
        if (ballResting == 1 && KeyMap.isFire(keyCode)) {
            ballResting = 0;
            ballDx = BALL_SPEED / 3;
            ballDy = -BALL_SPEED;
        }
    }
    
    
    // Moves paddle and ball one frame; ball positions are in 1/16 pixels.
    public static void update() {
        if ((KeyMap.keyMask & 4) != 0) {
            paddleX = Math.max(0, paddleX - paddleSpeed);
        }
        if ((KeyMap.keyMask & 8) != 0) {
            paddleX = Math.min(screenWidth - paddleWidth, paddleX + paddleSpeed);
        }
        if (ballResting == 1) {
            restBall();
            return;
        }
        ballX += ballDx;
        if (ballX < 0 || ballX > (screenWidth - ballSize) << 4 || hitBrick()) {
            ballX -= ballDx;
            ballDx = -ballDx;
        }
        ballY += ballDy;
        if (ballY < fieldTop << 4 || hitBrick()) {
            ballY -= ballDy;
            ballDy = -ballDy;
        }
        int bottom = (ballY >> 4) + ballSize;
        int center = (ballX >> 4) + ballSize / 2;
        if (ballDy > 0 && bottom >= paddleY && bottom - (ballDy >> 4) <= paddleY && center >= paddleX - ballSize / 2 && center <= paddleX + paddleWidth + ballSize / 2) {
            ballY = (paddleY - ballSize) << 4;
            ballDy = -ballDy;
            ballDx = (center - paddleX - paddleWidth / 2) * BALL_SPEED / (paddleWidth / 2);
            ballDx = Math.max(-BALL_SPEED, Math.min(BALL_SPEED, ballDx));
        }
        if (ballY >> 4 > screenHeight) {
            --lives;
            MainCanvas.audio.play();
            if (lives == 0) {
                MainCanvas.showHighScoreEntry(score > 0, score);
                return;
            }
            restBall();
        }
        if (bricksLeft == 0) {
            if (level + 1 >= levels.size()) {
                MainCanvas.showHighScoreEntry(score > 0, score);
                return;
            }
            loadLevel(level + 1);
        }
    }
    
    
    // Takes a hit off the first brick the ball touches; a broken brick scores. True on a hit.
    private static boolean hitBrick() {
        for (int corner = 0; corner < 4; ++corner) {
            int x = (ballX >> 4) + (corner & 1) * (ballSize - 1);
            int y = (ballY >> 4) + (corner >> 1) * (ballSize - 1);
            if (y < bricksTop || x < 0) {
                continue;
            }
            int row = (y - bricksTop) / brickHeight;
            int column = x / brickWidth;
            if (row >= bricks.length || column >= COLUMNS || bricks[row][column] == 0) {
                continue;
            }
            if (--bricks[row][column] == 0) {
                score += 10 * (((String[])levels.elementAt(level))[row].charAt(column) - '0');
                --bricksLeft;
            }
            return true;
        }
        return false;
    }
    
    
    // Draws field, bricks, paddle, ball and the top line with score, lives and level.
    public static boolean paintPlay(Graphics graphics, boolean full) {
        paintArea(graphics, 0, 0, screenWidth, screenHeight);
        Util.setColor(graphics, 16777215);
        Util.drawString(graphics, Texts.get("gsc") + " " + score, 1, 1, 0);
        Util.drawString(graphics, Texts.get("gli") + " " + lives, 0, 1, 1);
        String levelText = Texts.get("gle") + " " + (level + 1);
        Util.drawString(graphics, levelText, screenWidth - 1 - Util.stringWidth(Util.getFont(graphics), levelText), 1, 0);
        return true;
    }
    
    
    // Repaints the field inside the rectangle.
    public static void paintArea(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        Util.setColor(graphics, 0);
        Util.fillRect(graphics, 0, 0, screenWidth, screenHeight);
        Util.setColor(graphics, 8421504);
        Util.fillRect(graphics, 0, fieldTop - 1, screenWidth, 1);
        for (int row = 0; row < bricks.length; ++row) {
            for (int column = 0; column < COLUMNS; ++column) {
                if (bricks[row][column] > 0) {
                    Util.setColor(graphics, brickColors[(bricks[row][column] - 1) % brickColors.length]);
                    Util.fillRect(graphics, column * brickWidth + 1, bricksTop + row * brickHeight + 1, brickWidth - 2, brickHeight - 2);
                }
            }
        }
        Util.setColor(graphics, 12632256);
        Util.fillRect(graphics, paddleX, paddleY, paddleWidth, paddleHeight);
        Util.setColor(graphics, 16777215);
        Util.fillRect(graphics, ballX >> 4, ballY >> 4, ballSize, ballSize);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    
    
    // Pauses play; MainCanvas then shows the menu with Resume selected.
    public static int pause() {
        return -1;
    }
    
    
    // Goes on with the paused game, no key held.
    public static void resume() {
        KeyMap.keyMask = 0;
    }
    
    
    // Enters a screen of the game's own: it has none, so the screen stays.
    public static int enterScreen(int screen) {
        return screen;
    }
    
    
    // Paints a screen of the game's own: none; soft keys are drawn.
    public static boolean paintScreen(Graphics graphics, int screen) {
        return true;
    }
    
    
    // Handles a key on a screen of the game's own: none, so no change.
    public static int handleScreenKey(int keyCode, int screen) {
        return -1;
    }
    
    
    // Reads the game's settings from the config: it keeps none.
    public static void loadState(DataInputStream input) {
    }
    
    
    // Writes the game's settings to the config: it keeps none.
    public static void saveState(DataOutputStream output) {
    }
}
