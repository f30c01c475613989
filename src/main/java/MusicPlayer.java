import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player[] players;
    private int loadedCount;
    private Player current;
    private int volume = 100;
    private int muted;
    
    
    // Makes room for the given number of tunes.
    public MusicPlayer(int capacity) {
        players = new Player[capacity];
    }
    
    
    // Loads a MIDI resource; returns its id, or -1 when it can't.
    public int load(String path) {
        if (loadedCount >= players.length) {
            return -1;
        }
        try {
            Player player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream(path), "audio/midi");
            player.realize();
            players[loadedCount] = player;
            return loadedCount++;
        }
        catch (Exception e) {
            return -1;
        }
    }
    
    
    // Plays a tune: mode 0 loops it until stop, any other mode plays it once.
    public void play(int id, int mode) {
        stop();
        if (id < 0 || id >= loadedCount) {
            return;
        }
        current = players[id];
        try {
            current.setLoopCount(mode == 0 ? -1 : 1);
            applyVolume();
            current.start();
        }
        catch (Exception e) {}
    }
    
    
    // Stops the tune that plays.
    public void stop() {
        if (current == null) {
            return;
        }
        try {
            current.stop();
            current.setMediaTime(0);
        }
        catch (Exception e) {}
        current = null;
    }
    
    
    // Sets the volume, 0..100.
    public void setVolume(int level) {
        volume = level;
        applyVolume();
    }
    
    
    // Mutes or unmutes the music.
    public void setMuted(boolean mute) {
        muted = mute ? 1 : 0;
        applyVolume();
    }
    
    
    // Hands volume and mute to the tune that plays.
    private void applyVolume() {
        if (current == null) {
            return;
        }
        try {
            VolumeControl control = (VolumeControl)current.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
                control.setMute(muted == 1);
            }
        }
        catch (Exception e) {}
    }
}
