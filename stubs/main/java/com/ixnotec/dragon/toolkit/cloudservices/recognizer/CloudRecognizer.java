package com.ixnotec.dragon.toolkit.cloudservices.recognizer;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.DataParam;
import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;
import com.ixnotec.dragon.toolkit.data.Data;

import java.util.List;

import stubs.SaidWords;

/**
 * Stand-in for the cloud speech recognizer client. It hears the utterance being said when it
 * starts (stubs.SaidWords), takes the audio until the source closes or processResult() is
 * called, and then answers with one final result: the words said, spelt as in the word lists the
 * application uploaded. With nothing said it answers with an error. Callbacks come on the thread
 * that made it.
 */
public class CloudRecognizer {

    public interface Listener {
        void onResult(CloudRecognitionResult result);

        void onError(CloudRecognitionError error);
    }

    private final CloudServices services;
    private final Handler handler = new Handler();
    private final AudioSink sink = new AudioSink() {
        @Override
        public void chunksAvailable(AudioSource source) {
            while (source.getAudioChunkForSink(this) != null) {
                // the audio itself carries nothing the stand-in needs
            }
        }

        @Override
        public void sourceClosed(AudioSource source) {
            processResult();
        }
    };
    private AudioSource audio;
    private Listener listener;
    private String heard;
    private boolean finished;

    public CloudRecognizer(CloudServices services) {
        this.services = services;
    }

    public void startRecognition(RecogSpec spec, AudioSource audio, Listener listener) {
        this.audio = audio;
        this.listener = listener;
        this.heard = SaidWords.peek();
        audio.addAudioSink(sink);
    }

    public void sendParam(DataParam param) {
    }

    public void processResult() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public void cancel() {
        finished = true;
        detach();
    }

    private void detach() {
        if (audio != null) {
            audio.removeAudioSink(sink);
            audio = null;
        }
    }

    void finish() {
        if (finished) {
            return;
        }
        finished = true;
        detach();
        if (heard != null && SaidWords.peek() == heard) {
            SaidWords.poll();
        }
        if (heard == null) {
            listener.onError(new CloudRecognitionError(TransactionError.NO_SPEECH, "No speech"));
            return;
        }
        List<String> pieces = services.transcribe(heard);
        Data.Sequence pieceData = new Data.Sequence();
        StringBuilder transcription = new StringBuilder();
        int matched = 0;
        for (String piece : pieces) {
            Data.Dictionary pieceDict = new Data.Dictionary();
            pieceDict.put("trans", piece);
            pieceData.add(pieceDict);
            if (transcription.length() > 0) {
                transcription.append(' ');
            }
            transcription.append(piece);
            if (piece.indexOf(' ') > 0 || !piece.equals(piece.toLowerCase())) {
                matched++;
            }
        }
        Data.Dictionary choice = new Data.Dictionary();
        choice.put("trans", transcription.toString());
        // more of the utterance found in the uploaded lists, more confidence
        choice.put("score", 50 + 50 * matched / pieces.size());
        choice.put("pieces", pieceData);
        Data.Sequence choices = new Data.Sequence();
        choices.add(choice);
        Data.Dictionary result = new Data.Dictionary();
        result.put("choices", choices);
        listener.onResult(new CloudRecognitionResult(result, true));
    }
}
