package np.com.nepalipatro.models;

/**
 * Entity mapped to table "AMESSAGE": an app message shown in the today feed. options holds the
 * card's JSON text (see AmessageOptions).
 */
public class Amessage {

    private long id;
    /** Not-null value. */
    private String message_np;
    /** Not-null value. */
    private String message_en;
    private String linktype;
    private String link;
    /** Not-null value. */
    private java.util.Date stdate;
    private long expiry;
    private Boolean aflag;
    private Boolean pin;
    private java.util.Date createdt;
    private String options;
    private long dorder;
    private Boolean cancelled;

    public Amessage() {
    }

    public Amessage(long id, String message_np, String message_en, String linktype, String link, java.util.Date stdate, long expiry, Boolean aflag, Boolean pin, java.util.Date createdt, String options, long dorder, Boolean cancelled) {
        this.id = id;
        this.message_np = message_np;
        this.message_en = message_en;
        this.linktype = linktype;
        this.link = link;
        this.stdate = stdate;
        this.expiry = expiry;
        this.aflag = aflag;
        this.pin = pin;
        this.createdt = createdt;
        this.options = options;
        this.dorder = dorder;
        this.cancelled = cancelled;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getMessage_np() {
        return message_np;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMessage_np(String message_np) {
        this.message_np = message_np;
    }

    /** Not-null value. */
    public String getMessage_en() {
        return message_en;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMessage_en(String message_en) {
        this.message_en = message_en;
    }

    public String getLinktype() {
        return linktype;
    }

    public void setLinktype(String linktype) {
        this.linktype = linktype;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** Not-null value. */
    public java.util.Date getStdate() {
        return stdate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStdate(java.util.Date stdate) {
        this.stdate = stdate;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public Boolean getAflag() {
        return aflag;
    }

    public void setAflag(Boolean aflag) {
        this.aflag = aflag;
    }

    public Boolean getPin() {
        return pin;
    }

    public void setPin(Boolean pin) {
        this.pin = pin;
    }

    public java.util.Date getCreatedt() {
        return createdt;
    }

    public void setCreatedt(java.util.Date createdt) {
        this.createdt = createdt;
    }

    /** The card options as JSON text, or null for a plain message. */
    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public long getDorder() {
        return dorder;
    }

    public void setDorder(long dorder) {
        this.dorder = dorder;
    }

    public Boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

}
