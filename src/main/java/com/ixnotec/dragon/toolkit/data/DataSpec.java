/*
 * Describes which parts of a Data tree to keep and how to rename them, then applies that
 * description to an input value. A spec holds an expected tag, an optional alias and a keepOutput
 * flag. Dictionary specs map keys to child specs, and sequence specs hold one spec applied to
 * every item. process calls the recursive extract, which returns null wherever the input's tag
 * doesn't match, and then wraps the result in a one-entry dictionary under the alias. toJSON and
 * createFromJSON save and rebuild the spec tree as nested JSON objects.
 */
package com.ixnotec.dragon.toolkit.data;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSpec implements JSONCompliant {
    private final short type;
    private final String alias;
    /**
     * When false, extract drops matching scalars and sequences, and a dictionary returns its first
     * extracted child directly instead of building a new dictionary.
     */
    private final boolean keepOutput;
    /**
     * Only set for TYPE_SEQ specs. It defaults to a discarding Null spec, which yields nothing for
     * any item, so a sequence spec with no content set gives an empty sequence.
     */
    private DataSpec sequenceContent;
    /**
     * Only created for TYPE_DICT specs, so addDictContent needs a spec of that type. It is a
     * HashMap, so children are visited in no fixed order, which decides both merge results and
     * which child the first-child shortcut returns.
     */
    private Map dictContent;

    public DataSpec(short type, String alias, boolean keepOutput) {
        this.type = type;
        this.alias = alias;
        this.keepOutput = keepOutput;
        if (type == Data.TYPE_DICT) {
            this.dictContent = new HashMap();
        } else if (type == Data.TYPE_SEQ) {
            this.sequenceContent = new DataSpec(Data.TYPE_NULL, null, false);
        }

    }

    public short getType() {
        return this.type;
    }

    /**
     * The content spec made here keeps its output, and its alias wraps each extracted item in a
     * one-entry dictionary.
     */
    public DataSpec setSequenceContent(short type, String alias) {
        DataSpec dataSpec = new DataSpec(type, alias, true);
        this.setSequenceContent(dataSpec);
        return dataSpec;
    }

    public void setSequenceContent(DataSpec content) {
        this.sequenceContent = content;
    }

    public DataSpec addDictContent(String key, short type, String alias) {
        DataSpec spec = new DataSpec(type, alias, true);
        this.addDictContent(key, spec);
        return spec;
    }

    /**
     * A discarded scalar or sequence child yields nothing, but a discarded dictionary child still
     * yields its first extracted grandchild.
     */
    public DataSpec addDictContentToDiscard(String key, short type) {
        DataSpec spec = new DataSpec(type, null, false);
        this.addDictContent(key, spec);
        return spec;
    }

    public void addDictContent(String key, DataSpec spec) {
        this.dictContent.put(key, spec);
    }

    /**
     * E.g. an Integer spec with alias "id" turns Integer 7 into {id : 7}. With no alias the
     * extracted value is returned as is, and null stays null.
     */
    public Data process(Data input) {
        Data output = this.extract(input);
        if (output != null && this.alias != null) {
            Data.Dictionary dictionary = new Data.Dictionary();
            dictionary.put(this.alias, output);
            output = dictionary;
        }

        return output;
    }

    /**
     * Returns null on a null input or a tag mismatch, so a wrong shape anywhere drops that branch
     * rather than failing.
     */
    private Data extract(Data input) {
        Data output = null;
        if (input != null && input.getType() == this.type) {
            if (this.type == Data.TYPE_DICT) {
                Map content = this.dictContent;
                Data.Dictionary input_d = null;
                Data.Dictionary output_d = null;
                if (this.keepOutput) {
                    output_d = input_d = new Data.Dictionary();
                }

                Data.Dictionary input_dict = (Data.Dictionary) input;

                // Input keys with no child spec never reach the output, and each child output is
                // stored under the child's alias or, if it has none, its key. E.g. a kept
                // dictionary spec with child "id" (Integer, alias "userId") turns {id : 7, name :
                // x} into {userId : 7}.
                for (Map.Entry entry : (Set<Map.Entry>) this.dictContent.entrySet()) {
                    String key = (String) entry.getKey();
                    DataSpec childSpec = (DataSpec) entry.getValue();
                    Data childInput = input_dict.get(key);
                    if (childInput != null) {
                        output = childSpec.extract(childInput);
                        if (output != null) {
                            // A discarded dictionary passes the first extracted child value through as is
                            if (input_d == null) {
                                return output;
                            }

                            String mergeKey = childSpec.alias != null ? childSpec.alias : key;
                            Data existing = input_d.get(mergeKey);
                            if (existing == null) {
                                input_d.put(mergeKey, output);
                            } else {
                                new StringBuilder("Attempting to merge into '").append(mergeKey).append("'");
                                // Two children with one merge key: dictionaries merge with putAll,
                                // so later entries win, and equal-length sequences merge item by
                                // item when both items are dictionaries. Sequences of different
                                // lengths are left unchanged, and any other combination is logged,
                                // keeping the first value.
                                if (output.getType() == Data.TYPE_SEQ && existing.getType() == Data.TYPE_SEQ) {
                                    Data.Sequence existingSequence = (Data.Sequence) existing;
                                    Data.Sequence newSequence = (Data.Sequence) output;
                                    if (existingSequence.size() == newSequence.size()) {
                                        int size = existingSequence.size();

                                        for (int i = 0; i < size; ++i) {
                                            Data newItem = newSequence.get(i);
                                            Data existingItem = existingSequence.get(i);
                                            if (newItem.getType() == Data.TYPE_DICT && existingItem.getType() == Data.TYPE_DICT) {
                                                Data.Dictionary newDict = (Data.Dictionary) newItem;
                                                Data.Dictionary existingDict = (Data.Dictionary) existingItem;
                                                existingDict.putAll(newDict);
                                            } else {
                                                Logger.error(this, "Unable to merge sequence elements of '" + mergeKey + "' due to non-dictionary types");
                                            }
                                        }
                                    }
                                } else if (output.getType() == Data.TYPE_DICT && existing.getType() == Data.TYPE_DICT) {
                                    Data.Dictionary newDict = (Data.Dictionary) output;
                                    Data.Dictionary existingDict = (Data.Dictionary) existing;
                                    existingDict.putAll(newDict);
                                } else {
                                    Logger.error(this, "Unable to merge multiple data with key '" + mergeKey + "' due to different types");
                                }
                            }
                        }
                    }
                }

                // Null when keepOutput is false and no child produced anything; otherwise the
                // built dictionary, which can be empty.
                return output_d;
            } else if (this.type == Data.TYPE_SEQ) {
                DataSpec content = this.sequenceContent;
                if (this.keepOutput) {
                    Data.Sequence sequence = new Data.Sequence();
                    Iterator iterator = ((Data.Sequence) input).getValues().iterator();

                    while (iterator.hasNext()) {
                        Data item = (Data) iterator.next();
                        // Items the content spec rejects are skipped, so the output can be shorter
                        // than the input and indexes need not line up.
                        Data extracted = this.sequenceContent.extract(item);
                        if (extracted != null) {
                            if (this.sequenceContent.alias != null) {
                                Data.Dictionary wrapper = new Data.Dictionary();
                                wrapper.put(this.sequenceContent.alias, extracted);
                                sequence.add(wrapper);
                            } else {
                                sequence.add(extracted);
                            }
                        }
                    }

                    output = sequence;
                } else {
                    output = null;
                }
            } else if (this.keepOutput) {
                // The input object itself is returned, not a copy, so output and input share it.
                output = input;
            } else {
                output = null;
            }
        } else {
            output = null;
        }

        return output;
    }

    /**
     * Gives {"type": n, "alias": ..., "content": ...}, where dictionary content maps each key to
     * {"data": childSpec}. keepOutput is not written, and createFromJSON builds every spec with
     * keepOutput true, so a discarding spec comes back keeping its output.
     */
    public JSONObject toJSON() {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.putSafely("type", Integer.valueOf(this.type));
        if (this.alias != null) {
            builder.putSafely("alias", this.alias);
        }

        JsonObjectBuilder content;
        if (this.type == Data.TYPE_SEQ) {
            builder.putSafely("content", this.sequenceContent.toJSON());
        } else if (this.type == Data.TYPE_DICT) {
            content = new JsonObjectBuilder();
            for (Map.Entry entry : (Set<Map.Entry>) this.dictContent.entrySet()) {
                JsonObjectBuilder entryJson = new JsonObjectBuilder();
                entryJson.putSafely("data", ((DataSpec) entry.getValue()).toJSON());
                content.putSafely((String) entry.getKey(), entryJson);
            }

            builder.putSafely("content", content);
        }

        return builder;
    }

    /**
     * Reverse of toJSON; "content" is required for sequence and dictionary tags, and a missing one
     * throws JSONException.
     */
    public static DataSpec createFromJSON(JSONObject src) throws JSONException {
        short type = (short) src.getInt("type");
        // The alias is only written when set, so a missing one stays null
        String alias = src.optString("alias", null);
        DataSpec spec = new DataSpec(type, alias, true);
        if (type == Data.TYPE_SEQ) {
            spec.setSequenceContent(createFromJSON(src.getJSONObject("content")));
        } else if (type == Data.TYPE_DICT) {
            JSONObject content = src.getJSONObject("content");
            Iterator keys = content.keys();

            while (keys.hasNext()) {
                String key = keys.next().toString();
                spec.addDictContent(key, createFromJSON(content.getJSONObject(key).getJSONObject("data")));
            }
        }

        return spec;
    }
}
