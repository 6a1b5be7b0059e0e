package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import com.ixnotec.dragon.toolkit.recognition.dictation.AlterChoices;
import com.ixnotec.dragon.toolkit.recognition.dictation.DictationEditBuffer;
import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResult;
import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResultManager;
import com.ixnotec.dragon.toolkit.recognition.dictation.EditorItem;
import com.ixnotec.dragon.toolkit.recognition.dictation.EditorItem.Type;
import com.ixnotec.dragon.toolkit.recognition.dictation.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the dictation text as an ordered list of items (TOKEN, WORD, and single-space
 * WHITE_SPACE). A character position is found by summing item lengths from the front. Every edit
 * bumps version, so AlterChoices built earlier can be detected as stale.
 */
public final class EditBuffer implements DictationEditBuffer
{
    private final long maxLength;
    private long version;
    private ArrayList items;
    private DictationResult result;
    
    /**
     * Seeds the items from sentence 0 only. Passing false means no space is added before the first
     * word.
     */
    public EditBuffer(final long maxLength, final DictationResultImpl result) {
        this.version = 0L;
        this.maxLength = maxLength;
        this.items = new ArrayList();
        this.result = result;
        if (this.result.size() > 0) {
            this.appendItems(result.getSentence(0).spacedWords(), false);
        }
    }
    
    @Override
    public final long length() {
        // Rebuilds the whole string on every call, so the cost grows with the buffer. getChoices
        // calls this up to four times.
        return this.toString().length();
    }
    
    @Override
    public final AlterChoices getChoices(final long n, final long n2) {
        // The range is half-open [n, n2), and either end may equal length().
        if (n >= n2) {
            throw new IllegalArgumentException("The indicated range is invalid. The range is treated as [start, end), therefore start cannot be greater or equal to end.");
        }
        if (n < 0L || n > this.length() || n2 < 0L || n2 > this.length()) {
            throw new IndexOutOfBoundsException("Indicated position is out of bounds.");
        }
        return this.buildChoices(n, n2);
    }
    
    @Override
    public final void insert(final long n, final char c) {
        if (n < 0L || n > this.length()) {
            throw new IndexOutOfBoundsException("Indicated position is out of bounds.");
        }
        this.insert(n, Character.toString(c));
    }
    
    @Override
    public final void insert(final long n, final String s) {
        // Null or empty text returns before the version is bumped, so outstanding choices stay
        // current.
        if (s == null || s.length() == 0) {
            return;
        }
        // The version is bumped before positionAt can throw, so even a rejected position makes
        // earlier choices stale.
        this.bumpVersion();
        final Cursor2 positionAt = this.positionAt(n);
        int n2 = positionAt.start;
        String substring;
        // A nonzero offset means the position is inside an item. That item is rebuilt as a WORD
        // whatever its type was. For example, inserting "x" at offset 1 of "cat" gives "cxat".
        if (positionAt.end != 0) {
            // inserting inside an item: the item is rebuilt from its prefix, the new text and its suffix
            final String string = this.items.get(positionAt.start).toString();
            substring = (string.substring(0, positionAt.end) + s) + string.substring(positionAt.end);
            this.items.remove(positionAt.start);
        }
        else {
            substring = s;
        }
        // Each space becomes its own WHITE_SPACE item and each run between spaces a WORD. For
        // example, "a b" gives [a][ ][b]. Adjacent spaces give two WHITE_SPACE items and never an
        // empty WORD.
        final int index = substring.indexOf(" ");
        int index2 = 0;
        int n3 = n2;
        int n4 = index;
        while (n4 != -1) {
            if (n4 == index2) {
                final ArrayList list = this.items;
                final int n5 = n3 + 1;
                list.add(n3, new TextItem(" ", Type.WHITE_SPACE));
                n3 = n5;
            }
            else if (n4 > index2) {
                final ArrayList list2 = this.items;
                final int n6 = n3 + 1;
                list2.add(n3, new TextItem(substring.substring(index2, n4), Type.WORD));
                final ArrayList list3 = this.items;
                n3 = n6 + 1;
                list3.add(n6, new TextItem(" ", Type.WHITE_SPACE));
            }
            index2 = n4 + 1;
            n4 = substring.indexOf(" ", index2);
        }
        // Text ending in a space leaves no trailing WORD.
        if (index2 < substring.length()) {
            this.items.add(n3, new TextItem(substring.substring(index2), Type.WORD));
        }
    }
    
