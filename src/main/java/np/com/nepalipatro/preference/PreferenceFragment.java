package np.com.nepalipatro.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows framework preferences (android.preference) from an XML
 * resource in a ListView, for activities that host support fragments only.
 * <p>
 * The framework gives a PreferenceManager only to its own PreferenceActivity and
 * PreferenceFragment, so this fragment makes one through the framework's non-SDK members
 * (constructor PreferenceManager(Activity, int), inflateFromResource, setPreferences,
 * dispatchActivityStop and dispatchActivityDestroy), reached by reflection. Preferences read and write the default
 * SharedPreferences, as everywhere else in the app.
 */
public abstract class PreferenceFragment extends Fragment {

    /**
     * First request code the manager hands out to preferences that start activities.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = newPreferenceManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        invoke("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy", new Class<?>[0]);
    }

    /**
     * Inflates the preference XML into the screen, adding to any preferences already there, and
     * shows them.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        preferenceScreen = (PreferenceScreen) invoke("inflateFromResource",
                new Class<?>[]{Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, preferenceScreen);
        // The manager finds preferences (e.g. android:dependency keys) in the screen set here.
        invoke("setPreferences", new Class<?>[]{PreferenceScreen.class}, preferenceScreen);
        bindPreferences();
    }

    /**
     * The preference with the key, or null when there is none.
     */
    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    private void bindPreferences() {
        if (preferenceScreen != null && listView != null) {
            preferenceScreen.bind(listView);
        }
    }

    private static PreferenceManager newPreferenceManager(Activity activity) {
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, FIRST_REQUEST_CODE);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PreferenceManager cannot be created", e);
        }
    }

    private Object invoke(String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PreferenceManager." + methodName + " cannot be called", e);
        }
    }
}
