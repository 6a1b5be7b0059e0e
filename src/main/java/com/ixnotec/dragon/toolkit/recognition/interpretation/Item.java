/*
 * Holds one recognized unit, either a token or a whole dictation result, with its text, its kind
 * and a confidence read once at construction.
 */
package com.ixnotec.dragon.toolkit.recognition.interpretation;

import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResult;
import com.ixnotec.dragon.toolkit.recognition.dictation.Token;

public final class Item
{
    public final ItemKind kind;
    public final double confidence;
    public final String text;
    public final Token token;
    public final DictationResult result;

    public Item(ItemKind kind, String text, Token token)
    {
        // Confidence comes from the token, so the token must be non-null; result stays null.
        this(kind, text, token, null, token.getConfidenceScore());
    }

    public Item(ItemKind kind, String text, DictationResult result)
    {
        // Confidence is that of the result's first sentence, so the result needs at least one;
        // token stays null.
        this(kind, text, null, result, result.sentenceAt(0).getConfidenceScore());
    }

    private Item(ItemKind kind, String text, Token token, DictationResult result, double confidence)
    {
        this.kind = kind;
        this.text = text;
        this.token = token;
        this.result = result;
        this.confidence = confidence;
    }
}