    @Override
    public final void delete(final long n) {
        // Deletes one character as the range [n, n+1).
        this.delete(n, 1L + n);
    }
    
    @Override
    public final void delete(final long n, final long n2) {
        if (n >= n2) {
            throw new IllegalArgumentException("The indicated range is invalid. The range is treated as [start, end), therefore start cannot be greater or equal to end.");
        }
        // The version is bumped before spanOf validates the range.
        this.bumpVersion();
        final Selection2 spanOf = this.spanOf(n, n2);
        if (spanOf.first.start == this.items.size()) {
            throw new IndexOutOfBoundsException("Index out of bounds!");
        }
        // Both ends are in the same item, so the middle is cut and the rest is kept as one WORD.
        // For example, "hello" with offsets 1 and 3 gives "hlo".
        if (spanOf.second.start == spanOf.first.start) {
            final String string = this.items.get(spanOf.second.start).toString();
            this.items.set(spanOf.second.start, new TextItem(string.substring(0, spanOf.first.end) + string.substring(spanOf.second.end), Type.WORD));
        }
        else {
            int n3 = spanOf.first.start;
            int n4 = spanOf.second.start;
            final EditorItem editorItem = (EditorItem) this.items.get(spanOf.first.start);
            // A start inside an item keeps its prefix and excludes that item from removal. A start
            // on a boundary removes the item whole.
            if (spanOf.first.end != 0) {
                final String string2 = editorItem.toString();
                this.items.set(spanOf.first.start, new TextItem(string2.substring(0, spanOf.first.end), Type.WORD));
                ++n3;
            }
            // An end at the buffer end has no item to trim. An end offset of 0 leaves that item
            // untouched, because the end is exclusive.
            if (spanOf.second.start != this.items.size()) {
                final EditorItem editorItem2 = (EditorItem) this.items.get(spanOf.second.start);
                if (spanOf.second.end != 0) {
                    final String string3 = editorItem2.toString();
                    this.items.set(spanOf.second.start, new TextItem(string3.substring(spanOf.second.end), Type.WORD));
                }
            }
            // Only items strictly between the two cut points are dropped. The bounds are equal
            // when a trimmed start item is directly followed by the end item.
            if (n3 < n4) {
                this.items.subList(n3, n4).clear();
            }
        }
    }
    
    @Override
    public final void replace(final long n, final long n2, final String s) {
        final long length = this.length();
        // Bounds are checked here because insert(String) does not check them. An empty range still
        // passes this check but is rejected by delete.
        if (n < 0L || n > length || n2 < 0L || n2 > length) {
            throw new IndexOutOfBoundsException("Indicated position is out of bounds.");
        }
        // delete and insert bump the version again, so one replace advances it by two or three.
        this.bumpVersion();
        this.delete(n, n2);
        this.insert(n, s);
    }
    
    @Override
    public final void update(final String s) {
        if (s == null) {
            throw new IllegalArgumentException("text cannot be null.");
        }
        this.bumpVersion();
        // Applies only the differing middle of the two strings, found by their common prefix and
        // common suffix, as one delete, insert or replace.
        final CharSequence charSequence = this.toString().subSequence(0, this.toString().length());
        final CharSequence charSequence2 = s.subSequence(0, s.length());
        final int n = charSequence.length();
        final int n2 = charSequence2.length();
        int n3;
        if (n > n2) {
            n3 = n2;
        }
        else {
            n3 = n;
        }
        // length of the common prefix
        int index;
        for (index = 0; index < n3 && charSequence.charAt(index) == charSequence2.charAt(index); ++index) {
        }
        // length of the common suffix
        int n4;
        // The suffix scan is bounded by the shorter length, not by what remains after the prefix,
        // so prefix and suffix can overlap.
        for (n4 = 0; n4 < n3 && charSequence.charAt(n - n4 - 1) == charSequence2.charAt(n2 - n4 - 1); ++n4) {
        }
        final int n5 = n2 - n4 - 1;
        // number of characters removed from the current text
        int n7 = n - n4 - 1 - index + 1;
        if (n7 < 0) {
            n7 = 0;
        }
        // number of characters inserted from the new text
        int n8 = n5 - index + 1;
        if (n8 < 0) {
            n8 = 0;
        }
        // When they overlap, the clamped counts no longer match the length change and are reset to
        // it. For example, "aa" to "aaa" has prefix 2 and suffix 2, both counts clamp to 0, and
        // the insert count becomes 1, inserting "a" at 2.
        if (n2 != n - n7 + n8) {
            if (n > n2) {
                n7 = n - n2;
            }
            else {
                n8 = n2 - n;
            }
        }
        // Identical text changes no items but has already bumped the version.
        if (n7 != 0 || n8 != 0) {
            if (n8 == 0) {
                this.delete(index, index + n7);
                return;
            }
            if (n7 == 0) {
                this.insert(index, s.substring(index, n8 + index));
                return;
            }
            this.replace(index, index + n7, s.substring(index, n8 + index));
        }
    }
    
