/*
 * Plays one numbered sound resource, as MIDI or WAV, through a single MIDP Player. load builds and
 * realizes the player and fetches its volume control, which play, stop, close and setVolume then
 * use, so load must come first; their failures are caught. When playback reaches the end, the
 * listener callback starts it again if the last successful play call asked for looping.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

    private Player player;
    private InputStream stream;
    private boolean looping;
    private VolumeControl volumeControl;
    private int state;

    public void releaseStream() {
        this.stream = null;
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        if (event == END_OF_MEDIA && this.looping) {
            play(this.looping);
        }
    }

    /**
     * Only ids 0 to 9 are accepted, and any other id leaves the current player untouched; type 0
     * reads /sound/<id>.mid and any other type the .wav file, so load(3, 1) reads /sound/3.wav.
     */
    public void load(int id, int type) {
        if (id < 0 || id >= 10) {
            return;
        }
        if (type == 0) {
            stream = getClass().getResourceAsStream("/sound/" + id + ".mid");
        } else {
            stream = getClass().getResourceAsStream("/sound/" + id + ".wav");
        }
        try {
            if (type == 0) {
                player = Manager.createPlayer(stream, "audio/midi");
            } else {
                player = Manager.createPlayer(stream, "audio/x-wav");
            }
            player.addPlayerListener(this);
            player.realize();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
        } catch (Exception e) {
        }
    }

    public void play(boolean loop) {
        try {
            player.start();
            this.looping = loop;
        } catch (Exception e) {
            System.out.println("sound openning lose!");
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public void close() {
        if (state == -1)
        {
            return;
        }
        try {
            stream = null;
            player.close();
            player = null;
        } catch (Exception e) {
        }
    }

    /**
     * Scales by 20 onto the 0 to 100 range VolumeControl uses, so 3 sets 60; without a volume
     * control nothing happens.
     */
    public void setVolume(int volume) {
        try {
            if (volumeControl != null) {
                this.volumeControl.setLevel(volume * 20);
            }
        } catch (Exception e) {
        }
    }
}
