/*
 * Turns a parsed messaging notification into a NotificationItem whose summary lines are spoken
 * prompts. parse picks one of four paths: secure-locked or not, crossed with single sender (no
 * inbox lines) or multi sender (inbox lines present). Each builder treats a line or address as MMS
 * when it exactly equals an entry of R.array.mms_attachment_leading_strings. formatSenderName
 * rewrites phone-number senders for speech. The hour taken from the time string is the plural
 * quantity for getQuantityString, so the plural variant picked depends on the hour.
 */
package com.motorola.audiomonitor.actions.utils.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.utils.AovUtils;

import java.util.ArrayList;
import java.util.List;

public class CommandMatcher extends BaseNotificationParser {

    public CommandMatcher(Context context) {
        super(context);
    }

    /**
     * Title, hour and formatted title are computed first; the summary lines and body text then
     * depend on lock state and sender count. Under a secure keyguard no message content reaches
     * the summary, the bitmap stays null and the text stays empty, and a single sender's title is
     * replaced by a generic string.
     */
    @Override
    public NotificationItem parse(String appName, ParsedNotificationInfo info) {

        List<String> summaryLines = new ArrayList<String>();
        String time = info.time;
        Context context = getContext();
        // The hour becomes the plural quantity for every time-based prompt here; under English
        // plural rules hour 1 selects the one form and any other hour the other form.
        int hour = AovUtils.getHourOfDay(context, time);
        String title = info.title.toString();
        String titleFormatted = formatPhoneNumber((CharSequence) title);
        String text = "";
        Bitmap bitmap = null;
        // A notification without inbox lines is treated as coming from one sender; a non-null
        // list, even an empty one, takes the multi-sender branches.
        boolean singleSender = (info.inboxLines == null);

        if (isKeyguardSecureLocked()) {
            if (singleSender) {
                title = context.getString(R.string.prompt_message_secure_title);
                summaryLines.add(buildSingleSenderText(context, info, time, hour));
            } else {
                summaryLines.add(buildSecureMultiSenderText(context, info, time, hour));
            }
        } else {
            // Add the prompt based on the type of message
            bitmap = info.bigPicture;
            // bigText is used unless it equals the R.string.none string ignoring case; text is
            // then tried the same way, and if both match, text stays empty.
            if (singleSender) {
                // Use the BigText section if it is populated, else use text section
                if (!info.bigText.toString().equalsIgnoreCase(context.getString(R.string.none))) {
                    text = info.bigText.toString();
                } else if (!info.text.toString().equalsIgnoreCase(context.getString(R.string.none))) {
                    text = info.text.toString();
                }
                // Unlike the secure path, the unlocked single-sender prompt includes the body, and
                // it is also passed on as the item's text.
                String summaryMultipleLines = buildSingleSenderSummary(context, text, titleFormatted, time, hour);
                // The builders separate prompt lines with newlines, so splitting gives one summary
                // entry per line; Java's split drops trailing empty strings, so a final newline
                // adds no blank entry.
                for (String line: summaryMultipleLines.split("[\n]")) {
                    summaryLines.add(line);
                }
            } else {
                String summaryMultipleLines = buildMultiSenderText(context, info, time, hour);
                for (String line: summaryMultipleLines.split("[\n]")) {
                    summaryLines.add(line);
                }
                // The body text is every inbox line up to the first null, each followed by a
                // newline.
                text = joinLines(info.inboxLines);
            }
        }

        return new NotificationItem(summaryLines, bitmap, title, text, time);
    }

    /**
     * Secure single-sender prompt: bigText, falling back to text, is read only to choose the
     * multi-recipient, MMS or SMS form, and the returned prompt carries just the time, never the
     * content.
     */
    private String buildSingleSenderText(Context context, ParsedNotificationInfo info, String time, int hourOfDay) {
        String summary = "";
        Resources res = context.getResources();

        // Use the BigText section if it is populated, else use text section
        if (!TextUtils.isEmpty(info.bigText)) {
            summary = info.bigText.toString();
        } else if (!TextUtils.isEmpty(info.text)) {
            summary = info.text.toString();
        }

        if (hasMultipleAddresses(summary)) {
            summary = buildMultiRecipientSecureText(context, summary, time, hourOfDay);
        } else {
            if (isMmsAddress(context, summary)) {
                summary = res.getQuantityString(R.plurals.prompt_single_mms_secure, hourOfDay, time);
            } else {
                summary = res.getQuantityString(R.plurals.prompt_single_sms_secure, hourOfDay, time);
            }
        }
        return summary;
    }

