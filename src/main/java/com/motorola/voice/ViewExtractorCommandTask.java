/*
 * Carries out one command bundle against the on-screen accessibility tree and reports the outcome
 * through ViewExtractorService.sendToVine. run reads an input type, a search string, an element
 * type and a content value from the bundle, then looks up nodes under service.rootNodeInfo by view
 * id or by text. A single editable match gets the content pasted and is acknowledged at once, and
 * a single non-editable match is handed to service.sendCoordinates with no acknowledgement from
 * this task. Several matches are reported as MULTIPLE_MATCH_FOUND with their texts, and no match
 * gives VIEW_ELEMENT_NOT_FOUND. service.rootNodeInfo is shared with the service and is fetched
 * here only when it is null.
 */
package com.motorola.voice;

import android.accessibilityservice.AccessibilityService;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import app.monitor.FeedbackCode;
import app.monitor.InputType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of Runnable
 * 
 * 
 */
class ViewExtractorCommandTask implements Runnable {

    /**
     * The owning service, which supplies the cached root node, the context, and the paste, touch,
     * recycle and reply helpers.
     */
    final ViewExtractorService service;
    /**
     * The command that run reads; run never modifies it.
     */
    final Bundle bundle;

    ViewExtractorCommandTask(final ViewExtractorService service,
            final Bundle bundle) {
        super();
        this.service = service;
        this.bundle = bundle;
    }

