/*
 * Starts a game from the menu and checks its opening values, paddle movement and a launched ball
 * scoring off a brick.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void paddleMovesOnHeldKeysAndTheLaunchedBallBreaksABrickThatScores() throws Exception {
        Phone.startAtMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 2);
        assertEquals(0, Game.score);
        assertEquals(3, Game.lives);
        assertEquals(1, Game.ballResting);
        int paddleX = Game.paddleX;
        // The key stays pressed, not handled through press, so the paddle keeps moving until it is
        // more than 5 pixels left of where it began.
        MainCanvas.instance.keyPressed(Phone.LEFT);
        Phone.waitFor(() -> Game.paddleX < paddleX - 5);
        MainCanvas.instance.keyReleased(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(0, Game.ballResting);
        int bricks = Game.bricksLeft;
        Phone.waitFor(() -> Game.score > 0);
        assertEquals(bricks - 1, Game.bricksLeft);
        // The ball has bounced off the brick and is moving down.
        assertTrue(Game.ballDy > 0);
    }
}
