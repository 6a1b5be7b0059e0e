package app.monitor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import app.util.LogUtil;

/**
 * Class that represents one of the actions that a state can pursue as an outcome.
 * 
 * Parses the comma-separated action list and triggers all actions that are
 * encapsulated in the class when {@code runActions} is called.
 * 
 */
class Transition {
    final ActionState state;
    private ArrayList actions = null;
    private String name = null;

    public Transition(ActionState activityState, String text, String actionNames) {
        state = activityState;
        actions = new ArrayList();
        name = text;

        // For example, "clear @input/a, replace @input/b" gives two actions. Each comma item is
        // split on spaces, and its first two tokens are action and parameter. Extra tokens are
        // ignored, and an item with fewer than two tokens is logged and skipped. An empty or null
        // list gives no actions.
        if (!TextUtils.isEmpty(actionNames)) {
            String[] list = actionNames.split(",");

            for (String token : list) {
                StringTokenizer tokenizer = new StringTokenizer(token, " ");

                try {
                	actions.add(new TransitionAction(this, tokenizer.nextToken(), tokenizer.nextToken()));
				} catch (NoSuchElementException e) {
                    LogUtil.error(ActionState.TAG, "Bad token. Is it formatted properly? " + e.getMessage());
				}
            }
        }
    }

    /**
     * Returns the name of this transition.
     * 
     * @return The name of this transition.
     */
    public String getName() {
        return name;
    }

    /**
     * Performs the actions associated with this transition.
     * 
     */
    public void runActions() {
        // Actions run in list order.
        for (int count = 0; count < actions.size(); ++count) {
        	TransitionAction transitionAction = (TransitionAction) actions.get(count);
        	transitionAction.execute();
        }
    }
}
