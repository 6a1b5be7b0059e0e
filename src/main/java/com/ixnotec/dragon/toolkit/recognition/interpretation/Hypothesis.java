package com.ixnotec.dragon.toolkit.recognition.interpretation;

import java.util.List;

/**
 * getSegments() must hold Segment objects, because NvcAsrCloudInterpreter casts the list to
 * List<Segment>.
 */
public interface Hypothesis
{
    /**
     * @return hypothesis name
     */
    public String getName();

    /**
     * @return a {@link List} of {@link Segment Segments}.
     */
    public List getSegments();
}
