package np.com.nepalipatro.utils;

import java.util.TimeZone;

import np.com.nepalipatro.R;

/**
 * App-wide constants: languages, data and connectivity states, the load-shedding group tabs, the
 * Nepali digits, the Nepal time zone and the MCrypt key pairs of the encrypted server data.
 */
public class Constants {

    public enum Languages {
        ENGLISH,
        NEPALI
    }

    /**
     * Outcome of a calendar data download, reported to CalDB.OnDownloadResultsListener.
     */
    public enum DataStatus {
        SUCCESS,
        ERROR_NO_NETWORK,
        ERROR_DATA_FETCH,
        ERROR_DATA_ACTIONS
    }

    /**
     * MOBILE is any connection that is neither Wi-Fi nor missing; the callers only test for WIFI
     * and NONE.
     */
    public enum ConnectivityType {
        NONE,
        WIFI,
        MOBILE
    }

    /**
     * One load-shedding tab per group; getValue() is the group id used in the schedule URIs. Being
     * an enum, it can be put in a fragment's argument bundle as a Serializable.
     */
    public enum LOADSHEDDING_FRAGMENT {
        GROUP_1(1),
        GROUP_2(2),
        GROUP_3(3),
        GROUP_4(4),
        GROUP_5(5),
        GROUP_6(6),
        GROUP_7(7);

        private final int value;

        LOADSHEDDING_FRAGMENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Nepali (Devanagari) digits, indexed by their value.
     */
    public static final String[] _nep_num = {
            "\u0966", "\u0967", "\u0968", "\u0969", "\u096A",
            "\u096B", "\u096C", "\u096D", "\u096E", "\u096F"
    };

    /**
     * The same zone object as NepaliPatroUtils.nepalTZ.
     */
    public static final TimeZone nepalTZ = NepaliPatroUtils.nepalTZ;

    /**
     * Colour resources for the SwipeRefreshLayout spinners.
     */
    public static final int[] swipeRefreshColors = {
            R.color.deep_orange_500,
            R.color.red_500,
            R.color.deep_orange_700
    };

    // MCrypt iv and key pairs (16 ASCII characters each, AES-128): suva sait, panchanga, blog.
    public static final String siv = "3shZvXUL0prNj8Su";
    public static final String ssk = "FQNRbwachs8OQaOo";
    public static final String piv = "c1Tg26zTyq7Vx11S";
    public static final String psk = "nD1UQ4lTJaDKQ9oX";
    public static final String biv = "qF9gEiWSfM7PGZka";
    public static final String bsk = "jgFn2CK971fdRvlx";

    /**
     * 16-byte key that DataStore.getSK copies with its 16th byte replaced.
     */
    public static final byte[] sk = {
            (byte) 0x0b, (byte) 0xe0, (byte) 0x32, (byte) 0x91, (byte) 0xa5, (byte) 0x27, (byte) 0x3e, (byte) 0x10,
            (byte) 0xfb, (byte) 0xd8, (byte) 0x6c, (byte) 0x1e, (byte) 0x17, (byte) 0x61, (byte) 0x14, (byte) 0x46
    };
}
