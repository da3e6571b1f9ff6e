/*
 * Holds the parsed form of a JSON payload through Gson annotations: a top-level object with a
 * db_version number and a holidays array. Each array element becomes a Holiday, whose six nested
 * objects carry two date objects keyed bs and ad, short and long weekday names, tithi text and
 * event text. Gson matches each JSON key to the field named in @SerializedName, so the annotation
 * strings rather than the Java names decide parsing. @Expose only has an effect when the Gson
 * instance is built to skip unexposed fields. The nested types share no state and are reached from
 * getHolidays through Holiday's getters.
 */
package np.com.nepalipatro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HolidaysModel
{
    /**
     * One element of the holidays array. Any of its six keys missing from the JSON leaves the
     * matching field null, so a chain such as getEvent().getEventEn() needs a null check at each
     * level.
     */
    public class Holiday
    {
        @SerializedName("tithi")
        @Expose
        private Tithi tithi;
        @SerializedName("event")
        @Expose
        private Event event;
        @SerializedName("dow")
        @Expose
        private Dow dow;
        @SerializedName("ad")
        @Expose
        private Ad ad;
        /**
         * The JSON key is dow_long with an underscore, while the field and accessors use dowlong;
         * renaming the field is harmless, but changing the annotation string stops the value being
         * filled.
         */
        @SerializedName("dow_long")
        @Expose
        private DowLong dowlong;
        @SerializedName("bs")
        @Expose
        private Bs bs;

        public Bs getBs()
        {
            return bs;
        }

        public void setBs(Bs bs)
        {
            this.bs = bs;
        }

        public Tithi getTithi()
        {
            return tithi;
        }

        public void setTithi(Tithi tithi)
        {
            this.tithi = tithi;
        }

        public Event getEvent()
        {
            return event;
        }

        public void setEvent(Event event)
        {
            this.event = event;
        }

        public Dow getDow()
        {
            return dow;
        }

        public void setDow(Dow dow)
        {
            this.dow = dow;
        }

        public Ad getAd()
        {
            return ad;
        }

        public void setAd(Ad ad)
        {
            this.ad = ad;
        }

        public DowLong getDowlong()
        {
            return dowlong;
        }

        public void setDowlong(DowLong dowlong)
        {
            this.dowlong = dowlong;
        }

    }

    /**
     * Year, month and day are kept as the strings sent, unlike Ad, which holds Integers. Compare
     * them only after parsing: as text, "10" sorts before "9".
     */
    public class Bs
    {
        @SerializedName("year")
        @Expose
        private String year;
        @SerializedName("month")
        @Expose
        private String month;
        @SerializedName("day")
        @Expose
        private String day;

        public String getYear()
        {
            return year;
        }

        public void setYear(String year)
        {
            this.year = year;
        }

        public String getMonth()
        {
            return month;
        }

        public void setMonth(String month)
        {
            this.month = month;
        }

        public String getDay()
        {
            return day;
        }

        public void setDay(String day)
        {
            this.day = day;
        }

    }

    /**
     * Integer wrappers rather than int, so a missing or JSON-null part stays null, and unboxing it
     * in int arithmetic throws NullPointerException.
     */
    public class Ad
    {
        @SerializedName("year")
        @Expose
        private Integer year;
        @SerializedName("month")
        @Expose
        private Integer month;
        @SerializedName("day")
        @Expose
        private Integer day;

        public Integer getYear()
        {
            return year;
        }

        public void setYear(Integer year)
        {
            this.year = year;
        }

        public Integer getMonth()
        {
            return month;
        }

        public void setMonth(Integer month)
        {
            this.month = month;
        }

        public Integer getDay()
        {
            return day;
        }

        public void setDay(Integer day)
        {
            this.day = day;
        }

    }

    /**
     * Same two keys as Dow, but filled from the holiday's dow_long object, so for one holiday the
     * Dow and DowLong values come from different JSON objects.
     */
    public class DowLong
    {
        @SerializedName("ne")
        @Expose
        private String ne;
        @SerializedName("en")
        @Expose
        private String en;

        public String getNe()
        {
            return ne;
        }

        public void setNe(String ne)
        {
            this.ne = ne;
        }

        public String getEn()
        {
            return en;
        }

        public void setEn(String en)
        {
            this.en = en;
        }

    }

    public class Dow
    {
        @SerializedName("ne")
        @Expose
        private String ne;
        @SerializedName("en")
        @Expose
        private String en;

        public String getNe()
        {
            return ne;
        }

        public void setNe(String ne)
        {
            this.ne = ne;
        }

        public String getEn()
        {
            return en;
        }

        public void setEn(String en)
        {
            this.en = en;
        }

    }

    /**
     * The keys are event_en and event_np; note np here where Dow and DowLong use ne, so each
     * spelling must match the payload as it stands.
     */
    public class Event
    {
        @SerializedName("event_en")
        @Expose
        private String eventEn;
        @SerializedName("event_np")
        @Expose
        private String eventNp;

        public String getEventNp()
        {
            return eventNp;
        }

        public void setEventNp(String eventNp)
        {
            this.eventNp = eventNp;
        }

        public String getEventEn()
        {
            return eventEn;
        }

        public void setEventEn(String eventEn)
        {
            this.eventEn = eventEn;
        }

    }

    /**
     * Keys are tithi_np and tithi_en; Gson matches by name, so the differing order of fields and
     * accessors has no effect on parsing.
     */
    public class Tithi
    {
        @SerializedName("tithi_np")
        @Expose
        private String tithiNp;
        @SerializedName("tithi_en")
        @Expose
        private String tithiEn;

        public String getTithiEn()
        {
            return tithiEn;
        }

        public void setTithiEn(String tithiEn)
        {
            this.tithiEn = tithiEn;
        }

        public String getTithiNp()
        {
            return tithiNp;
        }

        public void setTithiNp(String tithiNp)
        {
            this.tithiNp = tithiNp;
        }

    }

    /**
     * Integer rather than int, so it reads null when the payload has no db_version key.
     */
    @SerializedName("db_version")
    @Expose
    private Integer dbVersion;
    /**
     * Stays null when the payload has no holidays key; only an empty JSON array yields an empty
     * list, so callers must handle both cases.
     */
    @SerializedName("holidays")
    @Expose
    private List<Holiday> holidays = null;

    public Integer getDbVersion()
    {
        return dbVersion;
    }

    public void setDbVersion(Integer dbVersion)
    {
        this.dbVersion = dbVersion;
    }

    /**
     * Returns the field itself rather than a copy, so a caller's changes to the list are seen by
     * every later reader of this model.
     */
    public List<Holiday> getHolidays()
    {
        return holidays;
    }

    /**
     * Stores the given reference as is, null included; no copy is made.
     */
    public void setHolidays(List<Holiday> holidays)
    {
        this.holidays = holidays;
    }

}
