package parse;

public class Token {
    private final String text;
    private final int type;
    private final int confidence;
    
    public Token(String text, int type, int confidence) {
        this.text = text;
        this.type = type;
        this.confidence = confidence;
    }
    
    public String getText() {
        return text;
    }
    
    public int getType() {
        return type;
    }
    
    public int getConfidence() {
        return confidence;
    }
    
    @Override
    public String toString() {
        // Prints confidence before text, and adds type in parentheses only when type is not -1.
        return "[" + confidence + "]" + text + (type != -1 ? "(" + type + ")" : "");
    }
}
