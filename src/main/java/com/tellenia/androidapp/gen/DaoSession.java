/*
 * Builds one DAO for each of the two entity types from copies of the shared configs in the map,
 * gives each copy an identity scope of the requested type, and registers each DAO under its entity
 * class. clear empties both identity scopes.
 */
package com.tellenia.androidapp.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession
{

    private final MeunDao meunDao;
    private final UserDao userDao;
    private final DaoConfig meunDaoConfig;
    private final DaoConfig userDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning keeps this session's identity cache separate from the shared config in the map
        // and from other sessions built from it.
        meunDaoConfig = daoConfigMap.get(MeunDao.class).clone();
        meunDaoConfig.initIdentityScope(type);
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);
        meunDao = new MeunDao(meunDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        // Registration maps each entity class to its DAO, so base-class methods that take an
        // entity can find the right DAO.
        registerDao(Meun.class, meunDao);
        registerDao(User.class, userDao);
    }

    /**
     * After clearing, entities loaded earlier are no longer cached, and later loads read from the
     * database again.
     */
    public void clear() {
        meunDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public MeunDao getMeunDao() {
        return meunDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
