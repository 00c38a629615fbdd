/*
 * Holds the tag values for one user. Each getter creates its value with an UNKNOWN type, or a
 * default object for the af data, when none has been set, so the getters never return null. Living
 * days come from an install time, preferring the one held by the debug store when it is positive.
 * toString goes through the getters, so printing fills in any unset values.
 */
package usertag;

import tagdata.OptCateData;
import tagdata.OptData;

public class UserTagData {
    private tagdata.AdValueData adValueData;
    private tagdata.AfData afData;
    private tagdata.CountryData countryData;
    private tagdata.MediaSourceData mediaSourceData;
    private OptCateData optCateData;
    private OptData optData;
    /**
     * Fallback install time, used only when the stored one is not positive.
     */
    private long installTime = 0;

    public tagdata.AdValueData getAdValueData() {
        // A setter given null resets the field, so the next read creates a fresh UNKNOWN value.
        if (this.adValueData == null) {
            this.adValueData = new tagdata.AdValueData(tagtype.AdValueType.UNKNOWN);
        }
        return this.adValueData;
    }

    public tagdata.AfData getAfData() {
        if (this.afData == null) {
            this.afData = new tagdata.AfData();
        }
        return this.afData;
    }

    public tagdata.CountryData getCountryData() {
        if (this.countryData == null) {
            this.countryData = new tagdata.CountryData(tagtype.CountryType.UNKNOWN);
        }
        return this.countryData;
    }

    /**
     * The stored install time is used when positive, otherwise this object's field; Math.max
     * clamps a negative day count, such as for an install time in the future, to 0.
     */
    public int getLivingDays() {
        long storedInstallTime = tagstore.AdDebugStore.getInstance().getInstallTime();
        return storedInstallTime > 0 ? Math.max(0, tagutil.TimeUtils.daysSince(storedInstallTime)) : Math.max(0, tagutil.TimeUtils.daysSince(this.installTime));
    }

    public tagdata.MediaSourceData getMediaSourceData() {
        if (this.mediaSourceData == null) {
            this.mediaSourceData = new tagdata.MediaSourceData(tagtype.MediaSourceType.UNKNOWN);
        }
        return this.mediaSourceData;
    }

    public OptCateData getOptCateData() {
        if (this.optCateData == null) {
            this.optCateData = new OptCateData(tagtype.OptCateType.UNKNOWN);
        }
        return this.optCateData;
    }

    public OptData getOptData() {
        if (this.optData == null) {
            this.optData = new OptData(tagtype.OptType.UNKNOWN);
        }
        return this.optData;
    }

    public void setAdValueData(tagdata.AdValueData adValueData) {
        this.adValueData = adValueData;
    }

    public void setAfData(tagdata.AfData afData) {
        this.afData = afData;
    }

    public void setCountryData(tagdata.CountryData countryData) {
        this.countryData = countryData;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setMediaSourceData(tagdata.MediaSourceData mediaSourceData) {
        this.mediaSourceData = mediaSourceData;
    }

    public void setOptCateData(OptCateData optCateData) {
        this.optCateData = optCateData;
    }

    public void setOptData(OptData optData) {
        this.optData = optData;
    }

    @Override
    public String toString() {
        // Calling the getters here creates defaults for unset fields, and livingDays reads the
        // debug store, so printing is not free of side effects.
        return "UserTagData\n{\ncountryData = " + getCountryData() + ", \nmediaSourceData = " + getMediaSourceData() + ", \noptCateData = " + getOptCateData() + ", \noptData = " + getOptData() + ", \nadValueData = " + getAdValueData() + ", \nafData = " + getAfData() + ", \ninstallTime = " + this.installTime + "\nlivingDays = " + getLivingDays() + "\n}";
    }
}
