package com.weltador.slg01.ptvc;

import com.galvolin.engine.GalvolinApplication;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

/**
 * The program's start here: MainGame under Robolectric, its host, through create, start and
 * resume, with the pay server stand-in behind the JVM's HTTP proxy setting. Not a test: run it
 * with `mvn -q test -Dtest=GameStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		PayServer payServer = new PayServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(payServer.start()));
		GalvolinController.useTestServer = true;
		MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
		System.out.println("MainGame up: " + game.getClass().getName() + ", version "
				+ new String(MainGame.static_GetPackageVersion()));
		System.out.println("platform: " + GalvolinPlatform.getInstance().getClass().getName());
		System.out.println("store SDK initialised: "
				+ GalvolinApplication.getWandouGamesApi().isInitialised()
				+ ", resumed: " + GalvolinApplication.getWandouGamesApi().isResumed()
				+ ", account listener registered: "
				+ GalvolinApplication.getWandouGamesApi().hasAccountListener());
		System.out.println("push initialised: " + JPushInterface.isInitialised());
		payServer.stop();
	}
}
