/*
 * Fragment that lists contact matches from a CommandResult and offers a control to open all of
 * them in DetailContactListActivity. setMatches must run before onCreateView: it fills the static
 * contacts list and sets hasMore, matchCount and pendingMatches, which the view then reads. Static
 * fields hold the selection, the position settings, the collapsed and expanded flags and the
 * current fragment, and all instances share them.
 */
package com.motorola.audiomonitor.uis;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.voice.actions.CommandResult;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import java.util.List;

public class ContactMatchesFragment extends Fragment {
    public static boolean collapsed = false;
    /**
     * Static, so all instances share one list; each setMatches call replaces it.
     */
    static List contacts = null;
    static Fragment currentFragment = null;
    public static boolean expanded = false;
    public static int initialPosition = -1;
    public static int preferredPosition = -1;
    public static int selectedPosition = 0;
    private boolean hasMore;
    /**
     * Total number of matches, kept from before any trimming.
     */
    private int matchCount = 0;
    private CommandResult pendingMatches = null;
    private View rootView;

    public void setMatches(CommandResult matches) {
        contacts = matches.getActions();
        this.matchCount = contacts.size();
        if (!collapsed) {
            // The list is trimmed only when not collapsed. For 5 matches, contacts becomes a
            // 3-item subList view, matchCount stays 5, and pendingMatches keeps the full result.
            if (contacts.size() > 3) {
                contacts = contacts.subList(0, 3);
                this.hasMore = true;
                this.pendingMatches = matches;
                return;
            }
            return;
        }
        // When collapsed, the whole list is kept and hasMore is cleared. When not collapsed with 3
        // or fewer matches, hasMore keeps its earlier value.
        this.hasMore = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 8 is View.GONE; it becomes 0, View.VISIBLE, when hasMore is set, so the button layout
        // follows the same rule as the text view.
        int i = 8;
        super.onCreateView(inflater, container, savedInstanceState);
        // Each view creation stores this instance in the static field.
        currentFragment = this;
        this.rootView = inflater.inflate(R.layout.aov_call_action_multi_contacts_view, null);
        ListView listView = (ListView) this.rootView.findViewById(R.id.call_contacts_list);
        listView.setAccessibilityDelegate(new AccessibilityNoOpDelegate(this));
        FrameLayout buttonLayout = (FrameLayout) this.rootView.findViewById(R.id.show_framelayout);
        buttonLayout.setOnClickListener(new ConfirmCallClickListener(this));
        listView.setAdapter(new ContactListAdapter(getActivity()));
        // A negative selectedPosition leaves the list selection unset.
        if (selectedPosition >= 0) {
            listView.setSelection(selectedPosition);
        }
        TextView allButton = (TextView) this.rootView.findViewById(R.id.show_all_matches);
        View view = allButton;
        view.setVisibility(this.hasMore ? View.VISIBLE : View.GONE);
        FrameLayout frameLayout = buttonLayout;
        if (this.hasMore) {
            i = 0;
        }
        frameLayout.setVisibility(i);
        if (this.hasMore) {
            // The label shows matchCount, the untrimmed total, so it reads 5 when only three of
            // five matches are listed.
            allButton.setText(getResources().getString(R.string.more_matches, new Object[]{Integer.valueOf(this.matchCount)}));
        }
        return this.rootView;
    }

    void openDetailList(Context context) {
        // Does nothing unless setMatches trimmed the list and saved the full result.
        if (this.pendingMatches != null) {
            // The result is passed through a static field, not the intent, so it must be assigned
            // before startActivity.
            DetailContactListActivity.pendingContactList = this.pendingMatches;
            Intent panelIntent = new Intent(context, DetailContactListActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity; NO_ANIMATION
            // and CLEAR_TOP are then added to it.
            panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            panelIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            panelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(panelIntent);
            TransitionAnimator.applyTransition(getActivity(), TransitionType.START);
        }
    }
}