    /**
     * Each run ends in exactly one of two calls: one sendToVine call with a feedback bundle, or
     * one sendCoordinates call.
     */
    @Override
    public void run() {
        ArrayList<String> simpleData;
        // Stays true unless a match is handed to sendCoordinates. Only in that case is the
        // feedback bundle b left unsent at the end of run.
        boolean canAckImmediately = true;
        Bundle b = new Bundle();
        // A bundle with no input type defaults to the value of DM_INPUT_TYPE_UNKNOWN, a constant
        // that has no case of its own in the switch below.
        InputType inputType = InputType
                .fromValue(bundle.getInt("DIALOG_MANAGER_INPUT_TYPE",
                        InputType.DM_INPUT_TYPE_UNKNOWN
                                .getValue()));
        // The same string serves as a view id for the id-based input types and as search text for
        // DM_INPUT_TYPE_STRING.
        String stringMatch = bundle.getString("VIEW_ELEMENT_RES_ID",
                null);
        // Read only by the text search, where it decides whether editable matches are kept.
        String viewElementType = bundle.getString(
                "VIEW_ELEMENT_TYPE", null);
        // Text to paste into an editable match. With several id matches, it is instead a filter
        // compared against each node's text or description.
        String resourceContentValue = bundle.getString(
                "RESOURCE_CONTENT_VALUE", null);
        AccessibilityNodeInfo capturedNodeInfo = null;
        // The root node is cached on the service and reused across tasks. It is fetched from the
        // active window only when unset.
        if (service.rootNodeInfo == null) {
            if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                Log.d(ViewExtractorService.TAG,
                        "The root node is null, fetch the root node in active window");
            // This cast requires serviceContext to be an AccessibilityService; otherwise it throws
            // ClassCastException.
            service.rootNodeInfo = ((AccessibilityService) service.serviceContext)
                    .getRootInActiveWindow();
            // With no root in the active window there is nothing to search, so the task reports
            // VIEW_ELEMENT_NOT_FOUND and returns before the switch.
            if (null == service.rootNodeInfo) {
                if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                    Log.d(ViewExtractorService.TAG,
                            "Null root node ... notify vine and return");
                b.putInt("VINE_SVC_FEEDBACK_TYPE",
                        FeedbackCode.VIEW_ELEMENT_NOT_FOUND
                        .getCode());
                service.sendToVine(b);
                return;
            }
        }
        switch (inputType) {
            case DM_INPUT_TYPE_RES_ID:
                // Exactly one match is acted on directly, several are filtered or listed, and a
                // null or empty result falls to the not-found branch.
                List<AccessibilityNodeInfo> viewElementsFoundWithResId = service.rootNodeInfo
                .findAccessibilityNodeInfosByViewId(stringMatch);
                if ((viewElementsFoundWithResId != null)
                        && (viewElementsFoundWithResId.size() == 1)) {
                    capturedNodeInfo = viewElementsFoundWithResId.get(0);

                    // An editable match takes the content value, with null replaced by an empty
                    // string, and success is acknowledged at once.
                    if (capturedNodeInfo.isEditable()) {
                        if (null == resourceContentValue)
                            resourceContentValue = "";
                        service.pasteText(capturedNodeInfo,
                                resourceContentValue);
                        if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                            Log.d(ViewExtractorService.TAG, "Edit Text processed");
                        b.putInt(
                                "VINE_SVC_FEEDBACK_TYPE",
                                FeedbackCode.CMD_PROCESSED_SUCCESSFULLY
                                .getCode());
                    } else {
                        if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                            Log.d(ViewExtractorService.TAG, "Res id not editable");
                        if (capturedNodeInfo.getText() != null) {
                            if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                                Log.d(ViewExtractorService.TAG,
                                        "view element on Single Match "
                                        + capturedNodeInfo.getText()
                                        .toString());
                            b.putString("FEEDBACK_SIMPLE_DATA",
                                    capturedNodeInfo.getText()
                                    .toString());
                        }
                        // The node goes along with its text, or null when it has none. No reply is
                        // sent from this task on this path.
                        service.sendCoordinates(
                                capturedNodeInfo,
                                capturedNodeInfo.getText() != null ? capturedNodeInfo
                                        .getText().toString() : null);
                        canAckImmediately = false;
                    }
                } else if ((viewElementsFoundWithResId != null)
                        && (viewElementsFoundWithResId.size() > 1)) {
                    if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                        Log.d(ViewExtractorService.TAG, "filter the matches");
                    simpleData = new ArrayList<String>();
                    // With no content value to narrow the choice, every match is reported back as
                    // MULTIPLE_MATCH_FOUND.
                    if (TextUtils.isEmpty(resourceContentValue)) {
                        if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                            Log.d(ViewExtractorService.TAG, "Multiple matches");
                        b.putInt("VINE_SVC_FEEDBACK_TYPE",
                                FeedbackCode.MULTIPLE_MATCH_FOUND
                                .getCode());
                        ArrayList<String> arrayList = new ArrayList<String>();
                        // Only nodes with text are listed, so the array can be shorter than the
                        // match count. It can even be empty: two matches with no text give an
                        // empty list.
                        for (AccessibilityNodeInfo node : viewElementsFoundWithResId) {
                            if (node.getText() != null) {
                                arrayList.add(node.getText().toString());
                            }
                        }
                        b.putStringArrayList(
                                "FEEDBACK_ARRAY_DATA", arrayList);
                    } else {
                        // Both sides are lowercased with the default locale and compared by
                        // substring. A value of "send" therefore matches the texts "Send" and
                        // "Resend" but not "Cancel".
                        resourceContentValue = resourceContentValue
                                .toLowerCase(Locale.getDefault());
                        // if text capturedNodeInfo is available look for it
                        // comparing resourceContentValue and text
                        for (AccessibilityNodeInfo node : viewElementsFoundWithResId) {
                            if (node.getText() != null) {
                                // get text and convert to lower to make
                                // the comparison case insensitive
                                String textInLowerCase = node.getText()
                                        .toString().toLowerCase(Locale.getDefault());
                                if (textInLowerCase.contains(resourceContentValue)) {
                                    capturedNodeInfo = node;
                                    simpleData.add(textInLowerCase);
                                }
                            } else if (node.getContentDescription() != null) {
                                // if capturedNodeInfo has no text, compare
                                // resourceContentValue with contentDescription
                                String contentDescription = node
                                        .getContentDescription().toString()
                                        .toLowerCase(Locale.getDefault());
                                if (contentDescription
                                        .contains(resourceContentValue)) {
                                    capturedNodeInfo = node;
                                    // The lowercased description stands in for the missing text. A
                                    // single description-only match gives a size of one and is
                                    // handled as a single match.
                                    simpleData.add(contentDescription);
                                }
                            }
                        }
                        // In the example above, "send" leaves two entries and takes the
                        // multiple-match branch, while "resend" leaves one and takes this branch.
                        if (simpleData.size() == 1) {
                            if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                                Log.d(ViewExtractorService.TAG, "Single match");
                            // For a match found by description only, the node has no text.
                            // simpleMatch then stays null and no FEEDBACK_SIMPLE_DATA is put.
                            String simpleMatch = null;
                            if (capturedNodeInfo.getText() != null) {
                                simpleMatch = capturedNodeInfo.getText()
                                        .toString();
                                if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                                    Log.d(ViewExtractorService.TAG,
                                            "view element on match single "
                                            + simpleMatch);
                                b.putString("FEEDBACK_SIMPLE_DATA",
                                        simpleMatch);
                            }
                            service.sendCoordinates(capturedNodeInfo,
                                    simpleMatch);
                            canAckImmediately = false;
                        } else if (simpleData.size() > 1) {
                            // This list holds lowercased texts and lowercased descriptions for
                            // description-only matches. The unfiltered list above holds the original
                            // texts instead.
                            b.putInt(
                                    "VINE_SVC_FEEDBACK_TYPE",
                                    FeedbackCode.MULTIPLE_MATCH_FOUND
                                    .getCode());
                            b.putStringArrayList(
                                    "FEEDBACK_ARRAY_DATA",
                                    simpleData);
                        } else {
                            // Reached when no node's text or description contains the value.
                            if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                                Log.d(ViewExtractorService.TAG,
                                        "All view elements are gone, no match");
                            b.putInt(
                                    "VINE_SVC_FEEDBACK_TYPE",
                                    FeedbackCode.VIEW_ELEMENT_NOT_FOUND
                                    .getCode());
                        }
                    }
                } else {
                    // Covers both a null list and an empty list.
                    if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                        Log.d(ViewExtractorService.TAG, "No matching res-id found");
                    b.putInt(
                            "VINE_SVC_FEEDBACK_TYPE",
                            FeedbackCode.VIEW_ELEMENT_NOT_FOUND
                            .getCode());
                }
                // Runs after whichever branch above was taken, so the id matches are handed to
                // recycleNodes in every outcome of this case.
                service.recycleNodes(viewElementsFoundWithResId);
                break;
            case DM_INPUT_TYPE_STRING:
                if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                    Log.d(ViewExtractorService.TAG, "String input type");

                // Here the same string is matched against node text rather than view ids.
                final List<AccessibilityNodeInfo> viewElementsFoundWithString = service.rootNodeInfo
                .findAccessibilityNodeInfosByText(stringMatch);

                if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                    Log.d(ViewExtractorService.TAG, "View count before removing editext: "
                            + viewElementsFoundWithString.size());
                // Drop editable views unless the requested element type is
                // empty or EDITTEXT
                Iterator<AccessibilityNodeInfo> nodeIterator = viewElementsFoundWithString
                        .iterator();
                // For example, with viewElementType "BUTTON", an editable field and a button that
                // both match "Search" leave only the button, which becomes a single match. With no
                // element type, both nodes stay and MULTIPLE_MATCH_FOUND is reported.
                while (nodeIterator.hasNext()) {
                    AccessibilityNodeInfo node = nodeIterator.next();
                    if (node.isEditable()
                            && !TextUtils.isEmpty(viewElementType)
                            && !viewElementType
                            .equals("EDITTEXT")) {
                        // A removed node is no longer in the list, so recycleNodes below would not
                        // reach it; it is recycled here instead. recycle throws
                        // IllegalStateException on a node that is already recycled, and that
                        // exception is caught and printed only when EulaManager.enabled is set.
                        nodeIterator.remove();
                        try{
                            node.recycle();
                        } catch (IllegalStateException e) {
                          if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                              e.printStackTrace();
                        }
                    }
                }

                if (viewElementsFoundWithString == null
                        || viewElementsFoundWithString.size() == 0) {
                    b.putInt(
                            "VINE_SVC_FEEDBACK_TYPE",
                            FeedbackCode.VIEW_ELEMENT_NOT_FOUND
                            .getCode());
                } else {
                    // The count is taken after filtering, so it reflects only the kept nodes.
                    int matchCount = viewElementsFoundWithString.size();
                    if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                        Log.d(ViewExtractorService.TAG, "View count: " + matchCount);

                    if (matchCount == 1) {
                        if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                            Log.d(ViewExtractorService.TAG, "Single match");
                        // If the view element found is an edit text , then
                        // paste the text into it.
                        capturedNodeInfo = viewElementsFoundWithString.get(0);
                        // Same editable handling as the single id match: null content becomes an
                        // empty string and success is acknowledged at once.
                        if (capturedNodeInfo.isEditable()) {
                            if (null == resourceContentValue)
                                resourceContentValue = "";
                            service.pasteText(capturedNodeInfo,
                                    resourceContentValue);
                            if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                                Log.d(ViewExtractorService.TAG,
                                        "Edit Text processed");
                            b.putInt(
                                    "VINE_SVC_FEEDBACK_TYPE",
                                    FeedbackCode.CMD_PROCESSED_SUCCESSFULLY
                                    .getCode());
                        } else {
                            if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                                Log.d(ViewExtractorService.TAG,
                                        "Not an EditText...send it for simulating touch");
                            if (capturedNodeInfo.getText() != null) {
                                if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                                    Log.d(ViewExtractorService.TAG,
                                            "view element on SingleMatch "
                                                    + capturedNodeInfo
                                                    .getText()
                                                    .toString());
                                b.putString("FEEDBACK_SIMPLE_DATA",
                                        capturedNodeInfo.getText()
                                        .toString());
                            }
                            // The node is not editable, so it goes to sendCoordinates with its
                            // text or null, and the final acknowledgement is suppressed.
                            service.sendCoordinates(
                                    capturedNodeInfo,
                                    capturedNodeInfo.getText() != null ? capturedNodeInfo
                                            .getText().toString() : null);
                            canAckImmediately = false;
                        }
                    } else if (matchCount > 1) {
                        if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                            Log.d(ViewExtractorService.TAG, "Multiple matches");
                        b.putInt("VINE_SVC_FEEDBACK_TYPE",
                                FeedbackCode.MULTIPLE_MATCH_FOUND
                                .getCode());
                        ArrayList<String> arrayList = new ArrayList<String>();
                        // As in the id case, nodes without text are left out of the reported list.
                        for (AccessibilityNodeInfo node : viewElementsFoundWithString) {
                            if (node.getText() != null) {
                                arrayList.add(node.getText().toString());
                            }
                        }
                        b.putStringArrayList(
                                "FEEDBACK_ARRAY_DATA", arrayList);
                    } else {
                        b.putInt(
                                "VINE_SVC_FEEDBACK_TYPE",
                                FeedbackCode.VIEW_ELEMENT_NOT_FOUND
                                .getCode());
                    }
                }
                // Only the nodes that survived filtering remain to be recycled here.
                service.recycleNodes(viewElementsFoundWithString);
                break;
            case DM_INPUT_TYPE_USEFIRST:
                // Unlike DM_INPUT_TYPE_RES_ID, any number of id matches is accepted, and the first
                // one is used without filtering by content value.
                List<AccessibilityNodeInfo> viewElementsFoundWithResIdUseFirst = service.rootNodeInfo
                .findAccessibilityNodeInfosByViewId(stringMatch);
                if ((viewElementsFoundWithResIdUseFirst != null)
                        && (viewElementsFoundWithResIdUseFirst.size() >= 1)) {
                    capturedNodeInfo = viewElementsFoundWithResIdUseFirst
                            .get(0);
                    // Pasting needs a non-null content value here. An editable first match with no
                    // content therefore goes to sendCoordinates instead of receiving an empty
                    // string.
                    if (capturedNodeInfo.isEditable()
                            && resourceContentValue != null) {
                        service.pasteText(capturedNodeInfo,
                                resourceContentValue);
                        if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                            Log.d(ViewExtractorService.TAG, "Edit Text processed");
                        b.putInt(
                                "VINE_SVC_FEEDBACK_TYPE",
                                FeedbackCode.CMD_PROCESSED_SUCCESSFULLY
                                .getCode());
                    } else {
                        // use first
                        if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                            Log.d(ViewExtractorService.TAG, "Res id not editable");
                        if (capturedNodeInfo.getText() != null) {
                            if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                                Log.d(ViewExtractorService.TAG,
                                        "view element on Single Match "
                                        + capturedNodeInfo.getText()
                                        .toString());
                            b.putString("FEEDBACK_SIMPLE_DATA",
                                    capturedNodeInfo.getText()
                                    .toString());
                        }

                        // The node goes along with its text or null, and the acknowledgement below
                        // is suppressed.
                        service.sendCoordinates(
                                capturedNodeInfo,
                                capturedNodeInfo.getText() != null ? capturedNodeInfo
                                        .getText().toString() : null);
                        canAckImmediately = false;
                    }
                } else {
                    if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                        Log.d(ViewExtractorService.TAG, "No matching res-id found");
                    b.putInt(
                            "VINE_SVC_FEEDBACK_TYPE",
                            FeedbackCode.VIEW_ELEMENT_NOT_FOUND
                            .getCode());
                }
                service.recycleNodes(viewElementsFoundWithResIdUseFirst);
                break;
            // Any input type without a case, including DM_INPUT_TYPE_UNKNOWN, is reported as
            // INVALID_INPUT. This log is written whether or not EulaManager.enabled is set.
            default:
                Log.e(ViewExtractorService.TAG, "Unknown input from DM");
                b.putInt(
                        "VINE_SVC_FEEDBACK_TYPE",
                        FeedbackCode.INVALID_INPUT
                        .getCode());
                break;
        }
        // b always carries a VINE_SVC_FEEDBACK_TYPE when it reaches here, because every branch
        // that leaves this flag true puts one.
        if (canAckImmediately) {
            service.sendToVine(b);
        }
    }
}
