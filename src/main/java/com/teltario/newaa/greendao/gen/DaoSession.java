/*
 * Holds one greenDAO session over a database, with one DAO each for BuyingProfile, DeviceToken and
 * PersonalPhoto. For each entity, the constructor clones the DAO's config from the shared map,
 * gives the clone an identity scope of the requested type, builds the DAO on it, and registers the
 * DAO under its entity class.
 */
package com.teltario.newaa.greendao.gen;

import com.teltario.newaa.greendao.gen.entity.BuyingProfile;
import com.teltario.newaa.greendao.gen.entity.DeviceToken;
import com.teltario.newaa.greendao.gen.entity.PersonalPhoto;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig buyingProfileDaoConfig;
    private final DaoConfig deviceTokenDaoConfig;
    private final DaoConfig personalPhotoDaoConfig;

    private final BuyingProfileDao buyingProfileDao;
    private final DeviceTokenDao deviceTokenDao;
    private final PersonalPhotoDao personalPhotoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the shared map's config and from
        // other sessions.
        buyingProfileDaoConfig = daoConfigMap.get(BuyingProfileDao.class).clone();
        buyingProfileDaoConfig.initIdentityScope(type);

        deviceTokenDaoConfig = daoConfigMap.get(DeviceTokenDao.class).clone();
        deviceTokenDaoConfig.initIdentityScope(type);

        personalPhotoDaoConfig = daoConfigMap.get(PersonalPhotoDao.class).clone();
        personalPhotoDaoConfig.initIdentityScope(type);

        // initIdentityScope has already run on each config, so each DAO starts with its scope set.
        buyingProfileDao = new BuyingProfileDao(buyingProfileDaoConfig, this);
        deviceTokenDao = new DeviceTokenDao(deviceTokenDaoConfig, this);
        personalPhotoDao = new PersonalPhotoDao(personalPhotoDaoConfig, this);

        // Registration lets the base session route calls about an entity to the DAO for that
        // entity's class.
        registerDao(BuyingProfile.class, buyingProfileDao);
        registerDao(DeviceToken.class, deviceTokenDao);
        registerDao(PersonalPhoto.class, personalPhotoDao);
    }
    
    /**
     * Empties the three identity scopes so that later reads go to the database; stored rows are
     * untouched.
     */
    public void clear() {
        buyingProfileDaoConfig.clearIdentityScope();
        deviceTokenDaoConfig.clearIdentityScope();
        personalPhotoDaoConfig.clearIdentityScope();
    }

    public BuyingProfileDao getBuyingProfileDao() {
        return buyingProfileDao;
    }

    public DeviceTokenDao getDeviceTokenDao() {
        return deviceTokenDao;
    }

    public PersonalPhotoDao getPersonalPhotoDao() {
        return personalPhotoDao;
    }

}
