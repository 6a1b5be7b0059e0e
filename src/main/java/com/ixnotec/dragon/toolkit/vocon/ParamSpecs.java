/*
 * Collects named VoconParam constants in two nested groups, Ctx and Fx. Each constant is built
 * from a numeric id, a second int and the matching native LH_ parameter name string. Two further
 * groups, Boolean and SpeakerAdaptMode, hold plain int values. All members are static final fields
 * with no behavior, and callers reference them directly.
 */
package com.ixnotec.dragon.toolkit.vocon;

public final class ParamSpecs {
	/**
	 * Every Ctx constant passes 1 as the second VoconParam argument, while every Fx constant
	 * passes 0; keep that value consistent when adding entries to either group.
	 */
	public static class Ctx {
		public static final VoconParam ACCURACY = new VoconParam(
				357389120, 1, "LH_CTX_PARAM_ACCURACY");
		public static final VoconParam MAXNBEST = new VoconParam(
				357389294, 1, "LH_CTX_PARAM_MAXNBEST");
		public static final VoconParam MAXNBEST_SECONDPASS = new VoconParam(
				357389379, 1, "LH_CTX_PARAM_MAXNBEST_SECONDPASS");
		public static final VoconParam TSILENCE_FX = new VoconParam(
				558648602, 1, "LH_CTX_PARAM_TSILENCE_FX");
		public static final VoconParam TSILENCE = new VoconParam(
				384783382, 1, "LH_CTX_PARAM_TSILENCE");
		public static final VoconParam INITBEAMWIDTH = new VoconParam(
				400492899, 1, "LH_CTX_PARAM_INITBEAMWIDTH");
		public static final VoconParam WORDPENALTY = new VoconParam(
				400550320, 1, "LH_CTX_PARAM_WORDPENALTY");
		public static final VoconParam DECODING_STRATEGY = new VoconParam(
				1078791251, 1, "LH_CTX_PARAM_DECODING_STRATEGY");
		public static final VoconParam IG_LOWCONF = new VoconParam(
				1379377424, 1, "LH_CTX_PARAM_IG_LOWCONF");
		public static final VoconParam IG_HIGHCONF = new VoconParam(
				1379377316, 1, "LH_CTX_PARAM_IG_HIGHCONF");
		/**
		 * These two entries sit in Ctx with the same second argument 1, but their name strings
		 * carry the LH_TABLECTX prefix rather than LH_CTX.
		 */
		public static final VoconParam MAX_COLLAPSED_LISTSIZE = new VoconParam(
				1978222348, 1, "LH_TABLECTX_PARAM_MAX_COLLAPSED_LISTSIZE");
		public static final VoconParam MAX_NBR_UNCOLLAPSED_ENTRIES = new VoconParam(
				1993631198, 1, "LH_TABLECTX_PARAM_MAX_NBR_UNCOLLAPSED_ENTRIES");

		/**
		 * INVALID uses Integer.MAX_VALUE as its id, which is larger than every other id listed
		 * here.
		 */
		public static final VoconParam INVALID = new VoconParam(Integer.MAX_VALUE, 1, "LH_CTX_PARAM_INVALID");
	}

	public static class Fx {
		public static final VoconParam START_ENABLE = new VoconParam(
				729607153, 0, "LH_FX_PARAM_START_ENABLE");
		public static final VoconParam SENSITIVITY = new VoconParam(
				729609034, 0, "LH_FX_PARAM_SENSITIVITY");
		public static final VoconParam ABSOLUTE_THRESHOLD = new VoconParam(
				729611185, 0, "LH_FX_PARAM_ABSOLUTE_THRESHOLD");
		public static final VoconParam MINSPEECH = new VoconParam(729611520, 0, "LH_FX_PARAM_MINSPEECH");
		public static final VoconParam FARTALK = new VoconParam(729612226, 0, "LH_FX_PARAM_FARTALK");
		public static final VoconParam AGC = new VoconParam(729613407, 0, "LH_FX_PARAM_AGC");
		public static final VoconParam TIMEOUT_LSILENCE = new VoconParam(
				729632538, 0, "LH_FX_PARAM_TIMEOUT_LSILENCE");
		public static final VoconParam TIMEOUT_SPEECH = new VoconParam(
				729632772, 0, "LH_FX_PARAM_TIMEOUT_SPEECH");
		/**
		 * Fx.TSILENCE shares its short name with Ctx.TSILENCE but has a different id and name
		 * string, so code must qualify which group it means.
		 */
		public static final VoconParam TSILENCE = new VoconParam(729633073, 0, "LH_FX_PARAM_TSILENCE");
		public static final VoconParam FIX_WARPFACTOR = new VoconParam(
				729633268, 0, "LH_FX_PARAM_FIX_WARPFACTOR");
		public static final VoconParam ADAPTATION = new VoconParam(866973686, 0, "LH_FX_PARAM_ADAPTATION");
		public static final VoconParam EVENT_TIMER = new VoconParam(729633567, 0, "LH_FX_PARAM_EVENT_TIMER");
		public static final VoconParam KNOWN_SPEAKER_CHANGES = new VoconParam(
				729634360, 0, "LH_FX_PARAM_KNOWN_SPEAKER_CHANGES");
		public static final VoconParam ENABLEFETCHPCMAUDIO = new VoconParam(
				1797493312, 0, "LH_FX_PARAM_ENABLEFETCHPCMAUDIO");
		public static final VoconParam SPEAKER_ADAPTATION = new VoconParam(
				853129467, 0, "LH_FX_PARAM_SPEAKER_ADAPTATION");
	}

	/**
	 * Inside ParamSpecs this nested name hides java.lang.Boolean, so an unqualified Boolean here
	 * refers to these int constants, where TRUE is 1 and FALSE is 0.
	 */
	public static class Boolean {
		public static final int TRUE = 1;
		public static final int FALSE = 0;
	}

	public static class SpeakerAdaptMode {
		public static final int AUTOMATIC = 0;
		public static final int APPLY = 1;
		/**
		 * The defined values are 0, 1 and 3; no constant here uses 2.
		 */
		public static final int DISABLE = 3;
	}
}
