package app.speech;

/**
 * EngineType is used to define that which engine is used.
 */
public enum EngineType {
    /**
     * RecognitionManager switches on these ordinals, so reordering the constants changes which
     * engine it builds.
     */
    NUANCE,
    GOOGLEONLINE,
    GOOGLEOFFLINE,
    GOOGLESTTHELPER
}
