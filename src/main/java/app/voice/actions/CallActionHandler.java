/*
 * Handles call commands: with no candidate actions it opens the dialer, otherwise it confirms a
 * contact by voice and places the call. A single candidate gets one spoken confirmation in which
 * silence counts as yes. Several candidates are offered one at a time, at most three, on one
 * shared list dialog whose selection and touch state live in static fields of
 * ContactMatchesFragment; more than three ends with a final prompt to pick from the list.
 * placeCall is the only path that starts a call, and it first gets past the keyguard and refuses
 * while a call is active or ringing.
 */
package app.voice.actions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.actions.utils.ConnectionWatcher;
import com.motorola.audiomonitor.actions.utils.ContactResolver;
import com.motorola.audiomonitor.actions.utils.KeyguardUnlocker;
import com.motorola.audiomonitor.actions.utils.NumberedContact;
import com.motorola.audiomonitor.actions.utils.PromptType;
import com.motorola.audiomonitor.actions.utils.ResponseType;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.actions.utils.UnlockResult;
import com.motorola.audiomonitor.uis.ContactMatchesFragment;
import com.motorola.audiomonitor.uis.PromptDialog;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import parse.CommandContext;
import report.Stats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CallActionHandler extends BaseCommand {
    private static final String logTag = ("AMonitor." + CallActionHandler.class.getSimpleName());
    /**
     * Started by placeCall right before the call intent is sent.
     */
    private final ConnectionWatcher contactLookup;

    public CallActionHandler(Context context) {
        super(context);
        this.contactLookup = new ConnectionWatcher(context);
    }

    @Override
    public ActionResult handle(CommandContext parse, VoiceCommand action) {
        // Counted for every call command, including the dialer fallback.
        Stats.increment(getContext(), "num_call");
        // No candidates at all: open the dialer with no number and let the user finish there.
        if (action.getActions() == null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // Intent.FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            TransitionAnimator.applyTransition(getContext(), TransitionType.START);
            return ActionResult.CONSUMED;
        }
        return confirmCall(action);
    }

    /**
     * The format string of resId receives the two strings as its first and second arguments, in
     * that order.
     */
    private String formatString(Resources res, int resId, String contactType, String label) {
        return res.getString(resId, contactType, label);
    }

    private ActionResult confirmCall(VoiceCommand action) {
        List actions = action.getActions();
        ResponseType response = ResponseType.RESPONSE_POSITIVE;
        Resources res = getContext().getResources();
        StringBuilder prompt = new StringBuilder();
        // Anything but exactly one candidate takes this branch; an empty list runs no prompts and
        // ends with ABORTED.
        if (actions.size() != 1) {
            // One dialog is shared by every prompt in this branch, so its timer and list state
            // carry across prompts.
            PromptDialog contactMatchesAdaptor = new PromptDialog(getContext(), action, 3000, true, true);
            // Reset the shared static state before prompting: no touched row, neither collapsed
            // nor expanded, and initialPosition set to the candidate count.
            ContactMatchesFragment.preferredPosition = -1;
            ContactMatchesFragment.collapsed = false;
            ContactMatchesFragment.expanded = false;
            ContactMatchesFragment.initialPosition = actions.size();
            int curCount = 0;
            Iterator iterator = actions.iterator();
            NumberedContact np;
            while (iterator.hasNext()) {
                np = (NumberedContact) iterator.next();
                List preprompts = new ArrayList();
                // Only the first prompt announces how many contacts matched.
                if (curCount == 0) {
                    preprompts.add(res.getString(R.string.call_speech_multiple_contacts, new Object[]{Integer.valueOf(actions.size())}));
                }
                StringBuilder sb = new StringBuilder();
                String label = np.getLabel();
                // A label that is itself a phone number is rewritten into digits for speech.
                if (AovUtils.isPhoneNumber(label)) {
                    label = AovUtils.formatDigitsForSpeech(label);
                }
                sb.append(label);
                // The contact type is spoken only when another candidate shares this label, so the
                // two can be told apart.
                if (hasSameName(np, actions)) {
                    String contactType = ContactResolver.getContactTypeLabel(getContext(), np);
                    if (!contactType.isEmpty()) {
                        sb.append(" ").append(contactType);
                    }
                }
                preprompts.add(sb.toString());
                ResponseType choice;
                MetricsUploader.getInstance().recordPromptTime();
                // Marks this candidate's index as the one being asked about before prompting.
                ContactMatchesFragment.selectedPosition = curCount;
                choice = action.dispatch(PromptType.EOS_CONFIRM_CALL, 4000L, contactMatchesAdaptor, preprompts);
                // Keep the dialog timer running on timeout or abort-wait
                if (choice != ResponseType.RESPONSE_TIMEOUT) {
                    if (choice != ResponseType.RESPONSE_ABORT_WAIT) {
                        contactMatchesAdaptor.cancelTimer();
                    }
                }
                if (choice == ResponseType.RESPONSE_POSITIVE) {
                    // A row the user touched overrides the spoken candidate, but only when its
                    // index is in range.
                    if (ContactMatchesFragment.preferredPosition >= 0 && ContactMatchesFragment.preferredPosition < actions.size()) {
                        np = (NumberedContact) actions.get(ContactMatchesFragment.preferredPosition);
                    }
                    return placeCall(action, np);
                } else if (choice == ResponseType.RESPONSE_TIMEOUT) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "prompt timeout" + curCount);
                    }
                } else if (ContactMatchesFragment.expanded) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "call response : consumed forwarded");
                    }
                    return ActionResult.CONSUMED_FORWARDED;
                } else if (choice == ResponseType.RESPONSE_NEGATIVE) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "call response : user cancel");
                    }
                    return ActionResult.ABORTED;
                } else if (choice == ResponseType.RESPONSE_ABORT) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "call response : aborted");
                    }
                    return ActionResult.ABORTED;
                } else if (choice == ResponseType.RESPONSE_ABORT_WAIT) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "call response : aborted restart");
                    }
                    return ActionResult.ABORTED_RESTART;
                }
                // Response types not handled above also fall through here and move on. Example:
                // with 5 candidates each timing out, prompts go to indexes 0, 1 and 2, then
                // curCount reaches 3 and the loop breaks.
                curCount++;
                if (curCount != 3) {
                    continue;
                } else if (EulaManager.enabled) {
                    Log.d(logTag, "call response : user timeout");
                }
                break;
            }
            // Ask for a selection again if there are more matches than prompts
            if (actions.size() > 3) {
                // Clear the selection state so that only a touch made during this last prompt can
                // choose a contact.
                ContactMatchesFragment.selectedPosition = -1;
                ContactMatchesFragment.preferredPosition = -1;
                ContactMatchesFragment.expanded = false;
                String more = res.getString(R.string.say_touch_more, Integer.valueOf(actions.size()));
                // This last prompt waits 10 seconds, and the dialog timer is set to match.
                contactMatchesAdaptor.setTimeoutMillis(10000L);
                ResponseType choice = action.dispatch(PromptType.EOS_DISMISS_BY_CONFIRM_CANCEL, 10000L, contactMatchesAdaptor, Arrays.asList(new String[]{more}));
                // A yes alone is not enough here: a valid touched row must also exist, otherwise
                // the answer falls through the checks below and ends in ABORTED unless the list
                // was expanded.
                if (choice == ResponseType.RESPONSE_POSITIVE && ContactMatchesFragment.preferredPosition >= 0 && ContactMatchesFragment.preferredPosition < actions.size()) {
                    return placeCall(action, (NumberedContact) actions.get(ContactMatchesFragment.preferredPosition));
                } else if (ContactMatchesFragment.expanded) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "call response : consumed forwarded");
                    }
                    return ActionResult.CONSUMED_FORWARDED;
                } else if (choice == ResponseType.RESPONSE_NEGATIVE) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "call response : user cancel");
                    }
                    return ActionResult.ABORTED;
                } else if (choice == ResponseType.RESPONSE_ABORT) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "call response : aborted");
                    }
                    return ActionResult.ABORTED;
                } else if (choice == ResponseType.RESPONSE_ABORT_WAIT) {
                    if (EulaManager.enabled) {
                        Log.d(logTag, "call response : aborted restart");
                    }
                    return ActionResult.ABORTED_RESTART;
                }
            }
            // Reached when no prompt picked or forwarded a contact; the shared dialog timer is
            // stopped before reporting ABORTED.
            contactMatchesAdaptor.cancelTimer();
        } else {
            NumberedContact contact = (NumberedContact) actions.get(0);
            if (EulaManager.enabled) {
                Log.d(logTag, " con=" + contact.getThreshold() + " pro=" + contact.getWeight());
            }
            String personToCall = contact.getLabel();
            if (AovUtils.isPhoneNumber(personToCall)) {
                personToCall = AovUtils.formatDigitsForSpeech(personToCall);
            }
            int type = contact.getType();
            // The formatted number is used only by the fallback prompt for a contact without a
            // label.
            String number = PhoneNumberUtils.formatNumber(contact.getNumber());
            String contactType = ContactResolver.getContactTypeLabel(getContext(), contact);

            prompt.append(res.getString(R.string.call_action_handler_call_confirmation)).append(" ");
            if (!TextUtils.isEmpty(personToCall)) {
                // Type 1 selects the home wording, 3 the work wording, -1 and 19 the _name wording
                // and any other value the generic wording; every form receives the spoken name and
                // the contact type label.
                switch (type) {
                    case 1:
                        prompt.append(formatString(res, R.string.call_action_handler_contact_confirm_home, personToCall, contactType));
                        break;
                    case 3:
                        prompt.append(formatString(res, R.string.call_action_handler_contact_confirm_work, personToCall, contactType));
                        break;
                    case -1:
                    case 19:
                        prompt.append(formatString(res, R.string.call_action_handler_contact_confirm_name, personToCall, contactType));
                        break;
                    default:
                        prompt.append(formatString(res, R.string.call_action_handler_contact_confirm, personToCall, contactType));
                        break;
                }
            } else {
                // With no label, the prompt reads out the number's digits instead and passes no
                // second argument.
                prompt.append(formatString(res, R.string.call_action_handler_contact_confirm_phone, AovUtils.formatDigitsForSpeech(number), null));
            }
            ResponseType result;
            MetricsUploader.getInstance().recordPromptTime();
            PromptDialog confirmDialog = new PromptDialog(getContext(), action, 3000, false, true);
            result = action.dispatch(PromptType.EOS_DISMISS_BY_CONFIRM_CALL, 4000L, confirmDialog, Arrays.asList(new String[]{prompt.toString()}));
            if (result == ResponseType.RESPONSE_POSITIVE) {
                return placeCall(action, contact);
            } else if (result == ResponseType.RESPONSE_TIMEOUT) {
                return placeCall(action, contact);
            } else if (result == ResponseType.RESPONSE_ABORT_WAIT) {
                // Any other answer, such as no or abort, ends with ABORTED below.
                return ActionResult.ABORTED_RESTART;
            } else if (EulaManager.enabled) {
                Log.d(logTag, "call response : user cancel");
            }
        }
        return ActionResult.ABORTED;
    }

    private ActionResult placeCall(VoiceCommand action, NumberedContact choice) {
        boolean unlockGoogleNow;
        // The keyguard may be bypassed only when the device check passes and lock bypass is
        // enabled in the app config.
        if (DeviceStateCheck.isDeviceReady(getContext()) && AppConfig.lockBypassEnabled) {
            unlockGoogleNow = true;
        } else {
            unlockGoogleNow = false;
        }
        // Not getting past the keyguard abandons the call.
        if (UnlockResult.NOT_UNLOCKED == KeyguardUnlocker.getInstance().unlockForAction(unlockGoogleNow, action)) {
            if (EulaManager.enabled) {
                Log.d(logTag, "call response : key guard cancel");
            }
            return ActionResult.ABORTED;
        } else if (AudioCallMonitor.getInstance().isInCall() || AudioCallMonitor.getInstance().isRinging()) {
            if (EulaManager.enabled) {
                Log.d(logTag, "call response : incoming call cancel");
            }
            return ActionResult.ABORTED;
        } else {
            // Records the confirmation and plays the confirmation tone before monitoring starts
            // and the call intent goes out.
            MetricsUploader.getInstance().recordConfirm(true);
            TonePlayer.getInstance().playAndWait(R.string.call_action_handler_call_confirmation);
            this.contactLookup.startMonitoring();
            if (EulaManager.enabled) {
                Log.d(logTag, "call response : place call");
            }
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The contact's raw number, not the formatted one, forms the tel: URI.
            intent.setData(Uri.fromParts("tel", choice.getNumber(), null));

            getContext().startActivity(intent);
            TransitionAnimator.applyTransition(getContext(), TransitionType.START);
            return ActionResult.CONSUMED;
        }
    }

    /**
     * Compares by reference to skip the contact itself, so only another entry with an equal label
     * counts. Example: for labels A, A and B, each A returns true and B returns false.
     */
    private boolean hasSameName(NumberedContact contact, List interps) {
        for (NumberedContact n : (List<NumberedContact>) interps) {
            if (contact != n && contact.getLabel().equals(n.getLabel())) {
                return true;
            }
        }
        return false;
    }
}
