package com.ixnotec.dragon.toolkit.grammar.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.grammar.WordList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The contact and command word lists the recognizer's grammar is rebuilt from: after a rebuild
 * accepts a list's words, only changes are handed out, and the accepted state survives in the
 * list's cache file for the same content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachedWordListTest {

    private final FileManager files = new FileManager(RuntimeEnvironment.getApplication(), "lists");

    @Test
    public void acceptedWordsPersistAndOnlyChangesComeNext() throws Exception {
        CachedWordList list = newList();
        list.setContent(adds("Ann Lee", "Bob Stone"), "contacts-1", false);
        assertTrue(list.fullUpdateRequired());
        acceptAll(list, list.getModifiedIterator());

        // The same content, read again from the cache by a new list: nothing left to hand out.
        CachedWordList reloaded = newList();
        reloaded.setContent(adds("Ann Lee", "Bob Stone"), "contacts-1", false);
        assertFalse(reloaded.fullUpdateRequired());
        assertEquals(0, reloaded.getModifiedIterator().getCount());

        // Bob stays, Ann goes, Cid comes: the new word first, then the removal.
        reloaded.setContent(adds("Bob Stone", "Cid Park"), "contacts-1", false);
        List<WordAction> changes = drain(reloaded.getModifiedIterator());
        assertEquals(Arrays.asList(new WordAction(new Word("Cid Park"), true),
                new WordAction(new Word("Ann Lee"), false)), changes);
    }

    @Test
    public void cacheOfOtherContentIsDroppedAndAllWordsComeAgain() throws Exception {
        CachedWordList list = newList();
        list.setContent(adds("Ann Lee"), "contacts-1", false);
        acceptAll(list, list.getModifiedIterator());

        CachedWordList other = newList();
        other.setContent(adds("Ann Lee"), "contacts-2", false);
        assertTrue(other.fullUpdateRequired());
        assertEquals(adds("Ann Lee"), drain(other.getModifiedIterator()));
    }

    private CachedWordList newList() {
        return new CachedWordList(files, "contacts.lst", false, new Object());
    }

    private static List<WordAction> adds(String... names) {
        List<WordAction> actions = new ArrayList<WordAction>();
        for (String name : names) {
            actions.add(new WordAction(new Word(name), true));
        }
        return actions;
    }

    private static List<WordAction> drain(WordList.WordIterator it) {
        List<WordAction> actions = new ArrayList<WordAction>();
        while (it.hasNext()) {
            actions.add((WordAction) it.next());
        }
        return actions;
    }

    /** Accepts every word and waits until the list has saved them. */
    private static void acceptAll(CachedWordList list, WordList.WordIterator it) throws InterruptedException {
        drain(it);
        it.acceptChanges();
        final CountDownLatch saved = new CountDownLatch(1);
        list.dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                saved.countDown();
            }
        });
        assertTrue(saved.await(5, TimeUnit.SECONDS));
    }
}
