/*
 * Keeps an editable text as a list of editor items (spoken tokens, typed words and single spaces)
 * whose joined text is the buffer, and ties it to the dictation result the tokens came from. Every
 * character position is an offset into that joined text. positionAt and spanOf map offsets to an
 * item index plus an offset inside the item, and the edits split, trim or rebuild items around
 * those points. Typed edits produce plain WORD and WHITE_SPACE items, while merge and append
 * decode new audio results, fold them into the held result by time, and insert the matching
 * tokens. Edits bump a version that choices built earlier are checked against.
 */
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

public final class EditBuffer implements DictationEditBuffer
{
    /**
     * Longest single word that insertTokens accepts; it bounds each word, not the whole buffer.
     */
    private final long maxLength;
    /**
     * Raised by edits; buildChoices hands the current value to the choices object, so
     * isCurrentVersion can tell whether the buffer has changed since.
     */
    private long version;
    /**
     * EditorItem elements in text order; their toString values, joined, form the buffer text.
     */
    private ArrayList items;
    /**
     * Kept by reference, so merge and append also change the result object the caller passed in.
     */
    private DictationResult result;
    
    public EditBuffer(final long maxLength, final DictationResultImpl result) {
        this.version = 0L;
        this.maxLength = maxLength;
        this.items = new ArrayList();
        this.result = result;
        // Only the first sentence becomes text; the other sentences are not shown, though
        // buildChoices reads them for alternatives.
        if (this.result.size() > 0) {
            this.appendItems(result.getSentence(0).spacedWords(), false);
        }
    }
    
    @Override
    public final long length() {
        // Recomputed by joining every item on each call, so it costs time linear in the buffer.
        return this.toString().length();
    }
    
    @Override
    public final AlterChoices getChoices(final long start, final long end) {
        // The range is half-open [start, end), and either end may equal length().
        if (start >= end) {
            throw new IllegalArgumentException("The indicated range is invalid. The range is treated as [start, end), therefore start cannot be greater or equal to end.");
        }
        if (start < 0L || start > this.length() || end < 0L || end > this.length()) {
            throw new IndexOutOfBoundsException("Indicated position is out of bounds.");
        }
        return this.buildChoices(start, end);
    }
    
    @Override
    public final void insert(final long position, final char c) {
        if (position < 0L || position > this.length()) {
            throw new IndexOutOfBoundsException("Indicated position is out of bounds.");
        }
        this.insert(position, Character.toString(c));
    }
    
    @Override
    public final void insert(final long position, final String text) {
        // Empty text returns before the version bump, so it leaves earlier choices current.
        if (text == null || text.length() == 0) {
            return;
        }
        this.bumpVersion();
        // At an item boundary (offset 0) the new items go before the item at that index without
        // joining their neighbours; at the buffer end the index is items.size().
        final Cursor2 cursor = this.positionAt(position);
        int firstIndex = cursor.start;
        String newText;
        if (cursor.end != 0) {
            // inserting inside an item: the item is rebuilt from its prefix, the new text and its suffix
            final String itemText = this.items.get(cursor.start).toString();
            newText = (itemText.substring(0, cursor.end) + text) + itemText.substring(cursor.end);
            this.items.remove(cursor.start);
        }
        else {
            newText = text;
        }
        // The text is split on single spaces: each space becomes its own WHITE_SPACE item and each
        // non-empty run becomes a WORD item, so a rebuilt token loses its timing. Example:
        // inserting " big " at offset 3 of the item "redcar" gives red, space, big, space, car.
        // Two spaces in a row give two space items.
        final int firstSpace = newText.indexOf(" ");
        int pieceStart = 0;
        int insertAt = firstIndex;
        int space = firstSpace;
        while (space != -1) {
            if (space == pieceStart) {
                final ArrayList list = this.items;
                final int nextIndex = insertAt + 1;
                list.add(insertAt, new TextItem(" ", Type.WHITE_SPACE));
                insertAt = nextIndex;
            }
            else if (space > pieceStart) {
                final ArrayList list2 = this.items;
                final int spaceIndex = insertAt + 1;
                list2.add(insertAt, new TextItem(newText.substring(pieceStart, space), Type.WORD));
                final ArrayList list3 = this.items;
                insertAt = spaceIndex + 1;
                list3.add(spaceIndex, new TextItem(" ", Type.WHITE_SPACE));
            }
            pieceStart = space + 1;
            space = newText.indexOf(" ", pieceStart);
        }
        if (pieceStart < newText.length()) {
            this.items.add(insertAt, new TextItem(newText.substring(pieceStart), Type.WORD));
        }
    }
    
