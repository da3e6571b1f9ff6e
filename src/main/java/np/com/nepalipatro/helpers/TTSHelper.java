package np.com.nepalipatro.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads text aloud with the system TextToSpeech engine for one activity. InitializeTts runs the
 * engine's voice data check through the activity, which hands the result back with
 * validateService; play speaks a header and a text (HTML is read as plain text) and reports to a
 * TtsPlaybackListener on the UI thread.
 */
public class TTSHelper {

    private static final int TTS_CHECK_REQUEST_CODE = 7071;

    private final Activity mActivity;
    private TextToSpeech mTts;
    private boolean mReady = false;
    private boolean mSpeaking = false;
    private String mLastUtteranceId;
    private TtsInitializeCallback mInitializeCallback;
    private TtsPlaybackListener mPlaybackListener;

    public TTSHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Answers at once when the engine is ready. Otherwise it starts the engine's data check; the
     * activity passes the result to validateService, which answers the callback.
     */
    public void InitializeTts(TtsInitializeCallback callback) {
        mInitializeCallback = callback;
        if (mReady && mTts != null) {
            callback.onTTSAvailable(mTts);
            return;
        }
        try {
            mActivity.startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TTS_CHECK_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            callback.onTTsUnavailable();
        }
    }

    /**
     * Takes every activity result and acts only on the data check's. With voice data present the
     * engine is started; without it the callback hears unavailable and the engine's install
     * screen is opened.
     */
    public void validateService(int requestCode, int resultCode) {
        if (requestCode != TTS_CHECK_REQUEST_CODE) return;
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            if (mTts != null) mTts.shutdown();
            mReady = false;
            mTts = new TextToSpeech(mActivity, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(final int status) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onEngineInit(status);
                        }
                    });
                }
            });
        } else {
            if (mInitializeCallback != null) mInitializeCallback.onTTsUnavailable();
            try {
                mActivity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private void onEngineInit(int status) {
        if (status == TextToSpeech.SUCCESS && mTts != null) {
            mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpeaking && mPlaybackListener != null) mPlaybackListener.onSpeaking();
                        }
                    });
                }

                @Override
                public void onDone(final String utteranceId) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mSpeaking || !utteranceId.equals(mLastUtteranceId)) return;
                            mSpeaking = false;
                            if (mPlaybackListener != null) mPlaybackListener.onCompleted();
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mSpeaking) return;
                            mSpeaking = false;
                            if (mTts != null) mTts.stop();
                            if (mPlaybackListener != null) mPlaybackListener.onError();
                        }
                    });
                }
            });
            mReady = true;
            if (mInitializeCallback != null) mInitializeCallback.onTTSAvailable(mTts);
        } else {
            mReady = false;
            if (mInitializeCallback != null) mInitializeCallback.onTTsUnavailable();
        }
    }

    /**
     * Speaks the header (when it is not empty and not the text itself), then the text, in the
     * given language. Called while speaking it stops instead, so the same control plays and
     * stops. The utterances are named utteranceId_0, utteranceId_1, ... in order.
     */
    public void play(String text, Locale locale, String utteranceId, String header, TtsPlaybackListener listener) {
        if (mSpeaking) {
            stop();
            return;
        }
        mPlaybackListener = listener;
        if (!mReady || mTts == null || text == null) {
            listener.onError();
            return;
        }
        int language = mTts.setLanguage(locale);
        if (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) {
            listener.onError();
            return;
        }

        List<String> parts = new ArrayList<>();
        if (header != null && !header.trim().isEmpty() && !header.equals(text)) {
            parts.addAll(split(plainText(header)));
        }
        parts.addAll(split(plainText(text)));
        if (parts.isEmpty()) {
            listener.onCompleted();
            return;
        }

        mSpeaking = true;
        mLastUtteranceId = utteranceId + "_" + (parts.size() - 1);
        for (int i = 0; i < parts.size(); i++) {
            int queueMode = i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result = mTts.speak(parts.get(i), queueMode, new Bundle(), utteranceId + "_" + i);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId + "_" + i);
                result = mTts.speak(parts.get(i), queueMode, params);
            }
            if (result == TextToSpeech.ERROR) {
                mSpeaking = false;
                mTts.stop();
                listener.onError();
                return;
            }
        }
    }

    /**
     * Stops the speech in progress, if any, and reports onStopped.
     */
    public void stop() {
        if (!mSpeaking) return;
        mSpeaking = false;
        if (mTts != null) mTts.stop();
        if (mPlaybackListener != null) mPlaybackListener.onStopped();
    }

    /**
     * Releases the engine; the next InitializeTts starts it again.
     */
    public void closeTTS() {
        mSpeaking = false;
        mReady = false;
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
    }

    private static String plainText(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        }
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * Cuts the text into pieces the engine accepts, at a sentence end or a space where there is
     * one.
     */
    private static List<String> split(String text) {
        int max = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? TextToSpeech.getMaxSpeechInputLength() : 4000;
        List<String> parts = new ArrayList<>();
        while (text.length() > max) {
            int cut = Math.max(Math.max(text.lastIndexOf('।', max - 1), text.lastIndexOf('.', max - 1)), text.lastIndexOf('\n', max - 1));
            if (cut <= 0) cut = text.lastIndexOf(' ', max - 1);
            if (cut <= 0) cut = max - 1;
            parts.add(text.substring(0, cut + 1));
            text = text.substring(cut + 1).trim();
        }
        if (!text.isEmpty()) parts.add(text);
        return parts;
    }

    public interface TtsInitializeCallback {
        void onTTSAvailable(TextToSpeech tts);

        void onTTsUnavailable();
    }

    /**
     * Playback events, always on the UI thread.
     */
    public interface TtsPlaybackListener {
        void onSpeaking();

        void onCompleted();

        void onStopped();

        void onError();
    }
}
