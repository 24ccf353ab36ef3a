/*
 * Tests whether a user holds a given kiosk role; a null role collection counts as not holding it.
 */
package cz.jalsanex.spagetka.utils;

import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.enums.KIOSK_ROLE;

public class UserUtils {
	
	public static boolean checkKioskRole(User user, KIOSK_ROLE role) {
		return user.getKioskRoles() != null && user.getKioskRoles().contains(role);
	}
}
