/*
 * Data holder for one CATEGORY row, read and written by CategoryDao. All three fields are boxed,
 * so each may be null, which the DAO stores as SQL NULL.
 */
package np.com.nepalipatro.news.entities;

/**
 * Entity mapped to table "CATEGORY": a news category; lists are ordered by priority.
 */
public class Category {

    private Long id;
    private String name;
    private Integer priority;

    public Category() {
    }

    /**
     * Argument order matches the column order CategoryDao.readEntity reads.
     */
    public Category(Long id, String name, Integer priority) {
        this.id = id;
        this.name = name;
        this.priority = priority;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

}
