package np.com.nepalipatro.news.entities;

/**
 * Entity mapped to table "CONFIGURATION": one row per enabled news source, holding its id.
 */
public class Configuration {

    private Long id;
    private Long source_id;

    public Configuration() {
    }

    public Configuration(Long id, Long source_id) {
        this.id = id;
        this.source_id = source_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSource_id() {
        return source_id;
    }

    public void setSource_id(Long source_id) {
        this.source_id = source_id;
    }

}
