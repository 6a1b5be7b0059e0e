package app.speech;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One template slot. It collects matched words and scores how closely its text fits its key.
 */
public class GrammarNode
{
    private String key;
    private boolean wildcard = false;
    private ArrayList words;
    private StringBuilder text;
    private GrammarNode parent;
    private boolean nameNode;
    private int bestMismatch;
    private int bestLength;
    private int wordCount;
    private boolean optional;

    public GrammarNode(String s)
    {
        words = new ArrayList();
        text = new StringBuilder("");
        nameNode = false;
        // Integer.MAX_VALUE, so the first candidate always counts as an improvement.
        bestMismatch = 0x7fffffff;
        bestLength = 0x7fffffff;
        wordCount = 0;
        optional = false;
        // Lowercased with the default locale, the same locale computeDistances uses on input.
        key = s.toLowerCase(Locale.getDefault());
        if(s.equalsIgnoreCase("?"))
            wildcard = true;
    }

    public boolean isWildcard()
    {
        return wildcard;
    }

    public boolean isOptional()
    {
        return optional;
    }

    public boolean isNameNode()
    {
        return nameNode;
    }

    public void setNameNode(boolean nameNode)
    {
        this.nameNode = nameNode;
    }

    public void setOptional(boolean optional)
    {
        this.optional = optional;
    }

    public ArrayList getWords()
    {
        return words;
    }

    public String getKey()
    {
        return key;
    }

    public void setParent(GrammarNode parent)
    {
        this.parent = parent;
    }

    /**
     * prepend puts the word first, which the backward pass uses. text follows the same order.
     */
    public void addWord(String word, boolean prepend)
    {
        if(prepend)
            words.add(0, word);
        else
            words.add(word);
        if(prepend)
            text.insert(0, word);
        else
            text.append(word);
        wordCount = 1 + wordCount;
    }

    // Counts the characters of s that are found in the key after the last matched position.
    private int countMatches(String s)
    {
        char chars[] = s.toCharArray();
        int count = 0;
        int lastMatch = -1;
        for(int k = 0; k < chars.length; k++)
        {
            if(key.substring(lastMatch + 1, key.length()).indexOf(chars[k] + "") < 0)
                continue;
            lastMatch = key.indexOf(chars[k] + "", lastMatch + 1);
            count++;
        }

        return count;
    }

    private int[] computeDistances(String word, boolean prepend)
    {
        // The new word goes before the existing text when prepend is set, otherwise after it.
        String candidate = prepend ? word.toLowerCase(Locale.getDefault()) + text.toString().toLowerCase(Locale.getDefault()) : text.toString().toLowerCase(Locale.getDefault()) + word.toLowerCase(Locale.getDefault());
        // The pair is [mismatch, length gap]. Example: key "call", empty text, word "cal" gives [1,
        // 1].
        return (new int[] {
            Math.abs(countMatches(candidate) - key.length()), Math.abs(candidate.length() - key.length())
        });
    }

    /**
     * Ordinary nodes accept only while both distances strictly shrink, and record the new best. A
     * name node stops once it has three words, or has a word and word resembles its parent's key, in
     * both cases only when word is within 2 characters of the parent key's length.
     */
    public boolean matches(String word, boolean prepend)
    {
        boolean accepted = true;
        if(optional)
            accepted = SttComponentExtractor.sharedWords != null && SttComponentExtractor.sharedWords.contains(word);
        else
        {
            int distances[] = computeDistances(word, prepend);
            boolean closer = distances[0] < bestMismatch && distances[1] < bestLength;
            if(nameNode)
            {
                if((wordCount >= 1 && parent.countMatches(word) > 0.5D * (double)parent.key.length() || wordCount >= 3) && Math.abs(word.length() - parent.getKey().length()) <= 2)
                    accepted = false;
            } else
            {
                if(closer)
                {
                    bestMismatch = distances[0];
                    bestLength = distances[1];
                }
                accepted = closer;
            }
        }
        return accepted;
    }
}
