/*
 * Sets the game fields by hand, runs one or two Game.update frames and checks the bounce, scoring,
 * life and level rules. Each test starts from level 0, which newGame sets up again before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The play rules, one frame at a time through Game.update while the MIDlet waits in its menu.
public class GameRulesTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startAtMenu();
    }

    @Before
    public void newGame() {
        Game.startLevel(0);
    }

    // Sets the ball flying from pixel x, y with the speed in 1/16 pixels a frame.
    private static void ball(int x, int y, int dx, int dy) {
        // With ballResting at 0 the frame moves the ball rather than holding it on the paddle.
        // Positions shift left by 4 into the same 1/16-pixel units, so pixel 10 becomes 160.
        Game.ballResting = 0;
        Game.ballX = x << 4;
        Game.ballY = y << 4;
        Game.ballDx = dx;
        Game.ballDy = dy;
    }

    @Test
    public void brickThatTakesTwoHitsScoresOnTheSecond() {
        // Clearing the brick below lets the ball, starting at the top of row 2, reach row 1
        // instead of hitting row 2 first.
        Game.bricks[2][1] = 0;
        int bricksLeft = Game.bricksLeft;
        // A dy of -48 moves the ball up 3 pixels a frame, into row 1 on the first update.
        ball(Game.brickWidth + 8, Game.bricksTop + 2 * Game.brickHeight, 0, -48);
        Game.update();
        // The first hit only takes the brick down to 1, scores nothing and turns the ball
        // downward. The test turns it back up by hand for the second hit.
        assertEquals(1, Game.bricks[1][1]);
        assertEquals(0, Game.score);
        assertTrue(Game.ballDy > 0);
        Game.ballDy = -48;
        Game.update();
        assertEquals(0, Game.bricks[1][1]);
        assertEquals(20, Game.score);
        assertEquals(bricksLeft - 1, Game.bricksLeft);
    }

    @Test
    public void wallsAndPaddleBounceTheBallWithTheAngleOfTheHitPoint() {
        // At x 1, moving 2 pixels left would cross the left wall, so dx flips from -32 to 32. The
        // right wall and the top work the same way.
        ball(1, 120, -32, 0);
        Game.update();
        assertEquals(32, Game.ballDx);
        ball(Game.screenWidth - Game.ballSize - 1, 120, 32, 0);
        Game.update();
        assertEquals(-32, Game.ballDx);
        ball(80, Game.fieldTop + 1, 0, -48);
        Game.update();
        assertEquals(48, Game.ballDy);
        // The ball lands on the paddle's left end and goes back up to the left. The right end,
        // below, sends it up to the right.
        ball(Game.paddleX, Game.paddleY - Game.ballSize - 1, 0, 48);
        Game.update();
        assertTrue(Game.ballDy < 0 && Game.ballDx < 0);
        ball(Game.paddleX + Game.paddleWidth - Game.ballSize, Game.paddleY - Game.ballSize - 1, 0, 48);
        Game.update();
        assertTrue(Game.ballDy < 0 && Game.ballDx > 0);
    }

    @Test
    public void lostBallCostsALifeAndTheNextRestsOnThePaddle() {
        // The ball starts at the bottom edge moving down, so the frame counts it lost: 3 lives
        // become 2.
        ball(80, Game.screenHeight, 0, 48);
        Game.update();
        assertEquals(2, Game.lives);
        assertEquals(1, Game.ballResting);
        // Shifting right by 4 turns the 1/16 units back into pixels, so the ball sits right on top
        // of the paddle.
        assertEquals(Game.paddleY - Game.ballSize, Game.ballY >> 4);
    }

    @Test
    public void clearedLevelGoesOnToTheNextWithScoreAndLivesKept() {
        for (int row = 0; row < Game.bricks.length; row++) {
            Game.bricks[row] = new int[Game.COLUMNS];
        }
        Game.bricks[2][1] = 1;
        Game.bricksLeft = 1;
        Game.score = 300;
        Game.lives = 2;
        // The only brick is a one-hit brick above the ball. Hitting it scores 10 (300 to 310) and
        // moves on to level 1, whose 18 bricks are counted again.
        ball(Game.brickWidth + 8, Game.bricksTop + 3 * Game.brickHeight, 0, -48);
        Game.update();
        assertEquals(1, Game.level);
        assertEquals(310, Game.score);
        assertEquals(2, Game.lives);
        assertEquals(18, Game.bricksLeft);
        assertEquals(1, Game.ballResting);
    }
}
