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

    public void setNameNode(boolean flag)
    {
        nameNode = flag;
    }

    public void setOptional(boolean flag)
    {
        optional = flag;
    }

    public ArrayList getWords()
    {
        return words;
    }

    public String getKey()
    {
        return key;
    }

    public void setParent(GrammarNode grammarnode)
    {
        parent = grammarnode;
    }

    /**
     * flag true prepends, which the backward pass uses. text follows the same order.
     */
    public void addWord(String s, boolean flag)
    {
        if(flag)
            words.add(0, s);
        else
            words.add(s);
        if(flag)
            text.insert(0, s);
        else
            text.append(s);
        wordCount = 1 + wordCount;
    }

    // Counts the characters of s that are found in the key after the last matched position.
    private int countMatches(String s)
    {
        char ac[] = s.toCharArray();
        int i = 0;
        int j = -1;
        for(int k = 0; k < ac.length; k++)
        {
            if(key.substring(j + 1, key.length()).indexOf(ac[k] + "") < 0)
                continue;
            j = key.indexOf(ac[k] + "", j + 1);
            i++;
        }

        return i;
    }

    private int[] computeDistances(String s, boolean flag)
    {
        // The new word goes before the existing text when flag is set, otherwise after it.
        String s1 = flag ? s.toLowerCase(Locale.getDefault()) + text.toString().toLowerCase(Locale.getDefault()) : text.toString().toLowerCase(Locale.getDefault()) + s.toLowerCase(Locale.getDefault());
        // The pair is [mismatch, length gap]. Example: key "call", empty text, s "cal" gives [1,
        // 1].
        return (new int[] {
            Math.abs(countMatches(s1) - key.length()), Math.abs(s1.length() - key.length())
        });
    }

    /**
     * Ordinary nodes accept only while both distances strictly shrink, and record the new best. A
     * name node stops once it has three words, or has a word and s resembles its parent's key, in
     * both cases only when s is within 2 characters of the parent key's length.
     */
    public boolean matches(String s, boolean flag)
    {
        boolean flag1 = true;
        if(optional)
            flag1 = SttComponentExtractor.sharedWords != null && SttComponentExtractor.sharedWords.contains(s);
        else
        {
            int ai[] = computeDistances(s, flag);
            boolean flag2 = ai[0] < bestMismatch && ai[1] < bestLength;
            if(nameNode)
            {
                if((wordCount >= 1 && parent.countMatches(s) > 0.5D * (double)parent.key.length() || wordCount >= 3) && Math.abs(s.length() - parent.getKey().length()) <= 2)
                    flag1 = false;
            } else
            {
                if(flag2)
                {
                    bestMismatch = ai[0];
                    bestLength = ai[1];
                }
                flag1 = flag2;
            }
        }
        return flag1;
    }
}
