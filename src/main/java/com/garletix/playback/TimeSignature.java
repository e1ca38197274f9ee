package com.garletix.playback;

public class TimeSignature {
    /**
     * The private constructor makes these eight constants the only instances, so comparing by
     * identity works.
     */
    public static final TimeSignature ONE = new TimeSignature("1", 1.0f);
    public static final TimeSignature TWO = new TimeSignature("2", 2.0f);
    public static final TimeSignature THREE = new TimeSignature("3", 3.0f);
    public static final TimeSignature FOUR = new TimeSignature("4", 4.0f);
    public static final TimeSignature FIVE = new TimeSignature("5", 5.0f);
    public static final TimeSignature SIX = new TimeSignature("6", 6.0f);
    public static final TimeSignature SEVEN = new TimeSignature("7", 7.0f);
    public static final TimeSignature EIGHT = new TimeSignature("8", 8.0f);

    private String text;
    private float beatLength;

    private TimeSignature(String text, float beatLength) {
	    this.text = text;
	    this.beatLength = beatLength;
    }

    /*
     * Takes a time signature (like "2/4") as an argument, and returns a TimeSignature object
     * representing the provided time signature, or null if an unsupported time signature was
     * provided.
     */
    public static TimeSignature fromString(String signature) {
	    // The "/4" or "/8" form and the bare digit map to the same constant, and getText returns
	    // the bare digit, so serialized text such as "6" parses back to SIX. The beat length
	    // equals that digit, so "6/8" lasts six beats.
	    switch (signature) {
		    case "1/4":
		    case "1":
			    return ONE;
		    case "2/4":
		    case "2":
			    return TWO;
		    case "3/4":
		    case "3":
			    return THREE;
		    case "4/4":
		    case "4":
			    return FOUR;
		    case "5/8":
		    case "5":
			    return FIVE;
		    case "6/8":
		    case "6":
			    return SIX;
		    case "7/8":
		    case "7":
			    return SEVEN;
		    case "8/8":
		    case "8":
			    return EIGHT;
		    default:
			    return null;
	    }
    }

    public String getText() {
    	return text;
	}

    public float getBeatLength() {
	    return beatLength;
    }
}
