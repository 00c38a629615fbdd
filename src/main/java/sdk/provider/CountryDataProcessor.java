/*
 * Puts the country and the install time from the request into the shared user tag data. The
 * country is detected once and then cached in storage under sp_key_country.
 */
package sdk.provider;

import android.content.Context;
import android.text.TextUtils;

import usertag.RequestData;
import usertag.UserTagData;
import encoding.ParamEncoder;
import locale.CountryDetector;

public class CountryDataProcessor extends BaseProvider {

    private final String processorTag = "UserTag_OtherDataProcessor";

    public CountryDataProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    public static String getCountry(Context context) {
        // Returns an empty string when nothing has been saved yet, which makes onAction run
        // detection.
        return getStorage(context).getString("sp_key_country", "");
    }

    static void saveCountry(Context context, String country) {
        getStorage(context).putString("sp_key_country", country);
    }

    @Override
    public void onAction(RequestData request) {
        Context context = request.getContext();
        String country = getCountry(context);

        // Detection runs only while the cached value is empty, so an empty detection result is
        // retried on the next call.
        if (TextUtils.isEmpty(country)) {
            country = CountryDetector.detect(context);
            saveCountry(context, country);
        }

        UserTagData userTagData = getUserTagData();
        // The country is stored in its ParamEncoder-encoded form, not as the raw string.
        userTagData.setCountryData(ParamEncoder.encode(country));
        userTagData.setInstallTime(request.getInstallTime());
    }
}
