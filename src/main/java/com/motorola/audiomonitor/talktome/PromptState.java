package com.motorola.audiomonitor.talktome;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.ArrayList;

/**
 * Prompt state: a list of prompts and the current index.
 */
public class PromptState {
    private final static String TAG = "AMonitor." + PromptState.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static PromptState instance = null;

    /**
     * A raw list. addPrompt autoboxes each id to Integer.
     */
    private ArrayList prompts = new ArrayList<>();
    private int index = 0;

    protected PromptState() {
    }

    public static PromptState getInstance() {
        if (instance == null) {
            instance = new PromptState();
        }
        return instance;
    }

    /**
     * Adds a prompt.
     *
     * @param promptId Prompt ID.
     */
    public void addPrompt(int promptId) {
        prompts.add(promptId);
    }

    /**
     * Moves the index to the next position in the array.
     */
    public void advance() {
        // index is not checked against prompts.size(), so it can move past the last prompt.
        index++;
    }

    /**
     * Returns the current index of the state queue.
     */
    public int getIndex() {
        if (EulaManager.enabled) {
            Log.d(TAG, "Current Prompt State Index:" + index);
        }
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Clears the array of all data and resets index to 0.
     */
    public void reset() {
        prompts.clear();
        index = 0;
    }
}