    @Override
    public final String toString() {
        if (this.items.size() == 0) {
            return "";
        }
        String s = new String();
        for (int i = 0; i < this.items.size(); ++i) {
            s += this.items.get(i).toString();
        }
        return s;
    }
    
    @Override
    public final EditorItem[] getItems() {
        // Returns a new array each call. The array holds references to the same item objects.
        return (EditorItem[]) this.items.toArray(new EditorItem[this.items.size()]);
    }
    
    @Override
    public final void merge(final byte[] array, final long n, final long n2) {
        // Replaces [n, n2) with the words of the result decoded from array. Unlike the other
        // edits, bad bounds here raise IllegalArgumentException.
        if (n < 0L || n2 > this.length() || n >= n2) {
            throw new IllegalArgumentException("Invalid start or end position");
        }
        this.bumpVersion();
        // The time span must be read before delete removes the tokens that define it.
        final TimeSpan timeRangeAt = this.timeRangeAt(n, n2);
        this.delete(n, n2);
        final DictationResult dictationResult = DictationResultManager.createDictationResult(array);
        if (dictationResult.size() > 0) {
            final long startTime = timeRangeAt.startTime;
            // Times in the new result are relative, so they are offset by the span start. For
            // example, start 1200 and an end time of 800 select words in [1200, 2000].
            final long long1 = timeRangeAt.startTime + dictationResult.sentenceAt(0).getEndTime();
            this.result.merge(dictationResult, timeRangeAt.startTime, timeRangeAt.endTime);
            final SentenceImpl sentenceImpl = (SentenceImpl)this.result.sentenceAt(0);
            if (sentenceImpl.size() > 0) {
                final ArrayList wordsBetween = sentenceImpl.wordsBetween(startTime, long1);
                // Recomputed after delete because the item indices have shifted.
                final int start = this.positionAt(n).start;
                // No leading space is added after whitespace or at the buffer start. After a WORD
                // a space is added; after a TOKEN one is added unless that token has its
                // no-space-after directive.
                if (start > 0) {
                    final EditorItem editorItem = (EditorItem) this.items.get(start - 1);
                    if (editorItem.getType() != Type.WHITE_SPACE) {
                        if (editorItem.getType() == Type.TOKEN) {
                            this.insertTokens(start, wordsBetween, !((Token)editorItem).hasNoSpaceAfterDirective());
                        }
                        else {
                            this.insertTokens(start, wordsBetween, true);
                        }
                    }
                    else {
                        this.insertTokens(start, wordsBetween, false);
                    }
                }
                else {
                    this.insertTokens(start, wordsBetween, false);
                }
            }
            if (timeRangeAt.startTime == -1L) {
                timeRangeAt.startTime = this.result.sentenceAt(0).getStartTime();
            }
            if (timeRangeAt.endTime == -1L) {
                timeRangeAt.endTime = this.result.sentenceAt(0).getEndTime();
            }
        }
        else {
            timeRangeAt.startTime = 0L;
            timeRangeAt.endTime = 0L;
        }
    }
    
    @Override
    public final void append(final byte[] array) {
        this.bumpVersion();
        // An empty decoded result still bumps the version.
        final DictationResult dictationResult = DictationResultManager.createDictationResult(array);
        if (dictationResult.size() > 0) {
            long endTime = 0L;
            if (this.result.size() > 0) {
                // Captured before append so that wordsBetween picks only the newly added words.
                endTime = this.result.sentenceAt(0).getEndTime();
            }
            this.result.append(dictationResult);
            final SentenceImpl sentenceImpl = (SentenceImpl)this.result.sentenceAt(0);
            if (sentenceImpl.size() > 0) {
                final ArrayList wordsBetween = sentenceImpl.wordsBetween(endTime, sentenceImpl.getEndTime());
                if (this.items.size() > 0) {
                    final EditorItem editorItem = (EditorItem) this.items.get(this.items.size() - 1);
                    if (editorItem.getType() != Type.WHITE_SPACE) {
                        if (editorItem.getType() == Type.TOKEN) {
                            this.appendItems(wordsBetween, !((Token)editorItem).hasNoSpaceAfterDirective());
                            return;
                        }
                        this.appendItems(wordsBetween, true);
                        return;
                    }
                }
                this.appendItems(wordsBetween, false);
            }
        }
    }
    
