/*
 * Holds one language with its scenarios keyed by name and both of its grammars. It compares and
 * hashes by value over all four fields, so equal entries hash alike.
 */
package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.elvis.Grammar;
import com.ixnotec.dragon.toolkit.language.Language;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The grammars and scenarios of one language. Scenarios are kept by name, in the given order; of
 * two with one name, the later is kept.
 */
final class GrammarEntry {
    final Language language;
    final Map scenarios;
    final Grammar elvisGrammar;
    final com.ixnotec.dragon.toolkit.vocon.Grammar voconGrammar;

    GrammarEntry(Language language, List scenarios, Grammar elvisGrammar,
            com.ixnotec.dragon.toolkit.vocon.Grammar voconGrammar) {
        this.language = language;
        // A later scenario with a repeated name replaces the earlier value but keeps the first
        // one's position in the order.
        this.scenarios = new LinkedHashMap();
        for (Iterator it = scenarios.iterator(); it.hasNext();) {
            Scenario scenario = (Scenario) it.next();
            this.scenarios.put(scenario.getName(), scenario);
        }
        this.elvisGrammar = elvisGrammar;
        this.voconGrammar = voconGrammar;
    }

    @Override
    public int hashCode() {
        // Combines the four hashes with the factor 31; all four fields must be non-null, here and
        // in equals.
        return ((language.hashCode() * 31 + scenarios.hashCode()) * 31 + elvisGrammar.hashCode()) * 31
                + voconGrammar.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GrammarEntry)) {
            return false;
        }
        GrammarEntry other = (GrammarEntry) o;
        // Map equality ignores order, so the same scenarios given in a different order still make
        // the entries equal, which matches the hashCode.
        return language.equals(other.language) && scenarios.equals(other.scenarios)
                && elvisGrammar.equals(other.elvisGrammar) && voconGrammar.equals(other.voconGrammar);
    }
}
