package com.lannotia.core.accessibility.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Reads guide texts aloud. The text-to-speech engine starts on the first speak and again on the
 * first speak after destroy; text given before the engine is ready is spoken once it is.
 */
public class Speaker implements TextToSpeech.OnInitListener {

	private final Context context;
	private TextToSpeech textToSpeech;
	private boolean ready;
	private String pendingText;

	public Speaker(Context context) {
		this.context = context;
	}

	public synchronized void speak(String text) {
		if (textToSpeech == null) {
			ready = false;
			textToSpeech = new TextToSpeech(context, this);
		}
		if (ready) {
			say(text);
		} else {
			pendingText = text;
		}
	}

	@Override
	public synchronized void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS && textToSpeech != null;
		if (ready && pendingText != null) {
			say(pendingText);
		}
		pendingText = null;
	}

	public synchronized void destroy() {
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
			textToSpeech = null;
		}
		ready = false;
		pendingText = null;
	}

	private void say(String text) {
		// Guide texts carry <b> marks for the toolbar; they are not read out.
		textToSpeech.speak(text.replaceAll("<[^>]*>", ""), TextToSpeech.QUEUE_FLUSH, null, null);
	}
}
