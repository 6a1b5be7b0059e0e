/*
 * Recognizer placeholder: it always reports that it is unavailable and returns null from recognize
 * for any input.
 */
package app.speech;

import java.util.List;

public class SttStub
{

    public SttStub()
    {
    }

    public boolean isAvailable()
    {
        return false;
    }

    public String recognize(List list)
    {
        return null;
    }
}
