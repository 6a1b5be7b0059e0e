package com.ixnotec.dragon.toolkit.vocon;

/**
 * A native engine parameter: its id, its scope (0 for the whole engine instance, 1 for a context)
 * and its native name, which goes to the engine with the value.
 */
public final class VoconParam {
    public final Integer id;
    public final Integer scope;
    public final String stringValue;

    VoconParam(int id, int scope, String name) {
        this.id = Integer.valueOf(id);
        this.scope = Integer.valueOf(scope);
        this.stringValue = name;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
