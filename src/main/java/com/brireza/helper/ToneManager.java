package com.brireza.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.brireza.R;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Owns at most one ringtone player and one progress track, both tied to the application context.
 * Each stop method releases its resource and nulls the field.
 */
public class ToneManager {
    private static final String TAG = "b";
    private MediaPlayer ringtonePlayer;
    private AudioTrack progressTrack;
    private Context context;

    public ToneManager(Context context) {
        this.context = context.getApplicationContext();
    }


    /**
     * Play the incoming call ringtone
     */
    public void playRingtone() {
        // Releases any earlier player, so repeated calls never leave two players ringing.
        stopRingtone();
        // Play the call tone only when the ringer is in normal mode
        if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // Silent and vibrate modes create no player, so stopRingtone is then a no-op.
            this.ringtonePlayer = new MediaPlayer();
            // The stream type must be set before prepare() for it to apply.
            this.ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);

            try {
                this.ringtonePlayer.setDataSource(
                        context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.phone_loud1));
                this.ringtonePlayer.prepare();
            } catch (IOException e) {
                // Catch the pitfall if the media player cannot be initialised
                Log.e(TAG, "Could not setup media player for ringtone");
                // Nulling the field makes stopRingtone skip a player that never started.
                this.ringtonePlayer = null;
                return;
            }
            this.ringtonePlayer.setLooping(true);
            this.ringtonePlayer.start();
        }
    }

    /**
     * Stop the call tone if it is playing
     */
    public void stopRingtone() {
        if (this.ringtonePlayer != null) {
            this.ringtonePlayer.stop();
            // Clear the resources
            this.ringtonePlayer.release();
            this.ringtonePlayer = null;
        }
    }

    /**
     * Play the sound played to the caller while the callee accepts the call
     */
    public void playProgressTone() {
        // Releases any earlier track, so repeated calls never leave two tracks playing.
        stopProgressTone();

        try {
            progressTrack = createProgressTrack(this.context);
            progressTrack.play();
        } catch (Exception e) {
            Log.e(TAG, "Could not play progress tone", e);
        }
    }

    /**
     * Stop the sound played to the caller while the callee accepts the call
     */
    public void stopProgressTone() {
        if (this.progressTrack != null) {
            this.progressTrack.stop();
            this.progressTrack.release();
            this.progressTrack = null;
        }
    }

    /**
     * Create the progress tone audio track
     *
     * @param context The context for the application
     * @return The audio track holding the progress tone
     * @throws IOException If the tone cannot be read
     */
    private static AudioTrack createProgressTrack(Context context) throws IOException {
        // 16 kHz mono 16-bit PCM uses two bytes per frame. A 32,000-byte resource is therefore
        // 16,000 frames, or one second per pass.
        final int sampleRate = 16000;
        AssetFileDescriptor fd = context.getResources().openRawResourceFd(R.raw.progress_tone);
        int length = (int) fd.getLength();
        // In MODE_STATIC the buffer size is the whole tone. The data must be written before loop
        // points are set or playback starts.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, length, AudioTrack.MODE_STATIC);

        byte[] data = new byte[length];
        readFully(fd, data);

        // Loop the whole tone (two bytes per frame) 30 times
        audioTrack.write(data, 0, data.length);
        // The loop end is given in frames, not bytes, hence the halving.
        audioTrack.setLoopPoints(0, data.length / 2, 30);
        return audioTrack;
    }

    /**
     * read may return fewer bytes than asked, so it loops. At end of stream it stops, and the
     * unread tail of dst stays zero.
     */
    private static void readFully(AssetFileDescriptor fd, byte[] dst) throws IOException {
        FileInputStream inputStream = fd.createInputStream();
        int read;
        for (int offset = 0; offset < dst.length; offset += read) {
            read = inputStream.read(dst, offset, dst.length - offset);
            if (read == -1) {
                break;
            }
        }
        inputStream.close();
    }
}
