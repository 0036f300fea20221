// Stand-in for Google UMP's ConsentRequestParameters.
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean underAge;

    private ConsentRequestParameters(boolean underAge) {
        this.underAge = underAge;
    }

    public boolean isTagForUnderAgeOfConsent() { return underAge; }

    /**
     * This Builder lacks UMP's setConsentDebugSettings.
     */
    public static final class Builder {
        private boolean underAge;

        public Builder setTagForUnderAgeOfConsent(boolean tag) { underAge = tag; return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(underAge); }
    }
}
