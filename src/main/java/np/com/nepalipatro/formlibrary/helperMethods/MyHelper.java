/*
 * Keeps two comma-joined lists, image ids and captions, in the private "ImageAdd" preferences
 * file, and one coordinate and address pair in the "Location" file. addImage appends to both image
 * strings, the list getters split them back on commas, and clearPreference empties the image file
 * so both lists restart together. The email check is a standalone regex match.
 */
package np.com.nepalipatro.formlibrary.helperMethods;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyHelper {


    /**
     * The new values are appended only when both stored strings exist; otherwise both are
     * overwritten. For example, stored "a" and "x" plus "b" and "y" gives "a,b" and "x,y". An id
     * or caption containing a comma later splits into extra entries.
     */
    public static boolean addImage(Activity context, String imageIds, String captions) {
        String image = getStringFromPreferences(context, null, "image");
        String caption = getStringFromPreferences(context, null, "caption");
        if (image != null && caption != null) {
            image = image + "," + imageIds;
            caption = caption + "," + captions;
        } else {
            image = imageIds;
            caption = captions;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                "ImageAdd", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putString("image", image);
        preferenceEditor.putString("caption", caption);
        // commit writes synchronously, so getters called right after see the new values; the
        // method returns true whatever commit reports.
        preferenceEditor.commit();
        return true;
    }

    public static String[] getImageList(Activity context) {
        String s = MyHelper.getStringFromPreferences(context, null, "image");
        String[] myimagelist;
        if (s != null) {
            // Null rather than an empty array means nothing is stored yet.
            myimagelist = s.split(",");
        } else {
            myimagelist = null;
        }
        return myimagelist;
    }

    public static String[] getCaptionList(Activity context) {
        String s = MyHelper.getStringFromPreferences(context, null, "caption");
        String[] mycaptionlist;
        if (s != null) {
            mycaptionlist = s.split(",");
        } else {
            mycaptionlist = null;
        }
        return mycaptionlist;
    }

    public static String getStringFromPreferences(Activity context,
                                                  String defaultValue, String key) {
        SharedPreferences preferences = context
                .getSharedPreferences("ImageAdd",
                        Context.MODE_PRIVATE);

        // Reads only the "ImageAdd" file, so the "Location" keys are not reachable through this
        // method.
        return preferences.getString(key, defaultValue);
    }

    public static void clearPreference(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                "ImageAdd", Context.MODE_PRIVATE);
        // Clearing the whole file removes both keys at once, so the two lists stay aligned.
        sharedPref.edit().clear().commit();
    }

    public static void addAddress(Context context, String latlng,
                                  String address) {

        SharedPreferences preferences = context.getSharedPreferences(
                "Location", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LatLng", latlng);
        editor.putString("Address", address);

        editor.commit();
    }

    public static String getAddress(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "Location", Context.MODE_PRIVATE);
        // An empty string means no coordinates were saved.
        return preferences.getString("LatLng", "");
    }

    public static String getAddressLocation(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "Location", Context.MODE_PRIVATE);
        // "Nepal" is returned when no address was saved.
        return preferences.getString("Address", "Nepal");
    }


    public static boolean isValidEmail(String emailToValidate) {

        String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern emailPattern = Pattern.compile(regEx);

        Matcher emailMatcher = emailPattern.matcher(emailToValidate);
        if (emailMatcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

}
