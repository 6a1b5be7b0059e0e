/*
 * Pairs a cloud text-to-speech spec with a local Data.Dictionary spec, so that one object
 * describes speech output for both the cloud and the local side; both references are fixed at
 * construction.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.vocalizer.TtsSpec;
import com.ixnotec.dragon.toolkit.data.Data;

public class HybridTtsSpec
{
    private final TtsSpec cloudSpec;
    private final Data.Dictionary localSpec;

    public HybridTtsSpec(TtsSpec cloudSpec, Data.Dictionary localSpec)
    {
        this.cloudSpec = cloudSpec;
        this.localSpec = localSpec;
    }
    
    public TtsSpec getCloudSpec()
    {
        return this.cloudSpec;
    }
    
    public Data.Dictionary getLocalSpec()
    {
        return this.localSpec;
    }
}
