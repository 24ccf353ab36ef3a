/*
 * Spring component that builds a User from a UserExternal through User's constructor, then sets
 * the new user active.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.external.UserExternal;

import org.springframework.stereotype.Component;

@Component
public class UserFactory {

    public User create(UserExternal userExternal) {
        var user = new User(userExternal);
        user.setActive(true);
        return user;
    }

}