    /**
     * Scans inbox lines up to the first null and reads the second TextAppearanceSpan of each line
     * as its address. The MMS-only string is returned only when every scanned line is MMS; a mix,
     * or an empty list where neither flag gets set, gives the SMS plural with the time.
     */
    private String buildSecureMultiSenderText(Context context, ParsedNotificationInfo info, String time, int hourOfDay) {
        boolean isSms = false;
        boolean isMms = false;
        // Build a summary from the Inbox style lines
        for (CharSequence inboxLine : info.inboxLines) {
            if (inboxLine == null) {
                break;
            }

            SpannableString spannableInboxLine = new SpannableString(inboxLine);
            // With fewer than two spans the && short-circuits, so no address is read and the line
            // counts as SMS.
            TextAppearanceSpan spans[] = spannableInboxLine.getSpans(0,
                    inboxLine.length(), TextAppearanceSpan.class);

            // First span has the sender, second has the address
            if (spans.length >= 2 && isMmsAddress(context,inboxLine.subSequence(spannableInboxLine.getSpanStart(spans[1]),
                        spannableInboxLine.getSpanEnd(spans[1])).toString())) {
                isMms = true;
            } else {
                isSms = true;
            }
        }
        String result;
        if (isMms == true && isSms == false) {
            result = context.getString(R.string.prompt_multi_mms_multisender_secure);
        } else {
            Resources res = context.getResources();
            result = res.getQuantityString(R.plurals.prompt_multi_sms_multisender_secure, hourOfDay, time);
        }

        return result;
    }

    /**
     * A body with a newline after its first character goes to buildMultiRecipientText. Otherwise a
     * body that is exactly an MMS marker gives the MMS plural with sender and time, and any other
     * body gives the SMS plural, which also carries the body itself.
     */
    private String buildSingleSenderSummary(Context context, String singleInboxLine, String titleFormatted, String time, int hourOfDay) {

        Resources res = context.getResources();
        String summary;
        if (hasMultipleAddresses(singleInboxLine)) {
            summary = buildMultiRecipientText(context, singleInboxLine, titleFormatted, time, hourOfDay, res);
        } else {
            if (isMmsAddress(context, singleInboxLine)) {
                summary = res.getQuantityString(R.plurals.prompt_single_mms, hourOfDay, formatSenderName(titleFormatted), time);
            } else {
                summary = res.getQuantityString(R.plurals.prompt_single_sms, hourOfDay, formatSenderName(titleFormatted),
                                    time, singleInboxLine);
            }
        }
        return summary;
    }

    /**
     * Starts with a header naming the sender, then adds one line per part: the generic MMS message
     * for marker lines, the line itself otherwise, and a final period. Example: "Hi" followed by a
     * marker line gives the header, "Hi", then the MMS message with "." attached to it. If every
     * part is a marker, the built text is discarded and the single prompt_multi_mms string is
     * returned.
     */
    private String buildMultiRecipientText(Context context, String singleInboxLine, String titleFormatted,
                                           String time, int hourOfDay, Resources res) {

        String summary;
        boolean isSms = false;
        boolean isMms = false;
        // split drops trailing empty strings, so trailing newlines add no parts, while blank lines
        // in the middle remain parts.
        String[] addresses = singleInboxLine.split("[\n]");
        StringBuilder summaryBuilder = new StringBuilder();
        summaryBuilder.append(res.getString(R.string.prompt_multi_sms, formatSenderName(titleFormatted)));
        for (String address: addresses) {
            if (isMmsAddress(context, address)) {
                isMms = true;
                summaryBuilder.append("\n");
                summaryBuilder.append(res.getString(R.string.prompt_multi_mms_msg));
            } else {
                isSms = true;
                summaryBuilder.append("\n");
                summaryBuilder.append(address);
            }
        }
        if (isSms == false && isMms == true) {
            summary = res.getString(R.string.prompt_multi_mms,
                    formatSenderName(titleFormatted));
        } else {
            summary = summaryBuilder.append(".").toString();
        }
        return summary;
    }

    /**
     * Secure counterpart of buildMultiRecipientText. It only counts MMS and SMS parts, and the
     * third argument is the time passed into the plural.
     */
    private String buildMultiRecipientSecureText(Context context, String singleInboxLine, String time, int hourOfDay) {
        String summary;
        boolean isSms = false;
        boolean isMms = false;
        String[] addresses = singleInboxLine.split("[\n]");
        for (String address: addresses) {
            if (isMmsAddress(context, address)) {
                isMms = true;
            } else {
                isSms = true;
            }
        }
        // As in buildMultiRecipientText, the MMS-only string is chosen only when no part counted
        // as SMS.
        if (isSms == false && isMms == true) {
            summary = context.getString(R.string.prompt_multi_mms_secure);
        } else {
            Resources res = context.getResources();
            summary = res.getQuantityString(R.plurals.prompt_multi_sms_secure, hourOfDay, time);
        }
        return summary;
    }