    /**
     * Maps a character offset to (item index, offset in item). A boundary maps to the later item
     * with offset 0, and length() maps to (size, 0). For example, with items "hi", " ", "yo": 3
     * gives (2,0), 4 gives (2,1) and 5 gives (3,0).
     */
    private Cursor2 positionAt(final long n) {
        if (n < 0L) {
            throw new IndexOutOfBoundsException("Position is less than 0!");
        }
        final Cursor2 cursor2 = new Cursor2(this);
        long n2 = 0L;
        for (int i = 0; i < this.items.size(); ++i) {
            final EditorItem editorItem = (EditorItem) this.items.get(i);
            if (n >= n2 && n < editorItem.length() + n2) {
                cursor2.start = i;
                cursor2.end = (int)(n - n2);
                return cursor2;
            }
            n2 += editorItem.length();
        }
        if (n != n2) {
            throw new IndexOutOfBoundsException("Position is greater than buffer length!");
        }
        cursor2.start = this.items.size();
        cursor2.end = 0;
        return cursor2;
    }
    
    /**
     * Locates both ends in one pass and returns once the exclusive end is found. Since end >=
     * start, the start is already set by then. An end equal to the length maps to (size, 0).
     */
    private Selection2 spanOf(final long n, final long n2) {
        long n3 = 0L;
        if (n < 0L || n2 < n) {
            throw new IndexOutOfBoundsException("start is less than 0 or end is less than start!");
        }
        final Selection2 selection2 = new Selection2(this);
        for (int i = 0; i < this.items.size(); ++i) {
            final EditorItem editorItem = (EditorItem) this.items.get(i);
            if (n >= n3 && n < editorItem.length() + n3) {
                selection2.first.start = i;
                selection2.first.end = (int)(n - n3);
            }
            if (n2 >= n3 && n2 < editorItem.length() + n3) {
                selection2.second.start = i;
                selection2.second.end = (int)(n2 - n3);
                return selection2;
            }
            n3 += editorItem.length();
        }
        if (n == n3) {
            selection2.first.start = this.items.size();
            selection2.first.end = 0;
        }
        if (n2 == n3) {
            selection2.second.start = this.items.size();
            selection2.second.end = 0;
        }
        if (n2 > n3) {
            throw new IndexOutOfBoundsException("end is greater than buffer length!");
        }
        return selection2;
    }
    
    /**
     * Only TOKEN items carry times. The start is taken from the first token at or after n, else
     * the end of the last token before n. The end is taken from the last token before n2, else the
     * start of the first token at or after n2.
     */
    private TimeSpan timeRangeAt(final long n, final long n2) {
        long n3 = 0L;
        if (n < 0L || n2 < n) {
            throw new IndexOutOfBoundsException("start is less than 0 or end is less than start!");
        }
        // last token before start, last token before end, first token at start, first token at end
        Token token = null;
        Token token2 = null;
        Token token3 = null;
        Token token4 = null;
        final TimeSpan timeSpan = new TimeSpan(this);
        for (int i = 0; i < this.items.size(); ++i) {
            final EditorItem editorItem = (EditorItem) this.items.get(i);
            if (editorItem.getType() == Type.TOKEN) {
                if (n3 < n) {
                    token = (Token)editorItem;
                }
                if (n3 >= n && token3 == null) {
                    token3 = (Token)editorItem;
                }
                if (n3 < n2) {
                    token2 = (Token)editorItem;
                }
                if (n3 >= n2) {
                    token4 = (Token)editorItem;
                    // After this break, n3 >= n2, so the length check below cannot fire falsely.
                    break;
                }
            }
            n3 += editorItem.length();
        }
        if (n2 > n3) {
            throw new IndexOutOfBoundsException("end is greater than buffer length!");
        }
        if (token3 != null) {
            timeSpan.startTime = token3.getStartTime();
        }
        else if (token != null) {
            timeSpan.startTime = token.getEndTime();
        }
        if (token2 != null) {
            timeSpan.endTime = token2.getEndTime();
        }
        else if (token4 != null) {
            timeSpan.endTime = token4.getStartTime();
        }
        return timeSpan;
    }
    
