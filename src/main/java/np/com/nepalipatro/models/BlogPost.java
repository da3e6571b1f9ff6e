package np.com.nepalipatro.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Entity mapped to table "BLOG_POST". author, categories, comments and thumbnail_images hold the
 * JSON text of those parts of the post as the server sends them; the *Obj getters parse it.
 * content is kept encrypted as sent (BlogDetailAdapter decrypts it). isread is null until the post
 * is marked read.
 */
public class BlogPost {

    /** Dates inside the JSON columns (comment dates) use this pattern. */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private Long id;
    private String title;
    private String content;
    private String excerpt;
    private String url;
    private String thumbnail;
    private java.util.Date modified;
    private int comment_count;
    private String author;
    private String categories;
    private String comments;
    private String thumbnail_images;
    private String tags;
    private Integer event;
    private Boolean isread;

    /**
     * Gson mapping for the author JSON.
     */
    public static class Author {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Gson mapping for the thumbnail_images JSON: one image per size; the code uses "thumbnail".
     */
    public static class ThumbnailImages {
        private Image thumbnail;

        public Image getThumbnail() {
            return thumbnail;
        }
    }

    /**
     * One image size of thumbnail_images.
     */
    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public BlogPost() {
    }

    public BlogPost(Long id, String title, String content, String excerpt, String url, String thumbnail, java.util.Date modified, int comment_count, String author, String categories, String comments, String thumbnail_images, String tags, Integer event, Boolean isread) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.excerpt = excerpt;
        this.url = url;
        this.thumbnail = thumbnail;
        this.modified = modified;
        this.comment_count = comment_count;
        this.author = author;
        this.categories = categories;
        this.comments = comments;
        this.thumbnail_images = thumbnail_images;
        this.tags = tags;
        this.event = event;
        this.isread = isread;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public java.util.Date getModified() {
        return modified;
    }

    public void setModified(java.util.Date modified) {
        this.modified = modified;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getThumbnail_images() {
        return thumbnail_images;
    }

    public void setThumbnail_images(String thumbnail_images) {
        this.thumbnail_images = thumbnail_images;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Integer getEvent() {
        return event;
    }

    public void setEvent(Integer event) {
        this.event = event;
    }

    public Boolean getIsread() {
        return isread;
    }

    public void setIsread(Boolean isread) {
        this.isread = isread;
    }

    /** The author parsed from its JSON column, or null when there is none. */
    public Author getAuthorObj() {
        return GSON.fromJson(author, Author.class);
    }

    /** The categories parsed from their JSON column, or null when there are none. */
    public List<BlogCategory> getCategoriesObj() {
        return GSON.fromJson(categories, new TypeToken<List<BlogCategory>>() {
        }.getType());
    }

    /** The comments parsed from their JSON column, or null when there are none. */
    public List<BlogComment> getCommentsObj() {
        return GSON.fromJson(comments, new TypeToken<List<BlogComment>>() {
        }.getType());
    }

    /** The thumbnail images parsed from their JSON column, or null when there are none. */
    public ThumbnailImages getThumbnail_imagesObj() {
        return GSON.fromJson(thumbnail_images, ThumbnailImages.class);
    }

}
