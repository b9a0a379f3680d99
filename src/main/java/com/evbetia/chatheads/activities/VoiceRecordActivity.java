/*
 * Takes one spoken reply for the chat named in the intent. onCreate creates a recognizer and
 * starts listening at once, or first asks for microphone permission. The ready, end-of-speech,
 * error and result stages each become a local broadcast that carries chatName. Error and result
 * both finish the activity, and onDestroy then releases the recognizer.
 */
package com.evbetia.chatheads.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Listens for a spoken reply to the chat named by the "chatName" extra and reports each stage of
 * the recognition to the chat heads, then finishes.
 */
public class VoiceRecordActivity extends Activity implements RecognitionListener {
    /**
     * Null when the launching intent has no "chatName" extra; every broadcast then carries a null
     * chatName.
     */
    private String chatName;
    private SpeechRecognizer speechRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatName = getIntent().getStringExtra("chatName");

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // The listener is set before any startListening call, so the recognizer has somewhere to
        // report from its first event on.
        speechRecognizer.setRecognitionListener(this);
        // The recognizer records for this app, so the app needs the user's leave to record.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startListening();
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which happens when the request is interrupted, counts as a
        // denial. The request code is not checked because only one request is ever made.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startListening();
        } else {
            // A denial is reported like a recognizer failure, so the chat heads get
            // SPEECH_TO_TEXT_ERROR and the activity finishes.
            onError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        }
    }

    private void startListening() {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model is meant for open dictation, which fits arbitrary message text
        // better than search phrases.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizer.startListening(recognizerIntent);
    }

    @Override
    protected void onDestroy() {
        // Runs on every exit path, including after finish in onError or onResults, so the
        // recognizer never outlives the activity.
        speechRecognizer.destroy();
        super.onDestroy();
    }

    private void notifyChatHeads(String action, String result) {
        Intent intent = new Intent(action);
        intent.putExtra("chatName", chatName);
        if (result != null) {
            intent.putExtra("result", result);
        }
        // A local broadcast only reaches receivers registered through LocalBroadcastManager in
        // this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        notifyChatHeads(MainActivity.SPEECH_TO_TEXT_READY, null);
    }

    @Override
    public void onEndOfSpeech() {
        notifyChatHeads(MainActivity.SPEECH_TO_TEXT_EOS, null);
    }

    @Override
    public void onError(int error) {
        notifyChatHeads(MainActivity.SPEECH_TO_TEXT_ERROR, null);
        finish();
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Sends the first, top-ranked match. If the match list is null or empty, result is null,
        // so the broadcast goes out without a "result" extra. For example, ["hi there", "hi dare"]
        // sends "hi there".
        notifyChatHeads(MainActivity.SPEECH_TO_TEXT_RESULT, matches == null || matches.isEmpty() ? null : matches.get(0));
        finish();
    }

    /**
     * The remaining listener callbacks are not needed here and are left empty.
     */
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
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
