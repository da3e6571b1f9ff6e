package np.com.nepalipatro.models;

/**
 * Gson mapping for an app message's options JSON: card title, subtitle and footer action text,
 * each in Nepali and English, plus image and thumbnail URLs. Any part is null when its key is
 * absent.
 */
public class AmessageOptions {

    private Text title;
    private Text subtitle;
    private Text footer_action_text;
    private String image;
    private String thumbnail;

    /**
     * One text in both languages: "np" and "en".
     */
    public static class Text {
        private String np;
        private String en;

        public String getNp() {
            return np;
        }

        public String getEn() {
            return en;
        }
    }

    public Text getTitle() {
        return title;
    }

    public Text getSubtitle() {
        return subtitle;
    }

    public Text getFooter_action_text() {
        return footer_action_text;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
