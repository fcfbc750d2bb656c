package com.zalletia.player.synthesis;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

/**
 * Reads sentences and words aloud with the platform text-to-speech engine.
 */
public class SynthesisConfig {
	public Synthesizer synthesizer;

	public SynthesisConfig(Context context, Handler handler) {
		synthesizer = new Synthesizer(context);
	}

	public void speak(String text) {
		if (synthesizer != null && text != null && !"".equals(text)) {
			synthesizer.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		}
	}

	/** The engine, with release() to stop speaking and free it. */
	public static class Synthesizer extends TextToSpeech {
		Synthesizer(Context context) {
			super(context, null);
		}

		public void release() {
			stop();
			shutdown();
		}
	}
}
