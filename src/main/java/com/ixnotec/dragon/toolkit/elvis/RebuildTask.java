/*
 * Runs on the worker handler and reports on the main one, tracking success in a single ok flag
 * that stops further engine calls once false. cancel may be called from another thread at any
 * time, and the recognizer's activeRebuild is cleared on the main handler only while it still
 * points at this task.
 */
package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.vocon.DynamicSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a grammar into a fresh engine on the worker: its word slots with their words, then its
 * constraints with their transitions. On success the recognizer's current grammar takes the new
 * content. Words the engine has no pronunciation for are skipped and reported. The listener hears
 * the outcome on the recognizer's main handler, unless the rebuild was cancelled.
 */
final class RebuildTask implements Runnable {
    final AbstractElvisRecognizer recognizer;
    final Grammar newGrammar;
    final Grammar currentGrammar;
    final ElvisRecognizer.RebuildListener listener;
    /**
     * Volatile because cancel writes it off the worker; run checks it between slots and between
     * constraints, and both run and its posted callback check it before acting.
     */
    private volatile boolean cancelled;

    RebuildTask(AbstractElvisRecognizer recognizer, Grammar newGrammar, Grammar currentGrammar,
            ElvisRecognizer.RebuildListener listener) {
        this.recognizer = recognizer;
        this.newGrammar = newGrammar;
        this.currentGrammar = currentGrammar;
        this.listener = listener;
    }

    /** Runs the rebuild now when already on the worker, else posts it there. */
    void start(boolean onWorker) {
        if (onWorker) {
            run();
        } else {
            recognizer.workerHandler.post(this);
        }
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        ElvisRecognizer2 engine = recognizer.engine;
        final List<ElvisRecognizer.RebuildListener.SkippedWord> skipped =
                new ArrayList<ElvisRecognizer.RebuildListener.SkippedWord>();
        // If the engine is not ready or will not clear its constraints, ok starts false, both
        // loops stop at once and onError follows.
        boolean ok = engine.isReady() && engine.clearConstraints();
        for (WordSlot slot : newGrammar.getSlots()) {
            if (!ok || cancelled) {
                break;
            }
            ok = engine.addWordClass(slot) != 2;
            DynamicSlot.WordIterator words = slot.getWords(true);
            while (ok && words.hasNext()) {
                WordAction action = words.getNext();
                if (action.isAdded()) {
                    int code = engine.addWordClassMember(slot.getId(), action.getWord(), false);
                    // Code 1 skips the word but keeps going, code 2 stops the rebuild. E.g. codes
                    // 0, 1, 0 for three words give one SkippedWord and ok stays true.
                    if (code == 1) {
                        skipped.add(new ElvisRecognizer.RebuildListener.SkippedWord(slot.getId(), action.getWord()));
                    }
                    ok = code != 2;
                }
            }
            // Each slot's iterator is told whether its words went in, also when the loop stopped
            // on a failure.
            words.finished(ok);
        }
        for (Constraint constraint : newGrammar.getConstraints()) {
            if (!ok || cancelled) {
                break;
            }
            // Constraints and transitions must return exactly 0, while for words only code 2
            // fails.
            ok = engine.addConstraint(constraint.getId(), 0, 0, false, false) == 0;
            // After a failure the transition loop still runs, but the short-circuit stops any more
            // addTransition calls.
            for (Object t : constraint.getTransitions()) {
                Transition transition = (Transition) t;
                ok = ok && engine.addTransition(constraint.getId(), transition.fromSlot, transition.toSlot,
                        transition.penalty) == 0;
            }
        }
        if (cancelled) {
            return;
        }
        if (ok) {
            // The grammar is changed in place and only on success; a failed rebuild leaves it as
            // it was.
            currentGrammar.clearSlots();
            currentGrammar.clearConstraints();
            currentGrammar.addSlots(newGrammar.getSlots());
            currentGrammar.addConstraints(newGrammar.getConstraints());
        }
        final boolean success = ok;
        recognizer.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared only if no newer rebuild replaced this one; a rebuild cancelled during
                // run never posts this.
                if (recognizer.activeRebuild == RebuildTask.this) {
                    recognizer.activeRebuild = null;
                }
                if (cancelled) {
                    return;
                }
                if (success) {
                    listener.onComplete(currentGrammar, skipped);
                } else {
                    listener.onError(new ElvisError(ElvisError.REBUILD_FAILED, "Unable to build the grammar"));
                }
            }
        });
    }
}
