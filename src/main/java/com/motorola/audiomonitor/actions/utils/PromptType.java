/*
 * Prompt kinds, each carrying a category, mode and code set by the three-argument constructor.
 */
package com.motorola.audiomonitor.actions.utils;

public enum PromptType {
    /**
     * Uses the no-argument constructor, so its three int fields stay 0.
     */
    NO_PROMPT,
    USER_DISMISS(3, 0, 0),
    DISMISS_BY_EOS(1, 0, 0),
    DISMISS_BY_CONFIRM_CANCEL(2, 1, 2),
    EOS_DISMISS_BY_CONFIRM_CALL(2, 2, 1),
    EOS_DISMISS_BY_CONFIRM_CANCEL(2, 2, 2),
    EOS_CONFIRM_CALL(0, 2, 1),
    EOS_CONFIRM_TTM_CALL(0, 2, 3),
    EOS_CONFIRM_TTM_SMS_LISTEN(0, 2, 4),
    EOS_CONFIRM_TTM_SMS_REPLY(0, 2, 5),
    EOS_CONFIRM_TTM_SMS_COMPOSE(1, 0, 6),
    EOS_CONFIRM_TTM_SMS_CONFIRM(0, 2, 7),
    EOS_CONFIRM_TTM_SMS_SEND(1, 0, 8),
    EOS_CONFIRM_TTM_SMS_ERROR(1, 0, 9),
    /**
     * Same three values as EOS_CONFIRM_TTM_SMS_ERROR, so the fields alone cannot tell these two
     * apart.
     */
    EOS_CONFIRM_TTM(1, 0, 9),
    EOS_CONFIRM_VINE(0, 0, 10);

    int category;
    int mode;
    int code;

    PromptType() {}

    PromptType(int category, int mode, int code) {
        this.category = category;
        this.mode = mode;
        this.code = code;
    }
}
