package com.dortatix.diagnostics.AudioTests;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The user says the word testParam01 ("hello"); the test passes when the speech recognizer hears
 * it, and fails when it hears something else or nothing. What was heard goes out as Extra.
 */
public class SpeechRecognition extends GenericTestActivity implements RecognitionListener {
    private SpeechRecognizer m_recognizer;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = "hello";
    }

    @Override
    protected int titleRes() { return R.string.speech_recognition_header; }

    @Override
    protected int instructionsRes() { return R.string.speech_recognition_instructions; }

    @Override
    protected String iconName() { return "iconaudio.svg"; }

    @Override
    protected int defaultTimeout() { return 30; }

    @Override
    protected void startTest() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            cancelTest("Missing Permission");
            return;
        }
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            cancelTest("Hardware isn't available");
            return;
        }
        mTextStatus.setText(mTextStatus.getText() + "\n\"" + stringParam("testParam01", "hello") + "\"");
        m_recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        m_recognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        m_recognizer.startListening(intent);
    }

    @Override
    protected void stopTest() {
        if (m_recognizer != null) {
            m_recognizer.destroy();
            m_recognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String word = stringParam("testParam01", "hello").toLowerCase(Locale.ROOT);
        boolean match = false;
        if (heard != null) {
            for (String text : heard) {
                match |= text.toLowerCase(Locale.ROOT).contains(word);
            }
            m_extra = heard.isEmpty() ? "" : heard.get(0);
        }
        TestDone(match, false);
    }

    @Override
    public void onError(int error) {
        m_extra = "error " + error;
        TestDone(false, false);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
