package com.ixnotec.dragon.toolkit.vocon;

/**
 * A query of a fuzzy-match (.zcf) context's table, with its mode.
 */
public final class VoconTableQuery {
    public final String query;
    public final int mode;

    public VoconTableQuery(String query, int mode) {
        this.query = query;
        this.mode = mode;
    }

    @Override
    public String toString() {
        return query + " (" + mode + ")";
    }
}
