/*
 * Holds one verb and one parameter parsed by Transition; when run, it writes to the conversation
 * context's stored user input named by the parameter.
 */
package app.monitor;

import android.text.TextUtils;

import app.util.LogUtil;

class TransitionAction {
    String action = null;
    String param = null;
    final Transition owner;

    /**
     * Constructor.
     * 
     */
    public TransitionAction(Transition transition, String actionValue, String parameterValue) {
    	owner = transition;
    	action = actionValue;
    	param = parameterValue;

        if (TextUtils.isEmpty(action)) {
            LogUtil.debug(ActionState.TAG, "Bad action");
        }

        if (TextUtils.isEmpty(param)) {
            LogUtil.debug(ActionState.TAG, "Bad param");
        }
    }

    public void execute() {
    	if (!TextUtils.isEmpty(action)) {
			if (action.equals("clear")) {
                // clear stores null under the param name and replace stores the owning state's
                // vineOutput, while any other verb does nothing.
                owner.state.vine.storeUserInput(param, null);
			} else if (action.equals("replace")) {
                owner.state.vine.storeUserInput(param, owner.state.vineOutput);
			}
		}
    }
}
