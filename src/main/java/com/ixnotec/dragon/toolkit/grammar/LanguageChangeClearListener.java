/*
 * Turns the completion code from clearing the server word lists into a yes or no for the language
 * change's listener; the word list name is ignored.
 */
package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.language.LanguageEvent;

/**
 * Tells a language change's listener whether clearing the server word lists worked.
 */
final class LanguageChangeClearListener implements GrammarUploadListener {
    final GrammarDepot depot;
    final LanguageEvent.Listener listener;

    LanguageChangeClearListener(GrammarDepot depot, LanguageEvent.Listener listener) {
        this.depot = depot;
        this.listener = listener;
    }

    @Override
    public final void onComplete(String name, int code) {
        if (listener != null) {
            // Only code 0 counts as success; codes 3 and 4 both give false.
            listener.onComplete(code == 0);
        }
    }
}