    @Override
    public final void delete(final long position) {
        // Deletes one character as the range [position, position+1).
        this.delete(position, 1L + position);
    }
    
    @Override
    public final void delete(final long start, final long end) {
        // Bounds are checked in spanOf, which throws IndexOutOfBoundsException for a negative
        // start or an end past the text.
        if (start >= end) {
            throw new IllegalArgumentException("The indicated range is invalid. The range is treated as [start, end), therefore start cannot be greater or equal to end.");
        }
        this.bumpVersion();
        final Selection2 span = this.spanOf(start, end);
        if (span.first.start == this.items.size()) {
            throw new IndexOutOfBoundsException("Index out of bounds!");
        }
        if (span.second.start == span.first.start) {
            final String itemText = this.items.get(span.second.start).toString();
            this.items.set(span.second.start, new TextItem(itemText.substring(0, span.first.end) + itemText.substring(span.second.end), Type.WORD));
        }
        else {
            // Example: with items "hello", " ", "world" and range [3, 8), the first item is cut to
            // "hel" and the last to "rld". Only the space between them is removed, leaving
            // "helrld".
            int removeFrom = span.first.start;
            int removeTo = span.second.start;
            final EditorItem firstItem = (EditorItem) this.items.get(span.first.start);
            // A range starting inside the first item keeps its prefix as a WORD and moves the
            // removal past it; a range starting at offset 0 removes that item entirely.
            if (span.first.end != 0) {
                final String firstText = firstItem.toString();
                this.items.set(span.first.start, new TextItem(firstText.substring(0, span.first.end), Type.WORD));
                ++removeFrom;
            }
            // An end at an item boundary, or at the buffer end, keeps that item whole; removeTo is
            // exclusive, so the end item is never removed.
            if (span.second.start != this.items.size()) {
                final EditorItem lastItem = (EditorItem) this.items.get(span.second.start);
                if (span.second.end != 0) {
                    final String lastText = lastItem.toString();
                    this.items.set(span.second.start, new TextItem(lastText.substring(span.second.end), Type.WORD));
                }
            }
            if (removeFrom < removeTo) {
                this.items.subList(removeFrom, removeTo).clear();
            }
        }
    }
    
    @Override
    public final void replace(final long start, final long end, final String text) {
        // Bounds are checked against the length before deletion, and start must still be below end
        // because delete rejects an empty range.
        final long length = this.length();
        if (start < 0L || start > length || end < 0L || end > length) {
            throw new IndexOutOfBoundsException("Indicated position is out of bounds.");
        }
        // The version rises again inside delete and insert; isCurrentVersion only tests equality,
        // so the size of the step does not matter.
        this.bumpVersion();
        this.delete(start, end);
        this.insert(start, text);
    }
    
