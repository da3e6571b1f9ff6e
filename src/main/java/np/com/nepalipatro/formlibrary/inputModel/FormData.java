package np.com.nepalipatro.formlibrary.inputModel;

/**
 * One field of a form definition, read with Gson from the JSON array the form server sends, e.g.
 * {"id": "3", "title": "Topic", "name": "topic", "type": "list", "hint": "", "mandatory": "false",
 * "options": "{\"list\": \"Marriage, Career, Health\"}"}.
 * options is itself JSON text: an OptionsModel for list, radio and multiselection fields, an array
 * of Option for text_option fields.
 */
public class FormData {

    private String id;
    private String title;
    private String name;
    private String type;
    private String hint;
    private String mandatory;
    private String options;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getHint() {
        return hint;
    }

    /**
     * "true" when the field must be filled in.
     */
    public String getMandatory() {
        return mandatory;
    }

    public String getOptions() {
        return options;
    }

    /**
     * The choices of a field, as one comma-separated string, e.g. {"list": "Red, Green, Blue"}.
     */
    public static class OptionsModel {
        private String list;

        public String getList() {
            return list;
        }
    }

    /**
     * One sub-question of a text_option field, e.g.
     * {"title": "Time", "type": "list", "options": {"list": "Morning, Evening"}}.
     */
    public static class Option {
        private String title;
        private String type;
        private OptionsModel options;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public OptionsModel getOptions() {
            return options;
        }
    }
}
