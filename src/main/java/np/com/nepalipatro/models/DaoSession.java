/*
 * Holds one instance of each of six DAOs for a single database and registers each under its entity
 * class, so the base session can route generic calls to the right DAO. Each DAO gets its own copy
 * of the shared configuration, with an identity scope of the requested type. clear empties all of
 * those scopes together.
 */
package np.com.nepalipatro.models;

import java.util.Map;

import np.com.nepalipatro.news.entities.Category;
import np.com.nepalipatro.news.entities.CategoryDao;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.entities.Source;
import np.com.nepalipatro.news.entities.SourceDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

	private final AmessageDao amessageDao;
	private final BlogPostDao blogPostDao;
	private final FeedDao feedDao;
	private final CategoryDao categoryDao;
	private final ConfigurationDao configurationDao;
	private final SourceDao sourceDao;
	private final DaoConfig amessageConfig;
	private final DaoConfig blogPostConfig;
	private final DaoConfig feedConfig;
	private final DaoConfig categoryConfig;
	private final DaoConfig configurationConfig;
	private final DaoConfig sourceConfig;

	/**
	 * daoConfigMap needs an entry for each of the six DAO classes, or get returns null and the
	 * clone call fails. Cloning keeps this session's identity-scope cache apart from other
	 * sessions built from the same map.
	 */
	public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
			daoConfigMap) {
		super(db);
		amessageConfig = daoConfigMap.get(AmessageDao.class).clone();
		amessageConfig.initIdentityScope(type);

		blogPostConfig = daoConfigMap.get(BlogPostDao.class).clone();
		blogPostConfig.initIdentityScope(type);

		feedConfig = daoConfigMap.get(FeedDao.class).clone();
		feedConfig.initIdentityScope(type);

		categoryConfig = daoConfigMap.get(CategoryDao.class).clone();
		categoryConfig.initIdentityScope(type);

		configurationConfig = daoConfigMap.get(ConfigurationDao.class).clone();
		configurationConfig.initIdentityScope(type);

		sourceConfig = daoConfigMap.get(SourceDao.class).clone();
		sourceConfig.initIdentityScope(type);

		// Configs are prepared first because each DAO takes its config and this session when it is
		// constructed.
		amessageDao = new AmessageDao(amessageConfig, this);
		blogPostDao = new BlogPostDao(blogPostConfig, this);
		feedDao = new FeedDao(feedConfig, this);
		categoryDao = new CategoryDao(categoryConfig, this);
		configurationDao = new ConfigurationDao(configurationConfig, this);
		sourceDao = new SourceDao(sourceConfig,this);

		// Registration links each entity class to its DAO, so base-session methods given an entity
		// find the matching DAO.
		registerDao(Amessage.class, amessageDao);
		registerDao(BlogPost.class, blogPostDao);
		registerDao(Feed.class, feedDao);
		registerDao(Category.class, categoryDao);
		registerDao(Configuration.class, configurationDao);
		registerDao(Source.class, sourceDao);
	}
	
	/**
	 * Drops the cached entities from every DAO's identity scope, so later loads read rows from the
	 * database instead of returning cached objects; database contents are untouched.
	 */
	public void clear() {
		amessageConfig.clearIdentityScope();
		blogPostConfig.clearIdentityScope();
		feedConfig.clearIdentityScope();
		categoryConfig.clearIdentityScope();
		configurationConfig.clearIdentityScope();
		sourceConfig.clearIdentityScope();
	}

	public AmessageDao getAmessageDao() {
		return amessageDao;
	}

	public BlogPostDao getBlogPostDao() {
		return blogPostDao;
	}

	public FeedDao getFeedDao() {
		return feedDao;
	}

	public CategoryDao getCategoryDao() {
		return categoryDao;
	}

	public ConfigurationDao getConfigurationDao() {
		return configurationDao;
	}

	public SourceDao getSourceDao() {
		return sourceDao;
	}
}
