/*
 * Holds one display row of ten values passed positionally to the constructor, then read or
 * replaced through getters and setters, with no checks and no derived values. Accessor names keep
 * snake_case forms such as getAd_formated, and getD and getT read the fields dayNumber and text,
 * so the names callers use differ from the field names.
 */
package np.com.nepalipatro.models;

public class ImportantDays
{

    /**
     * Arguments are stored in the order given. Nine of the ten are String, so swapping two of them
     * at a call site still compiles and silently stores values in the wrong fields; null arguments
     * are stored unchanged.
     */
    public ImportantDays(String ad, String adFormated, String bs, String bsForm, String eventName, String image, String daysLeft, String daysLeftString, int d, String t)
    {
        this.ad = ad;
        this.adFormated = adFormated;
        this.bs = bs;
        // The bsForm argument lands in bsFormated and is read back through getBs_formated.
        this.bsFormated = bsForm;
        this.eventName = eventName;
        // The image argument is kept in imageUrl and returned by getImage_url.
        this.imageUrl = image;
        // daysLeft and daysLeftString are independent strings; nothing here keeps them consistent,
        // so a caller changing one through its setter must update the other too.
        this.daysLeft = daysLeft;
        this.daysLeftString = daysLeftString;
        // d is the only primitive argument, so dayNumber can never be null; it is read back
        // through getD.
        this.dayNumber = d;
        this.text = t;
    }

    //<editor-fold defaultstate="collapsed" desc="ad">

    private String ad;

    public String getAd()
    {
        return ad;
    }

    public void setAd(String val)
    {
        this.ad = val;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ad_formated">

    private String adFormated;

    public String getAd_formated()
    {
        return adFormated;
    }

    public void setAd_formated(String val)
    {
        this.adFormated = val;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="bs">

    private String bs;

    public String getBs()
    {
        return bs;
    }

    public void setBs(String val)
    {
        this.bs = val;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="bs_formated">

    private String bsFormated;

    public String getBs_formated()
    {
        return bsFormated;
    }

    public void setBs_formated(String val)
    {
        this.bsFormated = val;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="event_name">

    private String eventName;

    public String getEvent_name()
    {
        return eventName;
    }

    public void setEvent_name(String val)
    {
        this.eventName = val;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="image_url">

    private String imageUrl;

    public String getImage_url()
    {
        return imageUrl;
    }

    public void setImage_url(String val)
    {
        this.imageUrl = val;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="days_left">

    private String daysLeft;

    public String getDays_left()
    {
        return daysLeft;
    }

    public void setDays_left(String val)
    {
        this.daysLeft = val;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="days_left_string">

    private String daysLeftString;

    public String getDays_left_string()
    {
        return daysLeftString;
    }

    public void setDays_left_string(String val)
    {
        this.daysLeftString = val;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="d">

    private int dayNumber;

    public int getD()
    {
        return dayNumber;
    }

    public void setD(int val)
    {
        this.dayNumber = val;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="t">

    private String text;

    /**
     * Returns the text field, which the constructor fills from its t argument.
     */
    public String getT()
    {
        return text;
    }

    public void setT(String val)
    {
        this.text = val;
    }
    //</editor-fold>
}
