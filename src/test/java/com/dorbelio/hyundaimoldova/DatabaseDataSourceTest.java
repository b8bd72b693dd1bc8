/*
 * Robolectric test of the local store's lifecycle: open it, insert a profile and two cars, read
 * them back, delete them, and close it.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDataSourceTest {

	@Test
	public void storesAProfileAndItsCarsUntilLogout() {
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		// A fresh store holds no profile yet, so the first read must be null.
		assertNull(db.getProfile());
		Account stored = db.insertAccount("Ion", "ion@mail.md", "069123456", "", "md5", "Tucson", "VIN1", 1, 0, 1, 0, "ion.jpg");
		db.insertUserCar(7, "Tucson", "VIN1", "01/05/2015", "2012");
		db.insertUserCar(8, "i30", "VIN2", "", "2014");

		Account profile = db.getProfile();
		assertEquals("ion@mail.md", profile.email);
		// The identifier returned by insertAccount must match the one read back, tying the insert
		// to the stored row.
		assertEquals(stored.identifier, profile.identifier);
		List<UserAutomobile> cars = db.getUserAutos();
		assertEquals(2, cars.size());
		// The test expects the cars back in insert order, so index 0 is the car inserted first.
		assertEquals("01/05/2015", cars.get(0).next_to);

		db.deleteUsersCar(cars.get(1));
		assertEquals(1, db.getUserAutos().size());
		db.deleteAccount(profile);
		// Both the profile and the remaining car are removed before the checks below, which expect
		// a null profile and an empty car list rather than a null one.
		db.deleteAllUsersCar();
		assertNull(db.getProfile());
		assertEquals(0, db.getUserAutos().size());
		db.close();
	}
}
