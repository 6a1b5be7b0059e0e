/*
 * Turns a phrase from the prompt spotter into a reply for the waiting prompt, chosen by the prompt
 * type's code. Codes 1 to 5 and 7 accept their own command sets; any other code restarts the
 * spotter. A phrase that matches nothing for a handled code produces no reply and leaves the
 * spotter as it is.
 */
package com.motorola.audiomonitor.actions.utils;

import android.text.TextUtils;
import android.util.Log;

import audio.recognition.ResultCallback;

import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

class SpotterResponseListener implements ResultCallback {

    final VoicePrompter prompter;

    SpotterResponseListener(VoicePrompter prompter) {
        this.prompter = prompter;
    }

    @Override
    public void onResult(String result, int start, int end) {
        if (EulaManager.enabled) Log.d(VoicePrompter.TAG, "spotted = " + result);
        switch (prompter.promptType.code) {
            case 1:
                // callCommand and cancelCommand are stored lowercased and TextUtils.equals is
                // case-sensitive, so only lowercase results match.
                if (TextUtils.equals(result, prompter.callCommand)) {
                    prompter.handleUserResponse(ResponseType.RESPONSE_POSITIVE);
                } else if (TextUtils.equals(result, prompter.cancelCommand)) {
                    prompter.handleUserResponse(ResponseType.RESPONSE_NEGATIVE);
                }
                break;
            case 2:
                // Code 2 listens only for cancel; no phrase can accept it.
                if (TextUtils.equals(result, prompter.cancelCommand)) {
                    prompter.handleUserResponse(ResponseType.RESPONSE_NEGATIVE);
                }
                break;
            case 3:
                // An exact match on the first incoming-call command accepts; an ignore phrase
                // declines.
                if (TextUtils.equals(result, prompter.incomingCallCommand))
                    prompter.handleUserResponse(ResponseType.RESPONSE_POSITIVE);
                else if (AovUtils.containsIgnoreCase(result,
                        prompter.ignoreMatches))
                    prompter.handleUserResponse(ResponseType.RESPONSE_NEGATIVE);
                break;
            case 4:
                // Here an ignore phrase gives ABORT rather than the NEGATIVE used by codes 1 to 3.
                if (AovUtils.containsIgnoreCase(result,
                        prompter.readItToMeMatches))
                    prompter.handleUserResponse(ResponseType.RESPONSE_POSITIVE);
                else if (AovUtils.containsIgnoreCase(result,
                        prompter.ignoreMatches))
                    prompter.handleUserResponse(ResponseType.RESPONSE_ABORT);
                break;
            case 5:
                if (AovUtils.containsIgnoreCase(result,
                        prompter.composeMatches))
                    prompter.handleUserResponse(ResponseType.RESPONSE_POSITIVE);
                else if (AovUtils.containsIgnoreCase(result,
                        prompter.ignoreMatches))
                    prompter.handleUserResponse(ResponseType.RESPONSE_ABORT);
                break;
            case 7:
                // Yes is checked before no and ignore, so a result found in several arrays counts
                // as yes.
                if (AovUtils.containsIgnoreCase(result,
                        prompter.yesMatches))
                    prompter.handleUserResponse(ResponseType.RESPONSE_POSITIVE);
                else if (AovUtils.containsIgnoreCase(result,
                        prompter.noMatches))
                    prompter.handleUserResponse(ResponseType.RESPONSE_NEGATIVE);
                else if (AovUtils.containsIgnoreCase(result,
                        prompter.ignoreMatches))
                    prompter.handleUserResponse(ResponseType.RESPONSE_ABORT);
                break;
            default:
                // Passing true stops the spotter before starting it again.
                prompter.updateSpotter(true);
                break;
        }
    }
}
