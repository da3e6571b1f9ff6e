package np.com.nepalipatro.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * Upgrades run through a list of Migration steps; onUpgrade applies each step whose target version
 * is above the old version, so a device skipping versions still gets every step in order.
 */
public class DatabaseOpenHelper extends DaoMaster.OpenHelper {

    interface Migration {
        /** Get the migration version; should match DB version to which the migration upgrades.
         * For example, a migration for version 42 should return 42 here.
         * @return The version number to which the migration upgrades the DB.
         */
        Integer getVersion();
        /** Do the migration on the database.
         * @param db The database to migrate.
         */
        void migrate(Database db);
    }

    /**
     * Migrate DB to version 3
     */
    static final class Version3Migration implements Migration {
        @Override
        public final Integer getVersion()
        {
            return 3;
        }

        @Override
        public final void migrate(Database db)
        {
            // The true flag makes table creation tolerate tables that already exist, so a rerun of
            // this step does not fail on them.
            AmessageDao.createTable(db,true);
            BlogPostDao.createTable(db, true);
            // ALTER TABLE ADD COLUMN is not guarded; running this twice on the same database fails
            // because the column already exists.
            db.execSQL("ALTER TABLE FEED ADD COLUMN is_bookmarked BOOLEAN ");
            db.execSQL("ALTER TABLE FEED ADD COLUMN language VARCHAR(256)");
            db.execSQL("ALTER TABLE SOURCE ADD COLUMN language VARCHAR(256)");
        }
    }

    public DatabaseOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        final List<Migration> migrations = new ArrayList<Migration>();

        // add the migrations in their proper order, oldest first
        migrations.add(new Version3Migration());

        // Sort the list by version number
        Collections.sort(
                migrations,
                new Comparator<Migration>() {
                    public int compare(final Migration a, final Migration b) {
                        return a.getVersion().compareTo(b.getVersion());
                    }
                });

        // Apply every migration newer than the old version
        for (final Migration migration: migrations) {
            // A step runs only when oldVersion is below its target: upgrading from 2 runs
            // Version3Migration, upgrading from 3 runs nothing. newVersion is never checked.
            if (oldVersion < migration.getVersion()) migration.migrate(db);
        }
    }

}
