package net.dallafen.packetracerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.db.ConfigDbAdapter;
import net.dallafen.packetracerlib.map.LocationLL;
import net.dallafen.packetracerlib.preference.ConfigHelper;
import net.dallafen.packetracerlib.preference.PreConfig;
import net.dallafen.packetracerlib.utils.CommonFunc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings kept in the database and the preferences, and the licence check that reads them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Config.EDITION = Const.EDITION_FREE;
	}

	@After
	public void tearDown() {
		Config.EDITION = Const.EDITION_FREE;
		// the shared cache outlives a test; leave it as a fresh install has it
		Config cfg = Config.getInstance();
		cfg.setEdition(Const.EDITION_FREE);
		cfg.setRegValidation("");
	}

	@Test
	public void settingsSurviveANewLoad() {
		Config cfg = ConfigHelper.getConfig(context);
		assertTrue(cfg.isFirstTime());
		assertEquals(Area.GLOBAL, cfg.getPreferArea());

		assertTrue(ConfigHelper.setPreferArea(context, 13));
		assertTrue(ConfigHelper.setSortType(context, Const.SORT_NOTEDESC));
		assertTrue(ConfigHelper.setFirstTime(context, false));
		assertTrue(ConfigHelper.setLastCheckVersionDate(context, 123456L));
		assertTrue(ConfigHelper.setLogin(context, true, "alice", "secret", true));
		assertTrue(ConfigHelper.setLoginSucc(context, "Alice", 1001));

		// forget the cached values, as a restart does, and load them again
		cfg.setPreferArea(0);
		cfg.setSortType(0);
		cfg.setFirstTime(true);
		cfg.setLastCheckVersionDate(0);
		cfg.setUsername("");
		cfg.setIsuid(false);
		cfg.setIsLogin(false);
		cfg.setUid(0);
		cfg = ConfigHelper.getConfig(context);
		assertEquals(13, cfg.getPreferArea());
		assertEquals(Const.SORT_NOTEDESC, cfg.getSortType());
		assertFalse(cfg.isFirstTime());
		assertEquals(123456L, cfg.getLastCheckVersionDate());
		assertEquals("alice", cfg.getUsername());
		assertEquals("secret", cfg.getPassword());
		assertTrue(cfg.isIsuid());
		assertTrue(cfg.isIssave());
		assertTrue(cfg.isLogin());
		assertEquals("Alice", cfg.getUsernameDisplay());
		assertEquals(1001, cfg.getUid());

		// not saving the login drops the uid flag; a failed login clears the session
		ConfigHelper.setLogin(context, false, "bob", "pw", true);
		ConfigHelper.setLoginFail(context);
		cfg = ConfigHelper.getConfig(context);
		assertFalse(cfg.isIsuid());
		assertFalse(cfg.isIssave());
		assertEquals("bob", cfg.getUsername());
		assertFalse(cfg.isLogin());
		assertEquals(0, cfg.getUid());
	}

	@Test
	public void clearedSettingsGetTheirRowBack() {
		ConfigDbAdapter adapter = new ConfigDbAdapter(context);
		assertTrue(adapter.clearData());
		// no row to read: the shared Config comes back as it was
		assertSame(Config.getInstance(), adapter.fetchData());
		adapter.close();
		// the next adapter puts the default row back at _id 1, where every setter writes
		assertTrue(ConfigHelper.setSortType(context, Const.SORT_NOTEDESC));
		assertEquals(Const.SORT_NOTEDESC, ConfigHelper.getConfig(context).getSortType());
	}

	@Test
	public void licenceCheckStaysClosed() {
		ConfigHelper.getConfig(context);
		assertFalse(CommonFunc.isRegister(context));
		assertTrue(CommonFunc.showAd(context));

		// the free edition stays closed whatever is stored
		Config.getInstance().setEdition(Const.EDITION_REGISTERED);
		Config.getInstance().setRegValidation(CommonFunc.getRegValidation(context));
		assertFalse(CommonFunc.isRegister(context));

		// unregistered: a stored registration made for another device does not count
		Config.EDITION = Const.EDITION_UNREGISTERED;
		Config.getInstance().setRegValidation("0123456789012345678901234567890123456789");
		assertFalse(CommonFunc.isRegister(context));
		assertFalse(CommonFunc.isRegValidate(context, Config.getInstance().getRegValidation(), Const.EDITION_REGISTERED));
		// nor does the right value under another stored edition
		assertFalse(CommonFunc.isRegValidate(context, CommonFunc.getRegValidation(context), Const.EDITION_UNREGISTERED));

		// a stored edition is recomputed on load, so the database row cannot open it either
		assertTrue(ConfigHelper.setEditionUnregistered(context));
		Config cfg = ConfigHelper.getConfig(context);
		assertEquals(Const.EDITION_UNREGISTERED, cfg.getEdition());
		assertFalse(cfg.isRegValidate());
		assertFalse(CommonFunc.isRegister(context));
	}

	@Test
	public void lastLocationIsKept() {
		PreConfig.instance = null;
		PreConfig.getInstance().setLocation(13404954, 52520008);
		PreConfig.instance = null;
		LocationLL ll = PreConfig.getInstance().getLocation();
		assertEquals(13404954, ll.getLastlon());
		assertEquals(52520008, ll.getLastlat());
	}
}
