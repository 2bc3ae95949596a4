/*
 * Loads a MIDI resource into a player that loops forever and holds its volume control. setVolume
 * then sets the level and starts or stops playback to match it. Failures only print a stack trace,
 * so player or volume may stay null.
 */
package Dock;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicTrack
{
    Player player; // the looping MIDI player
    private VolumeControl volume; // its volume

    public MusicTrack(String name)
    {
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
            // A loop count of -1 makes the track repeat until stopped.
            player.setLoopCount(-1);
            player.realize();
            player.prefetch();
            // The control is null where the player offers none, so setVolume checks before using
            // it.
            volume = (VolumeControl) player.getControl("VolumeControl");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // sets the volume 0..100: the music plays above 0 and is silent at 0
    final void setVolume(int level)
    {
        try
        {
            if(volume != null)
                volume.setLevel(level);
            if(level == 0)
                player.stop();
            else if(player.getState() != Player.STARTED)
                player.start();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
