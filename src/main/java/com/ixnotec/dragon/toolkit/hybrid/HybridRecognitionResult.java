/*
 * Holds the outcome of a hybrid recognition: the local and remote interpreted results, the
 * combined result and the names of slots to update, and converts them to and from JSON. The
 * package constructor computes the combined result with a combiner. createFromJSON uses the
 * private constructor to restore all three results as stored. The raw-result getters return null
 * here and are overridden in CompositeRecognitionResult.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognition;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.LocalRecognitionResult;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridRecognitionResult implements JSONCompliant {
    private final InterpretedRecognition result;
    private final InterpretedRecognition localResult;
    private final InterpretedRecognition remoteResult;
    /**
     * Never null, because both constructors allocate it and copy the given names in, so later
     * changes to the caller's list do not reach it.
     */
    private final ArrayList<String> slotsToUpdate;

    HybridRecognitionResult(InterpretedRecognition localResult,
            InterpretedRecognition remoteResult, InterpretedRecognitionCombiner combiner,
            List slotsToUpdate) throws InterpretException {
        this.localResult = localResult;
        this.remoteResult = remoteResult;
        // Without a combiner the combined result is an empty InterpretedRecognition, not null; an
        // InterpretException from the combiner propagates to the caller.
        if (combiner != null) {
            this.result = combiner.combine(localResult, remoteResult);
        } else {
            this.result = new InterpretedRecognition();
        }

        this.slotsToUpdate = new ArrayList();
        if (slotsToUpdate != null) {
            this.slotsToUpdate.addAll(slotsToUpdate);
        }
    }

    /**
     * Used by createFromJSON so that a stored combined result is restored directly instead of
     * being combined again; any of the three results may be null here.
     */
    private HybridRecognitionResult(InterpretedRecognition localResult,
            InterpretedRecognition remoteResult, InterpretedRecognition result, List slotsToUpdate) {
        this.localResult = localResult;
        this.remoteResult = remoteResult;
        this.result = result;

        this.slotsToUpdate = new ArrayList();
        if (slotsToUpdate != null) {
            this.slotsToUpdate.addAll(slotsToUpdate);
        }
    }

    public InterpretedRecognition getResult() {
        return this.result;
    }

    public InterpretedRecognition getLocalResult() {
        return this.localResult;
    }

    public InterpretedRecognition getRemoteResult() {
        return this.remoteResult;
    }

    /**
     * Returns a new copy on each call, so callers cannot change the stored slot names.
     */
    public List getSlotsToUpdate() {
        ArrayList ret = new ArrayList(this.slotsToUpdate.size());
        ret.addAll(this.slotsToUpdate);
        return ret;
    }

    public LocalRecognitionResult getRawLocalResult() {
        return null;
    }

    public List getRawRemoteResults() {
        return null;
    }

    public CloudRecognitionError getEventualRemoteError() {
        return null;
    }

    /**
     * The result key gets the object itself, while local and remote get their toJSON output.
     * Absent results and an empty slot list are left out, and createFromJSON reads them back as
     * null and as an empty list.
     */
    @Override
    public JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.tryPut("result", this.result);
        if (this.localResult != null) {
            json.tryPut("local", this.localResult.toJSON());
        }
        if (this.remoteResult != null) {
            json.tryPut("remote", this.remoteResult.toJSON());
        }

        if (this.slotsToUpdate.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < this.slotsToUpdate.size(); i++) {
                array.put(this.slotsToUpdate.get(i));
            }
            json.tryPut("slots_to_update", array);
        }
        return json;
    }

    /**
     * Hashes the three results but not the slot names; equals also compares the slots, so equal
     * objects still get equal hashes.
     */
    @Override
	public final int hashCode() {
        int hash = 1;
        hash = 31 * hash + (this.localResult == null ? 0 : this.localResult.hashCode());
        hash = 31 * hash + (this.remoteResult == null ? 0 : this.remoteResult.hashCode());
        hash = 31 * hash + (this.result == null ? 0 : this.result.hashCode());
        return hash;
    }

    @Override
	public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            // Requires exactly the same class, so a CompositeRecognitionResult never equals a
            // plain HybridRecognitionResult even when their fields match.
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            HybridRecognitionResult other = (HybridRecognitionResult) obj;
            if (this.localResult == null) {
                if (other.localResult != null) {
                    return false;
                }
            } else if (!this.localResult.equals(other.localResult)) {
                return false;
            }
            if (this.remoteResult == null) {
                if (other.remoteResult != null) {
                    return false;
                }
            } else if (!this.remoteResult.equals(other.remoteResult)) {
                return false;
            }
            if (this.result == null) {
                if (other.result != null) {
                    return false;
                }
            } else if (!this.result.equals(other.result)) {
                return false;
            }
            if (this.slotsToUpdate == null) {
                if (other.slotsToUpdate != null) {
                    return false;
                }
            } else if (!this.slotsToUpdate.equals(other.slotsToUpdate)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every key is optional: a missing result, local or remote object becomes null, and a missing
     * slots array gives an empty slot list.
     */
    public static HybridRecognitionResult createFromJSON(JSONObject json) throws JSONException {
        JSONObject result = json.optJSONObject("result");
        JSONObject localResult = json.optJSONObject("local");
        JSONObject remoteResult = json.optJSONObject("remote");
        JSONArray slots = json.optJSONArray("slots_to_update");
        ArrayList slotsToUpdate = null;
        if (slots != null) {
            slotsToUpdate = new ArrayList(slots.length());

            for (int i = 0; i < slots.length(); i++) {
                slotsToUpdate.add(slots.getString(i));
            }
        }

        InterpretedRecognition localInterpreted = localResult == null ? null
                : InterpretedRecognition.createFromJSON(localResult);
        InterpretedRecognition remoteInterpreted = remoteResult == null ? null
                : InterpretedRecognition.createFromJSON(remoteResult);
        InterpretedRecognition resultInterpreted = result == null ? null
                : InterpretedRecognition.createFromJSON(result);
        return new HybridRecognitionResult(localInterpreted, remoteInterpreted, resultInterpreted,
                slotsToUpdate);
    }
}
