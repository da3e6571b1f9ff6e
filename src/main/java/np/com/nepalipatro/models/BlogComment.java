package np.com.nepalipatro.models;

import java.util.Date;

/**
 * Gson mapping for one entry of a blog post's comments JSON: who wrote it, when, and the HTML
 * text.
 */
public class BlogComment {

    private String name;
    private Date date;
    private String content;

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
