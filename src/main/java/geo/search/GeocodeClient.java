/*
 * Looks up addresses through a geo search service in two steps. fetchGeocodeJson sends an HTTPS
 * GET for a query and returns the raw response body, and parseAddresses turns that body into
 * android.location.Address objects. The service token is read from the app's metadata through
 * AppTitles and cached in a static field shared by every instance. The locale captured at
 * construction supplies both the lang parameter of the request and the locale of each Address
 * built.
 */
package geo.search;

import android.app.Activity;
import android.location.Address;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import appinfo.AppTitles;

/**
 *
 * Геокодинг через геосервис RuStore
 */
public final class GeocodeClient {

    /**
     * Stays null until a lookup finds a value, so a missing token is looked up again on every
     * call.
     */
    public static String serviceToken;

    public final Activity activity;
    public final Locale locale;

    /**
     * Shared by every instance and thread; fetchGeocodeJson reads into a buffer of its own for
     * each call.
     */
    public static final byte[] readBuffer = new byte[1024];


    public GeocodeClient(Activity activity) {
        this.activity = activity;
        // Captured once, so later changes to the default locale do not affect this instance.
        this.locale = Locale.getDefault();
    }

    /**
     * Получить json со списком адресов
     *
     * @param query - строка с адресом
     * @return результат запроса
     */
    public final String fetchGeocodeJson(String query) throws IOException {
        // Two separate checks are made: the first loads the token lazily, and the second fails the
        // call when the metadata still has none.
        if (serviceToken == null) {
            serviceToken = AppTitles.getString(activity, "ru.rustore.sdk.geo.SERVICE_TOKEN");
        }
        if (serviceToken == null) {
            throw new IOException("Geocoder: No apikey for geocoding.");
        }

        // The query is URL-encoded as UTF-8, the request asks for limit=1, and the language code
        // comes from the constructor's locale.
        URL url = new URL("https://geo.rustore.ru/api/search?api_key="
                + serviceToken + "&q="
                + URLEncoder.encode(query, "UTF-8")
                + "&limit=1&fields=address_details,address,pin,type&lang=" + locale.getLanguage());


        HttpsURLConnection urlConnection = null;
        try {
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            // Both the connect and read timeouts are 30 seconds, given as 30 * 1000 milliseconds.
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);

            // Any status other than 200 ends the call with an IOException whose message is the
            // same as for a missing token.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                throw new IOException("Geocoder: No apikey for geocoding.");
            }

            try (InputStream in = urlConnection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A fresh buffer for each call, sized from readBuffer's length of 1024 bytes,
                // keeps concurrent calls from sharing data.
                byte[] buffer = new byte[readBuffer.length];
                int readCount;
                while ((readCount = in.read(buffer)) != -1) {
                    out.write(buffer, 0, readCount);
                }
                // Decoded with the platform default charset.
                return out.toString();
            }
        } finally {
            // disconnect runs whether the body was read or an exception was thrown.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Парсинг json со списком адресов
     *
     * @param responseText - результат запроса
     * @return список адресов
     */
    public final ArrayList<Address> parseAddresses(String responseText) {
        // Returns null for a null input or for JSON that fails before the list exists. If parsing
        // fails partway through the loop, the exception is printed and the addresses collected so
        // far are returned; an empty results array yields an empty list.
        ArrayList<Address> addresses = null;
        if (responseText != null) {
            try {
                JSONObject json = new JSONObject(responseText);
                // A missing results key throws JSONException before the list is created, so the
                // method returns null.
                JSONArray results = json.getJSONArray("results");
                addresses = new ArrayList<>();

                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    Address address = new Address(locale);

                    // Each address_details key is optional, and an absent key leaves that Address
                    // field unset.
                    if (result.has("address_details")) {
                        JSONObject addrDetails = result.getJSONObject("address_details");

                        // country
                        if (addrDetails.has("country")) {
                            address.setCountryName(addrDetails.getString("country"));
                        }
                        // isocode
                        if (addrDetails.has("isocode")) {
                            address.setCountryCode(addrDetails.getString("isocode"));
                        }
                        // region
                        if (addrDetails.has("region")) {
                            address.setAdminArea(addrDetails.getString("region"));
                        }
                        // subregion
                        if (addrDetails.has("subregion")) {
                            address.setSubAdminArea(addrDetails.getString("subregion"));
                        }
                        // city
                        if (addrDetails.has("locality")) {
                            address.setLocality(addrDetails.getString("locality"));
                        }
                        // район
                        if (addrDetails.has("sublocality")) {
                            address.setSubLocality(addrDetails.getString("sublocality"));
                        } else if (addrDetails.has("suburb")) {
                            address.setSubLocality(addrDetails.getString("suburb"));
                        }
                        // street
                        if (addrDetails.has("street")) {
                            address.setThoroughfare(addrDetails.getString("street"));
                        }
                        // building
                        if (addrDetails.has("building")) {
                            address.setSubThoroughfare(addrDetails.getString("building"));
                        }
                        // postal_code
                        if (addrDetails.has("postal_code")) {
                            address.setPostalCode(addrDetails.getString("postal_code"));
                        }
                    }

                    // pin
                    if (result.has("pin")) {
                        JSONArray pin = result.getJSONArray("pin");
                        // The pin array holds longitude first, then latitude, so [37.6, 55.7] sets
                        // longitude 37.6 and latitude 55.7. A non-numeric entry throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        double longitude = Double.parseDouble(pin.get(0).toString());
                        double latitude = Double.parseDouble(pin.get(1).toString());
                        address.setLatitude(latitude);
                        address.setLongitude(longitude);
                    }
                    // A result with neither address_details nor pin still adds an Address with
                    // only the locale set.
                    addresses.add(address);
                }

                return addresses;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return addresses;
    }
}
