/*
 * Plays one file through a MediaPlayer it is given. When playback completes or fails to start, the
 * buttons are re-enabled if the context is a RecordingActivity.
 */
package com.zalletia.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.zalletia.record.RecordingActivity;

/**
 * Plays one recorded take; when it ends (or cannot start) the recording screen's buttons are
 * enabled again.
 */
public class PlayerMusic implements MediaPlayer.OnCompletionListener {
	private Context mContext;
	private String mMusicFilePath;
	private MediaPlayer mMediaPlayer;

	public PlayerMusic(Context context, String musicFilePath, MediaPlayer mediaPlayer) {
		mContext = context;
		mMusicFilePath = musicFilePath;
		mMediaPlayer = mediaPlayer;
		// The listener is registered once here, so it fires for every later playMusic on this
		// player.
		mMediaPlayer.setOnCompletionListener(this);
	}

	public void setMusicFilePath(String musicFilePath) {
		mMusicFilePath = musicFilePath;
	}

	public String getMusicFilePath() {
		return mMusicFilePath;
	}

	public void playMusic() {
		try {
			// reset returns the player to the idle state from any state, so setDataSource can be
			// called again on each playback.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mMusicFilePath);
			// prepare is synchronous and blocks the calling thread until the file is ready to
			// play.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed start is treated like a finished playback so the screen's buttons do not
			// stay disabled.
			onCompletion(mMediaPlayer);
		}
	}

	public void stopMusic() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only a RecordingActivity context gets its buttons re-enabled; with any other context,
		// completion does nothing.
		if (mContext instanceof RecordingActivity) {
			((RecordingActivity) mContext).enabledAllButton(true);
		}
	}
}
