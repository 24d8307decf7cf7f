/*
 * Holds one AudioClip that other widgets drive by event id: play once, loop, stop, or take over
 * another AudioPlayer's clip. readState loads the clip from the applet's code base by the name it
 * reads and stops it, and init asks for event 10 when the player stops, which stops the clip.
 */
import java.applet.AudioClip;
import java.awt.Event;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public
class AudioPlayer extends BaseWidget
{
	public AudioClip audioClip = null;

	public void init ()
	{
		schedule (2, 10);
	}

	public void handleEvent (Event e)
	{
		if (e.id == PLAY) {
			host.setBusy (true);
			audioClip.play ();
			host.setBusy (false);
		} else if (e.id == CONTINUOUS_PLAY) {
			host.setBusy (true);
			audioClip.loop ();
			host.setBusy (false);
		} else if (e.id == STOP) {
			audioClip.stop ();
		} else if (e.id == AudioPlayer.COPY_AUDIO) {
			// The clip is shared with the sending player rather than loaded a second time.
			audioClip = ((AudioPlayer) e.arg).audioClip;
		} else if (e.id == AudioPlayer.GET_AUDIO_ID) {
			emit (this, AudioPlayer.AUDIOPLAYER_READY);
		} else if (e.id == 10) {
			if (audioClip != null)
				audioClip.stop ();
		}
	}

	public void readState (DataInputStream stream)
	{
		try {
			audioClip = applet.getAudioClip (applet.getCodeBase (), stream.readUTF ());
			audioClip.stop ();
		} catch (IOException e) {
			throw new UncheckedIOException (e);
		}
	}

	public static final int PLAY = 1;
	public static final int CONTINUOUS_PLAY = 2;
	public static final int STOP = 3;
	public static final int COPY_AUDIO = 4;
	public static final int GET_AUDIO_ID = 5;
	public static final int AUDIOPLAYER_READY = 1;
}
