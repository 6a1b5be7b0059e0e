package app.speech;

import app.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Splits a spoken phrase into slots named by a template list. There is one GrammarNode per
 * template item, and the "?" item takes the tokens left over in the middle.
 */
public class SttComponentExtractor
{
    /**
     * Static and shared with GrammarNode.matches. Only the first constructor call that finds it
     * null sets it, so later instances keep that first list.
     */
    public static ArrayList sharedWords =  null;
    ArrayList nodes = new ArrayList();
    HashMap indexByName;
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

    private boolean containsWord(String s, ArrayList arraylist)
    {
        boolean flag = false;
        for(int i = 0; i < arraylist.size(); i++)
            if(((String)arraylist.get(i)).equalsIgnoreCase(s))
            {
                flag = true;
                break;
            }

        return flag;
    }

    private void loadNodes(ArrayList arraylist)
    {
        for(int i = 0; i < arraylist.size(); i++)
        {
            boolean flag = false;
            GrammarNode grammarnode = new GrammarNode((String)arraylist.get(i));
            // A repeated "?" item is dropped, so the wildcard index always points at the first
            // "?".
            if(indexByName != null && indexByName.get(grammarnode.getKey()) != null && grammarnode.getKey().equalsIgnoreCase("?"))
                flag = true;
            if(nodes.size() != 0)
            {
                // A name node gets the following node as its parent. GrammarNode.matches reads the
                // parent's key to stop the name from growing.
                GrammarNode grammarnode1 = (GrammarNode)nodes.get(-1 + nodes.size());
                if(grammarnode1 != null && ((GrammarNode)nodes.get(-1 + nodes.size())).isNameNode())
                    grammarnode1.setParent(grammarnode);
            }
            // Optional nodes accept only words from sharedWords. "epsilon" is optional even when
            // it is not in that list.
            if(sharedWords != null && containsWord(grammarnode.getKey(), sharedWords) || grammarnode.getKey().equalsIgnoreCase("epsilon"))
                grammarnode.setOptional(true);
            if(grammarnode.getKey().equalsIgnoreCase("name"))
                grammarnode.setNameNode(true);
            if(!flag)
            {
                nodes.add(grammarnode);
                // Other duplicate keys are all added, and the index keeps the last one added.
                indexByName.put(grammarnode.getKey(), Integer.valueOf(nodes.indexOf(grammarnode)));
            }
        }

    }

    /**
     * Matches s1, then returns the words of the node keyed s, joined by spaces. Example: [turn,
     * on] gives "[turn, on]", then "[turn on]", then "turn on". An empty list gives "".
     */
    public String lookup(String s, String s1)
    {
        matchTokens(s1);
        int i = ((Integer)indexByName.get(s)).intValue();
        if(i == -1)
            throw new NoSuchElementException();
        if(LogUtil.DEBUG) {
            for (int index = 0; index < nodes.size(); index++) {
                String debugStr = ((GrammarNode) nodes.get(index)).getKey() + "---->" + ((GrammarNode) nodes.get(index)).getWords() + "("
                        + ((GrammarNode) nodes.get(index)).isOptional() + ")";
                LogUtil.debug("STTComponentExtractor",debugStr);
            }
        }
        String s2 = "";
        if(((GrammarNode)nodes.get(i)).getWords() != null)
            s2 = ((GrammarNode)nodes.get(i)).getWords().toString().replaceAll(", ", " ");
        return s2.substring(1, -1 + s2.length());
    }

    /**
     * Same bracket stripping for the "name" node. Returns "" when the template has no name item.
     */
    public String getName()
    {
        String s = "";
        if(indexByName.get("name") != null)
        {
            s = ((GrammarNode)nodes.get(((Integer)indexByName.get("name")).intValue())).getWords().toString();
            if(s != null)
                s = s.replaceAll(", ", " ");
            s = s.substring(1, -1 + s.length());
        }
        return s;
    }

    // Fills nodes from the front and from the back up to the wildcard node;
    // the tokens left in between go to the wildcard node.
    private void matchTokens(String s)
    {
        // Needs a "?" item, because its index is unboxed on every loop test.
        frontIndex = 0;
        backIndex = -1 + nodes.size();
        String as[] = s.split(" ");
        int i = 0;
        // On a mismatch the node advances and the same token is retried (i--). The pass stops when
        // it reaches the wildcard node.
        for(; i < as.length && frontIndex != ((Integer)indexByName.get("?")).intValue(); i++)
        {
            GrammarNode grammarnode2 = (GrammarNode)nodes.get(frontIndex);
            if(grammarnode2.matches(as[i], false))
                grammarnode2.addWord(as[i], false);
            else
            {
                frontIndex = 1 + frontIndex;
                i--;
            }
        }

        int k;
        // Works backwards from the last token and never takes tokens the front pass consumed (k >=
        // i). The true flag prepends, so words stay in spoken order.
        for(k = as.length - 1; k >= i && backIndex != ((Integer)indexByName.get("?")).intValue(); k--)
        {
            GrammarNode grammarnode1 = (GrammarNode)nodes.get(backIndex);
            if(grammarnode1.matches(as[k], true))
                grammarnode1.addWord(as[k], true);
            else
            {
                backIndex = -1 + backIndex;
                k++;
            }
        }

        // Tokens i..k inclusive go to the wildcard, but only when the front pass ended on it.
        GrammarNode grammarnode = (GrammarNode)nodes.get(frontIndex);
        if(grammarnode.isWildcard())
            while(i <= k)
            {
                grammarnode.addWord(as[i], false);
                i++;
            }
    }
}
