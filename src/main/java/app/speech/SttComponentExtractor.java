/*
 * Splits a spoken utterance across an ordered chain of GrammarNode slots built from a template
 * list, then returns the words that one slot captured. The constructor builds the nodes once.
 * lookup calls matchTokens, which feeds tokens to nodes from the front until it reaches the "?"
 * node, then from the back until it reaches that node, and gives whatever is left in between to
 * the wildcard. Nodes keep their words and best distances across calls, because nothing clears
 * them. sharedWords is static and decides which nodes are optional.
 */
package app.speech;

import app.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

public class SttComponentExtractor
{
    /**
     * Set only by a constructor that finds it null, so the first instance's word list stays in use
     * for all later instances; GrammarNode.matches reads it for optional nodes.
     */
    public static ArrayList sharedWords =  null;
    ArrayList nodes = new ArrayList();
    /**
     * Maps each lowercased node key to its position in nodes; a later duplicate key overwrites the
     * earlier index.
     */
    HashMap indexByName;
    /**
     * Cursors that matchTokens resets on every call; frontIndex also selects the node that
     * receives the wildcard tokens.
     */
    int frontIndex;
    int backIndex;

    public SttComponentExtractor(ArrayList items, ArrayList wordList)
    {
        indexByName = new HashMap();
        frontIndex = 0;
        backIndex = 0;
        if(sharedWords == null)
            sharedWords = wordList;
        loadNodes(items);
    }

    private boolean containsWord(String word, ArrayList words)
    {
        boolean found = false;
        for(int i = 0; i < words.size(); i++)
            if(((String)words.get(i)).equalsIgnoreCase(word))
            {
                found = true;
                break;
            }

        return found;
    }

    private void loadNodes(ArrayList items)
    {
        for(int i = 0; i < items.size(); i++)
        {
            boolean duplicateWildcard = false;
            GrammarNode node = new GrammarNode((String)items.get(i));
            // A second "?" item is dropped, so the first wildcard position stays the one that
            // matchTokens stops at.
            if(indexByName != null && indexByName.get(node.getKey()) != null && node.getKey().equalsIgnoreCase("?"))
                duplicateWildcard = true;
            if(nodes.size() != 0)
            {
                // A name node's parent is the item that follows it, so with items [name, call] the
                // "name" node compares words against "call".
                GrammarNode previous = (GrammarNode)nodes.get(-1 + nodes.size());
                if(previous != null && ((GrammarNode)nodes.get(-1 + nodes.size())).isNameNode())
                    previous.setParent(node);
            }
            // Template words found in sharedWords, ignoring case, or "epsilon" become optional;
            // such nodes accept a token only if sharedWords contains it.
            if(sharedWords != null && containsWord(node.getKey(), sharedWords) || node.getKey().equalsIgnoreCase("epsilon"))
                node.setOptional(true);
            if(node.getKey().equalsIgnoreCase("name"))
                node.setNameNode(true);
            if(!duplicateWildcard)
            {
                nodes.add(node);
                indexByName.put(node.getKey(), Integer.valueOf(nodes.indexOf(node)));
            }
        }

    }

    /**
     * Matches utterance, then returns the words of the node keyed name, joined by spaces. Example:
     * [turn, on] gives "[turn, on]", then "[turn on]", then "turn on". An empty list gives "".
     */
    public String lookup(String name, String utterance)
    {
        matchTokens(utterance);
        // name must equal a key as stored, which is lowercased; the words returned include any
        // left from earlier lookups.
        int nodeIndex = ((Integer)indexByName.get(name)).intValue();
        if(nodeIndex == -1)
            throw new NoSuchElementException();
        if(LogUtil.DEBUG) {
            for (int index = 0; index < nodes.size(); index++) {
                String debugStr = ((GrammarNode) nodes.get(index)).getKey() + "---->" + ((GrammarNode) nodes.get(index)).getWords() + "("
                        + ((GrammarNode) nodes.get(index)).isOptional() + ")";
                LogUtil.debug("STTComponentExtractor",debugStr);
            }
        }
        String words = "";
        if(((GrammarNode)nodes.get(nodeIndex)).getWords() != null)
            words = ((GrammarNode)nodes.get(nodeIndex)).getWords().toString().replaceAll(", ", " ");
        return words.substring(1, -1 + words.length());
    }

    public String getName()
    {
        String s = "";
        if(indexByName.get("name") != null)
        {
            // Gives the words of the "name" slot in the same space-joined form as lookup, or ""
            // when the template has no "name" item.
            s = ((GrammarNode)nodes.get(((Integer)indexByName.get("name")).intValue())).getWords().toString();
            if(s != null)
                s = s.replaceAll(", ", " ");
            s = s.substring(1, -1 + s.length());
        }
        return s;
    }

    // Fills nodes from the front and from the back up to the wildcard node;
    // the tokens left in between go to the wildcard node.
    private void matchTokens(String utterance)
    {
        frontIndex = 0;
        backIndex = -1 + nodes.size();
        // The utterance is split on single spaces, so two spaces in a row yield an empty token
        // that is matched like any other.
        String tokens[] = utterance.split(" ");
        int i = 0;
        // A rejected token advances to the next node and is retried there (i--). Example: node
        // "call" accepts "call" with distances [0, 0]; then "callmom" gives [0, 3], which does not
        // beat the best mismatch of 0, so "mom" moves on.
        for(; i < tokens.length && frontIndex != ((Integer)indexByName.get("?")).intValue(); i++)
        {
            GrammarNode node = (GrammarNode)nodes.get(frontIndex);
            if(node.matches(tokens[i], false))
                node.addWord(tokens[i], false);
            else
            {
                frontIndex = 1 + frontIndex;
                i--;
            }
        }

        int k;
        // Walks tokens backwards, prepending into nodes from the end; it stops at index i so
        // tokens taken at the front are not reused.
        for(k = tokens.length - 1; k >= i && backIndex != ((Integer)indexByName.get("?")).intValue(); k--)
        {
            GrammarNode node = (GrammarNode)nodes.get(backIndex);
            if(node.matches(tokens[k], true))
                node.addWord(tokens[k], true);
            else
            {
                backIndex = -1 + backIndex;
                k++;
            }
        }

        // Tokens i through k, in order, go to the wildcard only if the front pass reached it; if
        // the tokens ran out first, frontIndex points at an ordinary node and nothing is added.
        GrammarNode wildcard = (GrammarNode)nodes.get(frontIndex);
        if(wildcard.isWildcard())
            while(i <= k)
            {
                wildcard.addWord(tokens[i], false);
                i++;
            }
    }
}