    private void appendItems(final List list, final boolean b) {
        this.insertTokens(this.items.size(), list, b);
    }
    
    /**
     * b says whether the preceding item needs a separating space. A space is skipped when the word
     * has its no-space-before directive or the previous word had no-space-after.
     */
    private void insertTokens(int n, final List list, final boolean b) {
        boolean b2 = !b;
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                final SpacedWord spacedWord = (SpacedWord) list.get(i);
                final boolean hasNoSpaceBeforeDirective = spacedWord.hasNoSpaceBeforeDirective();
                // maxLength is compared per word. A longer word stops insertion, dropping it and
                // all later words while keeping the earlier ones.
                if (0L + spacedWord.length() > this.maxLength) {
                    return;
                }
                if (!hasNoSpaceBeforeDirective && !b2) {
                    this.items.add(n, new TextItem(" ", Type.WHITE_SPACE));
                    ++n;
                }
                this.items.add(n, spacedWord);
                ++n;
                b2 = spacedWord.hasNoSpaceAfterDirective();
            }
        }
    }
    
    private void insertItems(final int n, final ArrayList list) {
        this.items.addAll(n, list);
    }
    
    public final void replaceWith(final long n, final long n2, final ArrayList list) {
        // The position is captured before delete. If it fell inside an item, delete keeps that
        // item's prefix, so the new items go one slot after it. No separating whitespace is added.
        final Cursor2 positionAt = this.positionAt(n);
        final String original = (positionAt.end != 0) ? this.items.get(positionAt.start).toString() : null;
        this.delete(n, n2);
        if (positionAt.end == 0) {
            this.insertItems(positionAt.start, list);
            return;
        }
        // Both ends in one item: delete merged prefix and suffix, so split them again around the new items.
        if (positionAt.end + (n2 - n) < original.length()) {
            this.items.set(positionAt.start, new TextItem(original.substring(0, positionAt.end), Type.WORD));
            this.items.add(positionAt.start + 1, new TextItem(original.substring((int)(positionAt.end + (n2 - n))), Type.WORD));
        }
        this.insertItems(positionAt.start + 1, list);
    }
    
    private void bumpVersion() {
        ++this.version;
    }
    
    /**
     * Compared with the version that AlterChoicesImpl captured when it was built.
     */
    public final boolean isCurrentVersion(final long n) {
        return n == this.version;
    }
    
    /**
     * Partial first and last items become WORD pieces, and whole items in between are copied. Each
     * TOKEN is expanded into the words of every sentence overlapping its time span, tagged with
     * that sentence index.
     */
    private AlterChoices buildChoices(final long n, final long n2) {
        final Cursor2 positionAt = this.positionAt(n);
        final Cursor2 positionAt2 = this.positionAt(n2);
        final AlterChoicesImpl alterChoicesImpl = new AlterChoicesImpl(this, this.result.size(), n, n2, this.version);
        int n3 = positionAt.start;
        if (positionAt.end != 0) {
            final String first = this.items.get(positionAt.start).toString();
            final String substring = (positionAt2.start == positionAt.start) ? first.substring(positionAt.end, positionAt2.end) : first.substring(positionAt.end);
            n3 = positionAt.start + 1;
            alterChoicesImpl.addItem(new TextItem(substring, Type.WORD));
        }
        for (int i = n3; i <= positionAt2.start - 1; ++i) {
            switch (((EditorItem) this.items.get(i)).getType()) {
                case TOKEN: {
                    final Token token = (Token)this.items.get(i);
                    for (int j = 0; j < this.result.size(); ++j) {
                        final ArrayList wordsBetween = ((SentenceImpl)this.result.sentenceAt(j)).wordsBetween(token.getStartTime(), token.getEndTime());
                        if (!wordsBetween.isEmpty()) {
                            alterChoicesImpl.addItems(j, wordsBetween);
                        }
                    }
                    continue;
                }
                case WORD: {
                    alterChoicesImpl.addItem((EditorItem) this.items.get(i));
                    continue;
                }
                case WHITE_SPACE: {
                    alterChoicesImpl.addItem((EditorItem) this.items.get(i));
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
        if (positionAt2.end != 0 && n3 <= positionAt2.start) {
            final String substring2 = this.items.get(positionAt2.start).toString().substring(0, positionAt2.end);
            alterChoicesImpl.addItem(new TextItem(substring2, Type.WORD));
        }
        alterChoicesImpl.removeDuplicates();
        return alterChoicesImpl;
    }
}
