package np.com.nepalipatro.models;

/**
 * Gson mapping for one entry of a blog post's categories JSON.
 */
public class BlogCategory {

    private String title;

    public String getTitle() {
        return title;
    }
}