    /**
     * Unlocked multi-sender prompt: a header line, then one line per inbox entry up to the first
     * null. Unlike the secure variant, a single MMS entry is enough to choose the MMS header.
     * Entries with two or more spans are rephrased with the formatted sender and either the MMS
     * message or the address; other entries are copied as they are.
     */
    private String buildMultiSenderText(Context context, ParsedNotificationInfo info, String time, int hourOfDay) {

        boolean isMms = false;
        StringBuilder summarySenders = new StringBuilder();
        StringBuilder summaryBuilder = new StringBuilder();
        // Build a summary from the Inbox style lines
        for (CharSequence inboxLine : info.inboxLines) {
            if (inboxLine == null) {
                break;
            }

            SpannableString spannableInboxLine = new SpannableString(inboxLine);
            TextAppearanceSpan spans[] = spannableInboxLine.getSpans(0,
                    inboxLine.length(), TextAppearanceSpan.class);

            if (spans.length >= 2) {
                // First span has the sender, second has the address
                CharSequence sender = inboxLine.subSequence(spannableInboxLine.getSpanStart(spans[0]),
                        spannableInboxLine.getSpanEnd(spans[0]));
                CharSequence address = inboxLine.subSequence(spannableInboxLine.getSpanStart(spans[1]),
                        spannableInboxLine.getSpanEnd(spans[1]));
                String senderFormatted = formatSenderName(sender.toString());

                if (isMmsAddress(context, address.toString())) {
                    isMms = true;
                    summarySenders.append(context.getString(R.string.prompt_multi_mms_multi_sender_msg,
                            senderFormatted));
                } else {
                    summarySenders.append(context.getString(R.string.prompt_multi_sms_multisender_msg,
                            senderFormatted, address));
                }

                summarySenders.append("\n");
            } else {
                //  Couldn't get the address so just use the conversation
                summarySenders.append(inboxLine);
                summarySenders.append("\n");
            }
        }
        if (isMms == true) {
            summaryBuilder.append(context.getString(R.string.prompt_multi_mms_multisender));
        } else {
            summaryBuilder.append(context.getString(R.string.prompt_multi_sms_multisender));
        }
        // The header sits on its own line. parse later splits on newline, so each sender entry
        // becomes a separate summary line and the trailing newline adds none.
        summaryBuilder.append("\n")
                .append(summarySenders.toString());

        return summaryBuilder.toString();
    }

    /**
     * A match needs exact, case-sensitive equality with one whole entry of the resource array; a
     * longer string that starts with an entry does not match. The array is reloaded from resources
     * on every call.
     */
    private boolean isMmsAddress(Context context, String address) {
        boolean isMmsAddress = false;
        String[] res = context.getResources().getStringArray(R.array.mms_attachment_leading_strings);

        for (String s: res) {
            if (address.equals(s)) {
                isMmsAddress = true;
                break;
            }
        }
        return isMmsAddress;
    }

    /**
     * True only when a newline appears after the first character: "a", newline, "b" gives true, a
     * string starting with its newline gives index 0 and false, and "" gives -1 and false.
     */
    private boolean hasMultipleAddresses(String singleInboxLine) {
        boolean result = false;
        if (singleInboxLine.indexOf("\n") > 0) {
            result = true;
        }
        return result;
    }

    /**
     * The raw list is cast to CharSequence elements. Joining stops at the first null and puts a
     * newline after each line, so lines "a" and "b" give "a", newline, "b", newline, and an empty
     * list gives "". Concatenation calls toString, so any spans are lost.
     */
    @SuppressWarnings("unchecked")
    private String joinLines(ArrayList inboxLines) {
        String lines = "";
        for (CharSequence s : (ArrayList<CharSequence>) inboxLines) {
            if (s == null) {
                break;
            }
            lines += s + "\n";
        }

        return lines;
    }

    /**
     * Null passes through as null. The name is first passed to AovUtils.removeSuffix with ": ".
     * Only if AovUtils.isPhoneNumber accepts the result is it rewritten by
     * AovUtils.formatDigitsForSpeech; any other name is returned as it is.
     */
    private String formatSenderName(String name) {

        if (name == null) {
            return null;
        }

        String s = AovUtils.removeSuffix(name, ": ");
        if (AovUtils.isPhoneNumber(s)) {
            s = AovUtils.formatDigitsForSpeech(s);
        }
        return s;
    }
}