    @Override
    public final void update(final String text) {
        if (text == null) {
            throw new IllegalArgumentException("text cannot be null.");
        }
        this.bumpVersion();
        // Turns a whole new text into one edit: strip the longest common prefix and suffix, then
        // delete, insert or replace the middle.
        final CharSequence current = this.toString().subSequence(0, this.toString().length());
        final CharSequence updated = text.subSequence(0, text.length());
        final int currentLength = current.length();
        final int newLength = updated.length();
        int minLength;
        if (currentLength > newLength) {
            minLength = newLength;
        }
        else {
            minLength = currentLength;
        }
        // length of the common prefix
        int prefixLength;
        for (prefixLength = 0; prefixLength < minLength && current.charAt(prefixLength) == updated.charAt(prefixLength); ++prefixLength) {
        }
        // length of the common suffix
        int suffixLength;
        // The suffix scan is bounded only by the shorter length, so it can overlap the prefix; the
        // counts below are then clamped and corrected.
        for (suffixLength = 0; suffixLength < minLength && current.charAt(currentLength - suffixLength - 1) == updated.charAt(newLength - suffixLength - 1); ++suffixLength) {
        }
        final int lastChangedIndex = newLength - suffixLength - 1;
        // number of characters removed from the current text
        int removeCount = currentLength - suffixLength - 1 - prefixLength + 1;
        if (removeCount < 0) {
            removeCount = 0;
        }
        // number of characters inserted from the new text
        int insertCount = lastChangedIndex - prefixLength + 1;
        if (insertCount < 0) {
            insertCount = 0;
        }
        // Example of the correction: "aa" to "aaa" gives prefix 2 and suffix 2, so both counts
        // clamp to 0. The lengths then disagree, so insertCount becomes 1 and "a" is inserted at
        // offset 2. By contrast, "abc" to "abXc" gives prefix 2 and suffix 1, removes nothing and
        // inserts "X" at 2.
        if (newLength != currentLength - removeCount + insertCount) {
            if (currentLength > newLength) {
                removeCount = currentLength - newLength;
            }
            else {
                insertCount = newLength - currentLength;
            }
        }
        // Identical texts give zero counts and no edit, although the version has already been
        // bumped.
        if (removeCount != 0 || insertCount != 0) {
            if (insertCount == 0) {
                this.delete(prefixLength, prefixLength + removeCount);
                return;
            }
            if (removeCount == 0) {
                this.insert(prefixLength, text.substring(prefixLength, insertCount + prefixLength));
                return;
            }
            this.replace(prefixLength, prefixLength + removeCount, text.substring(prefixLength, insertCount + prefixLength));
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
        return (EditorItem[]) this.items.toArray(new EditorItem[this.items.size()]);
    }
    
    @Override
    public final void merge(final byte[] buffer, final long start, final long end) {
        // Replaces [start, end) with the words of the result decoded from buffer. Unlike the other
        // edits, bad bounds here raise IllegalArgumentException.
        if (start < 0L || end > this.length() || start >= end) {
            throw new IllegalArgumentException("Invalid start or end position");
        }
        this.bumpVersion();
        // Times are read before the delete, while the tokens of the range are still in the list.
        final TimeSpan timeSpan = this.timeRangeAt(start, end);
        this.delete(start, end);
        final DictationResult dictationResult = DictationResultManager.createDictationResult(buffer);
        if (dictationResult.size() > 0) {
            final long startTime = timeSpan.startTime;
            // The words inserted span from the start of the replaced range to that start plus the
            // end time of the decoded first sentence.
            final long endTime = timeSpan.startTime + dictationResult.sentenceAt(0).getEndTime();
            // The held result's merge throws if the range is negative, reversed, or ends after its
            // latest sentence end.
            this.result.merge(dictationResult, timeSpan.startTime, timeSpan.endTime);
            final SentenceImpl sentenceImpl = (SentenceImpl)this.result.sentenceAt(0);
            if (sentenceImpl.size() > 0) {
                final ArrayList wordsBetween = sentenceImpl.wordsBetween(startTime, endTime);
                // After the delete, start is the gap left by the removed text, so its item index
                // is where the new tokens go.
                final int insertAt = this.positionAt(start).start;
                // Spacing follows the item before the gap: a space item or the buffer start needs
                // no extra space, a token needs one unless it forbids a following space, and any
                // other item needs one.
                if (insertAt > 0) {
                    final EditorItem editorItem = (EditorItem) this.items.get(insertAt - 1);
                    if (editorItem.getType() != Type.WHITE_SPACE) {
                        if (editorItem.getType() == Type.TOKEN) {
                            this.insertTokens(insertAt, wordsBetween, !((Token)editorItem).hasNoSpaceAfterDirective());
                        }
                        else {
                            this.insertTokens(insertAt, wordsBetween, true);
                        }
                    }
                    else {
                        this.insertTokens(insertAt, wordsBetween, false);
                    }
                }
                else {
                    this.insertTokens(insertAt, wordsBetween, false);
                }
            }
            if (timeSpan.startTime == -1L) {
                timeSpan.startTime = this.result.sentenceAt(0).getStartTime();
            }
            if (timeSpan.endTime == -1L) {
                timeSpan.endTime = this.result.sentenceAt(0).getEndTime();
            }
        }
        else {
            timeSpan.startTime = 0L;
            timeSpan.endTime = 0L;
        }
    }
    
    @Override
    public final void append(final byte[] buffer) {
        this.bumpVersion();
        final DictationResult dictationResult = DictationResultManager.createDictationResult(buffer);
        if (dictationResult.size() > 0) {
            long endTime = 0L;
            // The held first sentence's end before appending marks where the new words begin; it
            // stays 0 for an empty result.
            if (this.result.size() > 0) {
                endTime = this.result.sentenceAt(0).getEndTime();
            }
            this.result.append(dictationResult);
            final SentenceImpl sentenceImpl = (SentenceImpl)this.result.sentenceAt(0);
            if (sentenceImpl.size() > 0) {
                // Only words from the old end to the new end are taken, so tokens already in the
                // buffer are not repeated.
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
     * Maps a character offset to an item index (start) and an offset inside that item (end).
     * Example: items "hi", " ", "there" map offset 3 to (2, 0) and offset 8, the text length, to
     * (3, 0); offset 9 throws.
     */
    private Cursor2 positionAt(final long position) {
        if (position < 0L) {
            throw new IndexOutOfBoundsException("Position is less than 0!");
        }
        final Cursor2 cursor = new Cursor2(this);
        long itemStart = 0L;
        for (int i = 0; i < this.items.size(); ++i) {
            final EditorItem editorItem = (EditorItem) this.items.get(i);
            if (position >= itemStart && position < editorItem.length() + itemStart) {
                cursor.start = i;
                cursor.end = (int)(position - itemStart);
                return cursor;
            }
            itemStart += editorItem.length();
        }
        if (position != itemStart) {
            throw new IndexOutOfBoundsException("Position is greater than buffer length!");
        }
        cursor.start = this.items.size();
        cursor.end = 0;
        return cursor;
    }
    
    /**
     * Resolves both ends of a range in one pass, in the same form as positionAt, and returns as
     * soon as end is found; since end >= start, start has already been placed by then. An end or
     * start equal to the text length maps to items.size() with offset 0.
     */
    private Selection2 spanOf(final long start, final long end) {
        long itemStart = 0L;
        if (start < 0L || end < start) {
            throw new IndexOutOfBoundsException("start is less than 0 or end is less than start!");
        }
        final Selection2 selection = new Selection2(this);
        for (int i = 0; i < this.items.size(); ++i) {
            final EditorItem editorItem = (EditorItem) this.items.get(i);
            if (start >= itemStart && start < editorItem.length() + itemStart) {
                selection.first.start = i;
                selection.first.end = (int)(start - itemStart);
            }
            if (end >= itemStart && end < editorItem.length() + itemStart) {
                selection.second.start = i;
                selection.second.end = (int)(end - itemStart);
                return selection;
            }
            itemStart += editorItem.length();
        }
        if (start == itemStart) {
            selection.first.start = this.items.size();
            selection.first.end = 0;
        }
        if (end == itemStart) {
            selection.second.start = this.items.size();
            selection.second.end = 0;
        }
        if (end > itemStart) {
            throw new IndexOutOfBoundsException("end is greater than buffer length!");
        }
        return selection;
    }
    
    /**
     * Only TOKEN items carry times. The start is taken from the first token at or after start, else
     * the end of the last token before start. The end is taken from the last token before end, else
     * the start of the first token at or after end.
     */
    private TimeSpan timeRangeAt(final long start, final long end) {
        long itemStart = 0L;
        if (start < 0L || end < start) {
            throw new IndexOutOfBoundsException("start is less than 0 or end is less than start!");
        }
        // last token before start, last token before end, first token at start, first token at end
        Token lastBeforeStart = null;
        Token lastBeforeEnd = null;
        Token firstAtStart = null;
        Token firstAtEnd = null;
        final TimeSpan timeSpan = new TimeSpan(this);
        for (int i = 0; i < this.items.size(); ++i) {
            final EditorItem editorItem = (EditorItem) this.items.get(i);
            if (editorItem.getType() == Type.TOKEN) {
                if (itemStart < start) {
                    lastBeforeStart = (Token)editorItem;
                }
                if (itemStart >= start && firstAtStart == null) {
                    firstAtStart = (Token)editorItem;
                }
                if (itemStart < end) {
                    lastBeforeEnd = (Token)editorItem;
                }
                if (itemStart >= end) {
                    firstAtEnd = (Token)editorItem;
                    // After this break, itemStart >= end, so the length check below cannot fire
                    // falsely.
                    break;
                }
            }
            itemStart += editorItem.length();
        }
        if (end > itemStart) {
            throw new IndexOutOfBoundsException("end is greater than buffer length!");
        }
        // Example: token A covers chars 0-4 with times 0-500, a space follows, and token B starts
        // at char 6. The range [0, 5) finds A as firstAtStart and lastBeforeEnd and B as
        // firstAtEnd, giving the times 0 to 500.
        if (firstAtStart != null) {
            timeSpan.startTime = firstAtStart.getStartTime();
        }
        else if (lastBeforeStart != null) {
            timeSpan.startTime = lastBeforeStart.getEndTime();
        }
        if (lastBeforeEnd != null) {
            timeSpan.endTime = lastBeforeEnd.getEndTime();
        }
        else if (firstAtEnd != null) {
            timeSpan.endTime = firstAtEnd.getStartTime();
        }
        return timeSpan;
    }
    
    private void appendItems(final List words, final boolean needSpace) {
        this.insertTokens(this.items.size(), words, needSpace);
    }
    
    /**
     * needSpace says whether the preceding item needs a separating space. A space is skipped when
     * the word has its no-space-before directive or the previous word had no-space-after.
     */
    private void insertTokens(int index, final List words, final boolean needSpace) {
        boolean noSpace = !needSpace;
        if (words != null) {
            for (int i = 0; i < words.size(); ++i) {
                final SpacedWord spacedWord = (SpacedWord) words.get(i);
                final boolean hasNoSpaceBeforeDirective = spacedWord.hasNoSpaceBeforeDirective();
                // The first word longer than maxLength stops the loop, so it and every later word
                // are dropped, not only the long one. Example: with maxLength 10, a 12-character
                // word ends the insertion there.
                if (0L + spacedWord.length() > this.maxLength) {
                    return;
                }
                if (!hasNoSpaceBeforeDirective && !noSpace) {
                    this.items.add(index, new TextItem(" ", Type.WHITE_SPACE));
                    ++index;
                }
                this.items.add(index, spacedWord);
                ++index;
                noSpace = spacedWord.hasNoSpaceAfterDirective();
            }
        }
    }
    
    private void insertItems(final int index, final ArrayList newItems) {
        this.items.addAll(index, newItems);
    }
    
    /**
     * The item text at start is captured before delete, because delete rewrites that item.
     * Example: for item "abcdef" and range [2, 4), delete leaves "abef", which is split back into
     * "ab" and "ef" with the new items placed between them. The version rises only through delete.
     */
    public final void replaceWith(final long start, final long end, final ArrayList newItems) {
        final Cursor2 cursor = this.positionAt(start);
        final String original = (cursor.end != 0) ? this.items.get(cursor.start).toString() : null;
        this.delete(start, end);
        // At an item boundary the deleted range leaves nothing to split, so the items go in at
        // that index.
        if (cursor.end == 0) {
            this.insertItems(cursor.start, newItems);
            return;
        }
        // Both ends in one item: delete merged prefix and suffix, so split them again around the new items.
        if (cursor.end + (end - start) < original.length()) {
            this.items.set(cursor.start, new TextItem(original.substring(0, cursor.end), Type.WORD));
            this.items.add(cursor.start + 1, new TextItem(original.substring((int)(cursor.end + (end - start))), Type.WORD));
        }
        // When the range ran to or past the end of the first item, delete left only its prefix at
        // cursor.start, so the new items follow it.
        this.insertItems(cursor.start + 1, newItems);
    }
    
    private void bumpVersion() {
        ++this.version;
    }
    
    /**
     * Choices store the version they were built at; any later edit makes this false.
     */
    public final boolean isCurrentVersion(final long builtVersion) {
        return builtVersion == this.version;
    }
    
    /**
     * Partial items at either end become plain WORD text, and whole typed words and spaces are
     * copied as they are. Each whole token is replaced by the words every sentence has within that
     * token's time span, filed under that sentence's index.
     */
    private AlterChoices buildChoices(final long start, final long end) {
        final Cursor2 startCursor = this.positionAt(start);
        final Cursor2 endCursor = this.positionAt(end);
        final AlterChoicesImpl alterChoicesImpl = new AlterChoicesImpl(this, this.result.size(), start, end, this.version);
        int firstWhole = startCursor.start;
        if (startCursor.end != 0) {
            final String first = this.items.get(startCursor.start).toString();
            // When both ends fall in this item the piece is the substring between them, and
            // firstWhole then passes the end item, so no whole items or last piece follow.
            final String firstPiece = (endCursor.start == startCursor.start) ? first.substring(startCursor.end, endCursor.end) : first.substring(startCursor.end);
            firstWhole = startCursor.start + 1;
            alterChoicesImpl.addItem(new TextItem(firstPiece, Type.WORD));
        }
        for (int i = firstWhole; i <= endCursor.start - 1; ++i) {
            switch (((EditorItem) this.items.get(i)).getType()) {
                case TOKEN: {
                    // A token only partly covered at either end was handled as text, so only whole
                    // tokens yield alternatives.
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
        // Also true when the range starts at an item boundary and ends inside that same item,
        // which adds just its prefix up to the end.
        if (endCursor.end != 0 && firstWhole <= endCursor.start) {
            final String lastPiece = this.items.get(endCursor.start).toString().substring(0, endCursor.end);
            alterChoicesImpl.addItem(new TextItem(lastPiece, Type.WORD));
        }
        alterChoicesImpl.removeDuplicates();
        return alterChoicesImpl;
    }
}
